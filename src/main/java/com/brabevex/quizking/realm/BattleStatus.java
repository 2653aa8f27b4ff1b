/*
 * Names the battle states that Gson reads from the lowercase strings in SerializedName. isFinished
 * treats cancelled, finished and forced_finished as ended; onrequest and ongoing are not.
 */
package com.brabevex.quizking.realm;

import com.google.gson.annotations.SerializedName;

public enum BattleStatus {
    @SerializedName("cancelled")
    CANCELLED,
    @SerializedName("finished")
    FINISHED,
    @SerializedName("onrequest")
    ONREQUEST,
    @SerializedName("forced_finished")
    FORCED_FINISHED,
    @SerializedName("ongoing")
    ONGOING;

    public boolean isFinished() {
        return this == BattleStatus.FINISHED || this == BattleStatus.CANCELLED || this == BattleStatus.FORCED_FINISHED;
    }

}
