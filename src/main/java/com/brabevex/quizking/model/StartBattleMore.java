/*
 * Receives the battle and round ids that Gson reads from the short JSON keys bid and rid into long
 * fields; a key missing from the JSON leaves its field at 0.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;

public class StartBattleMore {
    @SerializedName("bid")
    private long battleId;

    @SerializedName("rid")
    private long roundId;

    public long getBattleId() {
        return battleId;
    }

    public void setBattleId(long battleId) {
        this.battleId = battleId;
    }

    public long getRoundId() {
        return roundId;
    }

    public void setRoundId(long roundId) {
        this.roundId = roundId;
    }
}
