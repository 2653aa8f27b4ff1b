package com.brabevex.quizking.model;

/**
 * Holds the local result types of a played round.
 */
public class RoundSubmit {

    /**
     * The user's answer to one question: time in seconds, answer id (-1 = missed), right (1 right,
     * 0 wrong, -1 missed), question id and the wokbits it earned.
     */
    public static class RoundSubmitInfo {

        private float time;
        private long answerID;
        private int right;
        private long QID;
        private int wokbits;

        public float getTime() {
            return time;
        }

        public void setTime(float time) {
            this.time = time;
        }

        public long getAnswerID() {
            return answerID;
        }

        public void setAnswerID(long answerID) {
            this.answerID = answerID;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public long getQID() {
            return QID;
        }

        public void setQID(long QID) {
            this.QID = QID;
        }

        public void setWokbits(int wokbits) {
            this.wokbits = wokbits;
        }
    }
}
