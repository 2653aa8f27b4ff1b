/*
 * Bundles the user, battle, round, category, language and round-number values needed to start a
 * battle round. It is Serializable with a fixed serialVersionUID, so a copy that was stored or
 * passed on stays readable as long as these fields are kept.
 */
package com.brabevex.quizking.model;

import java.io.Serializable;

public class StartBattleParams implements Serializable {

    private static final long serialVersionUID = 1L;
    private long userId;
    private long battleId;
    /**
     * Starts at -1 rather than 0, so an object whose round was never set can be told apart from a
     * real round id of 0.
     */
    private long roundId = -1;
    private int categoryId;
    private int languageId;
    private int roundNum;

    public int getRoundNum() {
        return roundNum;
    }

    public void setRoundNum(int roundNum) {
        this.roundNum = roundNum;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getRoundId() {
        return roundId;
    }

    public void setRoundId(long roundId) {
        this.roundId = roundId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getBattleId() {
        return battleId;
    }

    public void setBattleId(long battleId) {
        this.battleId = battleId;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }
}
