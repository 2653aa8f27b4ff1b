package com.brabevex.quizking.model;

/**
 * A scoreboard row. appear is 1 for a visible player and 0 for one shown as anonymous.
 */
public class ScoreBoardUser {

    private long uid;
    private String fn;
    private String ln;
    private String avatar;
    private int appear;
    private int win;
    private int total;
    private int wokbits;

    public long getUid() {
        return uid;
    }

    public String getFn() {
        return fn;
    }

    public String getLn() {
        return ln;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * First and last name joined by a space, leaving out a missing part; never null.
     */
    public String getName() {
        if (fn == null || ln == null) {
            return fn != null ? fn : ln != null ? ln : "";
        }
        return fn + " " + ln;
    }

    public int getAppear() {
        return appear;
    }

    public int getWin() {
        return win;
    }

    public int getTotal() {
        return total;
    }

    public int getWokbits() {
        return wokbits;
    }
}
