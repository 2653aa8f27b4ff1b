/*
 * Gson-mapped entry in a question's history: a numeric type code, a date string, the user and an
 * Info payload. The static builders and postComment create entries on the device, setting the type
 * and, except for the category and image builders, an Info and the current UTC time. compareTo
 * orders entries by parsed date. Info is an inner class, so each Info belongs to one QuestionLog
 * and is created with log.new Info().
 */
package com.brabevex.connectionlayer.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.connectionlayer.util.WOKLanguages;

import java.io.Serializable;
import java.util.Date;

public class QuestionLog implements Comparable<QuestionLog>, Serializable{

    @SerializedName("qhgid")
    private long id;
    private long mid;
    private int type;
    private String date;
    private WOKerBase user;
    private Info info;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Info getInfo() {
        return this.info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public WOKerBase getUser() {
        return this.user;
    }

    public void setUser(WOKerBase user) {
        this.user = user;
    }

	public long getMid() {
		return this.mid;
	}

	public void setMid(long mid) {
		this.mid = mid;
	}

	/**
	 * If either date parses to null, the two entries compare equal instead of failing.
	 */
	@Override
    public int compareTo(@NonNull QuestionLog another) {
        Date date1 = DateUtil.getDate(this.date);
        Date date2 = DateUtil.getDate(another.date);
        if(date1 != null && date2 != null) {
            return date1.compareTo(date2);
        }

        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Turns this entry into a comment of type 13 dated now; id, mid and user keep their values.
     */
    public void postComment(String comment) {
        // user comment
        this.type = 13;
        setInfo(new Info(comment));
        setDate(DateUtil.getCurrentUTC());
    }

    /**
     * The tag id, name and language id go into Info so getLngAbbreviation can resolve the language
     * afterwards.
     */
    public static QuestionLog buildTagAdd(long tagId, String tagName, int lngId) {

        QuestionLog log = new QuestionLog();
        // tag added
        log.type = 8;
        Info info = log.new Info();
        info.setTagId(tagId);
        info.setTagName(tagName);
        info.setLngid(lngId);
        log.setInfo(info);
        log.setDate(DateUtil.getCurrentUTC());

        return log;
    }

    public static QuestionLog buildTagRemoved(long tagId, String tagName, int lngId) {

        QuestionLog log = new QuestionLog();
        // tag removed
        log.type = 9;
        Info info = log.new Info();
        info.setTagId(tagId);
        info.setTagName(tagName);
        info.setLngid(lngId);
        log.setInfo(info);
        log.setDate(DateUtil.getCurrentUTC());

        return log;
    }

    /**
     * Only the type is set. Info and date stay null, so getLngAbbreviation throws on this entry.
     */
    public static QuestionLog buildCategoryUpdatedLog() {

        QuestionLog log = new QuestionLog();
        // category updated
        log.type = 7;

        return log;
    }

    public static QuestionLog buildImageUpdatedLog() {

        QuestionLog log = new QuestionLog();
        // image updated
        log.type = 6;

        return log;
    }

    /**
     * Looks up the language by Info's lngid; throws NullPointerException when info is null.
     */
    public String getLngAbbreviation(){
        return WOKLanguages.getWokLanguage(info.getLngid()).getAbbreviation();
    }

    /**
     * Payload whose fields each entry type fills as it needs: tag id and name for tag entries,
     * comment for comments, an image URL, a reason and a language id.
     */
    public class Info implements Serializable {

        @SerializedName("tid")
        private long tagId;
        @SerializedName("tn")
        private String tagName;
        private String reason;
        private int lngid;

	    public int getLngid() {
		    return lngid;
	    }

	    public void setLngid(int lngid) {
		    this.lngid = lngid;
	    }

	    /**
	     * Read from "pic_url" or "new_pic_url", and always written back as "pic_url".
	     */
	    @SerializedName(value = "pic_url", alternate = {"new_pic_url"})
        private String imageURL;
        private String comment;

        public Info(){

        }

        public Info(String comment){
            this.comment = comment;
        }

        public long getTagId() {
            return tagId;
        }

        public void setTagId(long tagId) {
            this.tagId = tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getImageURL() {
            return imageURL;
        }

        public void setImageURL(String imageURL) {
            this.imageURL = imageURL;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
