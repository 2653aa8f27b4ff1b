/*
 * Holds the unread-chat summary attached to a battle: a user id, two name strings, and the new
 * message count read from new_msg_count. It becomes a Realm model through RealmModel and
 * @RealmClass rather than by extending RealmObject.
 */
package com.brabevex.quizking.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import java.io.Serializable;

@RealmClass
public class NewChat implements RealmModel, Serializable {

    private long uid;
    private String fn;
    private String ln;

    @SerializedName("new_msg_count")
    private int count;

    public NewChat() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getLn() {
        return ln;
    }

    public void setLn(String ln) {
        this.ln = ln;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance with the same uid and count also compares equal.
        if (!(o instanceof NewChat)) return false;

        NewChat newChat = (NewChat) o;

        // Only uid and count are compared; fn and ln are ignored, so two chats with the same user
        // and count are equal whatever their names.
        return uid == newChat.uid
                && count == newChat.count;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals reads, so equal objects get equal hashes.
        int result = (int) (uid ^ (uid >>> 32));
        result = 31 * result + count;
        return result;
    }
}
