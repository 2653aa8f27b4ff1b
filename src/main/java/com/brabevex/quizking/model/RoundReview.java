package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;
import com.brabevex.quizking.realm.BattleStatus;

import java.io.Serializable;
import java.util.List;

/**
 * Review of a battle: both totals, the rounds played so far and whose turn it is.
 */
public class RoundReview {

    private int user_score;

    private int opp_score;

    private int lang;

    private List<Round> rounds;

    private BattleStatus status;

    @SerializedName("update_date")
    private String updateDate;

    private boolean turn;

    public int getUser_score() {
        return user_score;
    }

    public int getOpp_score() {
        return opp_score;
    }

    public int getLang() {
        return lang;
    }

    public List<Round> getRounds() {
        return rounds;
    }

    public BattleStatus getStatus() {
        return status;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public boolean isTurn() {
        return turn;
    }

    /**
     * A round and its category. roundToPlay is the round id still to be answered by the user, or
     * -1 when there is none.
     */
    public static class Round implements Serializable {

        @SerializedName("rid")
        private long id;

        private int mc;

        @SerializedName("round_to_play")
        private long roundToPlay = -1;

        private RScore scores;

        public long getId() {
            return id;
        }

        public int getMc() {
            return mc;
        }

        public long getRoundToPlay() {
            return roundToPlay;
        }

        public RScore getScores() {
            return scores;
        }
    }

    /**
     * Per-question results of both players, in question order.
     */
    public static class RScore implements Serializable {

        private RUser[] user;

        private RUser[] opponent;

        public RUser[] getUser() {
            return user;
        }

        public RUser[] getOpponent() {
            return opponent;
        }
    }

    /**
     * wokbits -1 means no score; status -1 not answered, 0 wrong, 1 right.
     */
    public static class RUser implements Serializable {

        private int wokbits;

        private int status;

        public int getWokbits() {
            return wokbits;
        }

        public int getStatus() {
            return status;
        }
    }
}
