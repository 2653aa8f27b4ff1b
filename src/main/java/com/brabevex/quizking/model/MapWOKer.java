/*
 * Describes one nearby player for the map, read from JSON with uid and name mapped to userId and
 * userName, and compared by userId alone so collections keep one entry per player even when
 * position or status changes.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;

/**
 * A player near the user on the map. Equal by user id.
 */
public class MapWOKer {

    private double lat;
    private double lng;
    @SerializedName("uid")
    private long userId;
    @SerializedName("name")
    private String userName;
    /**
     * Boxed: null when the JSON gives no wokbits.
     */
    private Integer wokbits;
    private int woker;
    private boolean online;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getWokbits() {
        return wokbits;
    }

    public void setWokbits(Integer wokbits) {
        this.wokbits = wokbits;
    }

    /**
     * 1 when the player is already one of the user's opponents.
     */
    public int getWoker() {
        return woker;
    }

    public void setWoker(int woker) {
        this.woker = woker;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean equals(Object o) {
        // null or another type is unequal; two entries with the same userId are equal whatever
        // their coordinates or online state.
        return this == o || o instanceof MapWOKer && userId == ((MapWOKer) o).userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, consistent with equals;
        // e.g. userId 5 gives 5.
        return (int) (userId ^ (userId >>> 32));
    }
}
