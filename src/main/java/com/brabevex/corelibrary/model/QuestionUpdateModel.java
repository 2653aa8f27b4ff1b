/*
 * Carries the fields of a question edit, mapped by Gson to snake_case JSON keys. All fields are
 * boxed, so any left unset stay null.
 */
package com.brabevex.corelibrary.model;

import com.google.gson.annotations.SerializedName;

public class QuestionUpdateModel {

    @SerializedName("uid")
    private Long uid;
    @SerializedName("qid")
    private Long qid;
    @SerializedName("category_id")
    private Long categoryId;
    @SerializedName("extra_info")
    private String extraInfo;
    @SerializedName("pic_desc")
    private String imageDesc;
    @SerializedName("pic")
    private String imageUrl;
    @SerializedName("language_id")
    private Integer languageId;
    @SerializedName("answer_time")
    private Integer answerTime;

    /**
     * Boxed overload, the only one that can set categoryId back to null; the primitive overload
     * below takes a plain long.
     */
    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long id) {
        this.categoryId = id;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLanguageId(Integer languageId) {
        this.languageId = languageId;
    }

    /**
     * Returns null when no language was set, so unboxing it needs a null check.
     */
    public Integer getLanguageId() {
        return languageId;
    }

    /**
     * Unlike the other getters, this maps an unset answer time to 0, so callers get a plain int
     * without risking a null unboxing.
     */
    public int getAnswerTime() {
        return answerTime != null ? answerTime : 0;
    }

    public void setAnswerTime(Integer answerTime) {
        this.answerTime = answerTime;
    }
}
