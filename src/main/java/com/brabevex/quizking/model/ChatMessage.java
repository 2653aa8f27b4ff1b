package com.brabevex.quizking.model;

import com.brabevex.connectionlayer.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat message, ordered by mid so a TreeSet keeps one copy per mid, oldest first. seen is -1
 * while the message waits for the server.
 */
public class ChatMessage implements Comparable<ChatMessage>, Serializable {

    private long mid;
    private String msg;
    private int seen;
    private String date;
    private String uid;

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Messages of the same day share a sequence, which groups them under one date header.
     */
    public long getSequence() {
        Date day = DateUtil.getDate(date, DateUtil.DATE_PATTEN);
        return day != null ? day.getTime() : 0;
    }

    @Override
    public int compareTo(ChatMessage o) {
        return Long.compare(mid, o.mid);
    }
}
