package com.brabevex.quizking.model;

import java.io.Serializable;

/**
 * End-of-battle figures of both players for the graph screen.
 */
public class BattleStatistics implements Serializable {

    private UserGraphData user;

    private UserGraphData opp;

    public UserGraphData getUser() {
        return user;
    }

    public UserGraphData getOpp() {
        return opp;
    }

    /**
     * ans holds 1 (right) or 0 per question in play order; head is the head-to-head win count.
     */
    public static class UserGraphData implements Serializable {

        private int[] ans;
        private boolean winner;
        private int total;
        private int wokbits;
        private int correct;
        private int head;

        public int[] getAns() {
            return ans;
        }

        public boolean isWinner() {
            return winner;
        }

        public int getTotal() {
            return total;
        }

        public int getWokbits() {
            return wokbits;
        }

        public int getCorrect() {
            return correct;
        }

        public int getHead() {
            return head;
        }
    }
}
