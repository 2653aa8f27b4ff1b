/*
 * Carries the fields of one question through the create-question screens and into a request body,
 * where Gson writes each field under its serialized name. Being Serializable, it can travel
 * between screens, and clone gives a screen its own copy of the scalar fields.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A question being created or updated, passed between the create-question steps and sent as
 * JSON. Fields are boxed where null must leave them out of the body. answers are the wrong
 * answers until step 2 puts the right one first.
 */
public class CreateQuestionParams implements Serializable, Cloneable {

    /**
     * No SerializedName, so it is sent under the key qid.
     */
    private Long qid;

    @SerializedName("uid")
    private Long createdBy;

    @SerializedName("updated_by")
    private Long updatedBy;

    /**
     * A primitive int, so it is always in the body and reads 0 until setLanguageId is called.
     */
    @SerializedName("language_id")
    private int languageId;

    @SerializedName("lang_abbr")
    private String lngAbbreviation;

    @SerializedName("qtext")
    private String text;

    @SerializedName("right_answer")
    private String rightAnswer;

    @SerializedName("ans")
    private List<String> answers;

    @SerializedName("extra_title")
    private String extraTitle;

    @SerializedName("extra_url")
    private String extraUrl;

    @SerializedName("category_id")
    private Long categoryId;

    /**
     * Written under the key tags, each QKTag with its tid, tn, th and lngid keys.
     */
    private List<QKTag> tags;

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * updatedBy and categoryId are only set for the request body; neither has a getter.
     */
    public void setUpdatedBy(Long updatedBy) {
        this.updatedBy = updatedBy;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public String getLngAbbreviation() {
        return lngAbbreviation;
    }

    public void setLngAbbreviation(String lngAbbreviation) {
        this.lngAbbreviation = lngAbbreviation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public String getExtraTitle() {
        return extraTitle;
    }

    public void setExtraTitle(String extraTitle) {
        this.extraTitle = extraTitle;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setTags(List<QKTag> tags) {
        this.tags = tags;
    }

    /**
     * A shallow copy: the answer and tag lists are shared with the original.
     */
    @Override
    public CreateQuestionParams clone() throws CloneNotSupportedException {
        // Object.clone cannot throw here because the class implements Cloneable, but callers must
        // still handle the declared exception; editing the copy's list through getAnswers()
        // changes the original too, while setAnswers on the copy keeps them apart.
        return (CreateQuestionParams) super.clone();
    }
}
