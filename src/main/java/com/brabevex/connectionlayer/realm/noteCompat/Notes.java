/*
 * Realm record for the text of a note, linked to a UserBase and a WikiTag, with its dates held as
 * plain strings.
 */
package com.brabevex.connectionlayer.realm.noteCompat;

import com.brabevex.connectionlayer.realm.UserBase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.UUID;

@RealmClass
public class Notes extends RealmObject {
    /**
     * String primary key with no setter, so it is fixed once the object is constructed.
     */
    @PrimaryKey
    private String id;
    private String noteText;
    private String createDate;
    private String updateDate;
    /**
     * Links to other Realm objects; copying a note into a Realm with copyToRealm also copies the
     * linked objects.
     */
    private UserBase user;
    private WikiTag wikiTag;
    private String name;

    /**
     * Each new instance gets a random UUID string as its id, so new notes get distinct keys
     * without a counter or a query.
     */
    public Notes(){
        this.id= UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public UserBase getUser() {
        return user;
    }

    public void setUser(UserBase user) {
        this.user = user;
    }

    public WikiTag getWikiTag() {
        return wikiTag;
    }

    public void setWikiTag(WikiTag wikiTag) {
        this.wikiTag = wikiTag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
