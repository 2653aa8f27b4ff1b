/*
 * Carries one answer of a battle round to the server as a JSON body: uid, oppid, bid, rid, cid and
 * lngid, with the answer fields aid, status, qid, time and the optional xFactor. Fields are only
 * written through setters, and Gson sends xFactor as "nx" and time as "t". Any primitive left
 * unset goes out as zero.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of one submitted answer. A null x-factor is left out of the JSON.
 */
public class SubmitAnswer {

    private long uid;
    private long oppid;
    private long bid;
    private long rid;
    private int cid;
    private int lngid;
    @SerializedName("nx")
    private Float xFactor;
    private long aid;
    private int status;
    private long qid;
    @SerializedName("t")
    private float time;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setOppid(long oppid) {
        this.oppid = oppid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setLngid(int lngid) {
        this.lngid = lngid;
    }

    /**
     * Takes a boxed Float so a caller can pass null when no x-factor applies.
     */
    public void setxFactor(Float xFactor) {
        this.xFactor = xFactor;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public void setTime(float time) {
        this.time = time;
    }
}
