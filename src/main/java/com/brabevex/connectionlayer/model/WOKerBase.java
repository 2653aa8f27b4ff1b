/*
 * Serializable user reference of id, name and avatar that Gson can read from and write to JSON.
 */
package com.brabevex.connectionlayer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A plain, non-Realm user reference: id, name and avatar.
 */
public class WOKerBase implements Serializable {

    /**
     * Gson reads and writes this field under the JSON key "uid", not "id".
     */
    @SerializedName("uid")
    private long id;
    private String name;
    private String avatar;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
