/*
 * Represents one tag attached to questions, read from and written to JSON under the short keys
 * tid, tn and th, and compared by id alone, so lists and sets match tags whatever their names.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A question tag (a Wikipedia article). Equal by id, using the keys of WikiTag.
 */
public class QKTag implements Serializable {

    @SerializedName("tid")
    private long id;

    @SerializedName("tn")
    private String name;

    @SerializedName("th")
    private String icon;

    private int lngid;

    /**
     * Leaves id 0 and name null; two tags built this way compare equal, since only id counts.
     */
    public QKTag() {
    }

    public QKTag(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLngid(int lngid) {
        this.lngid = lngid;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof QKTag && id == ((QKTag) o).id;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode, consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}
