/*
 * Realm model for a wiki tag that also serves as a Gson target. Each field's SerializedName sets
 * the JSON key, and the alternates let payloads with other key names fill the same field. It
 * implements RealmModel with @RealmClass instead of extending RealmObject, so Realm operations on
 * it go through static RealmObject helpers rather than instance methods.
 */
package com.brabevex.connectionlayer.realm.noteCompat;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class WikiTag implements RealmModel {
    /**
     * Public no-argument constructor required by Realm and used by Gson.
     */
    public WikiTag(){}

    /**
     * Gson writes tid and also accepts wikiset_id when reading; the value is the Realm primary
     * key, so a tag with id 7 under either key maps to the same row.
     */
    @SerializedName(value="tid",alternate = "wikiset_id")
    @PrimaryKey
    private long id;

    /**
     * Read from tn, name or tag_name.
     */
    @SerializedName(value="tn",alternate = {"name","tag_name"})
    private String name;

    /**
     * The icon and url keys feed this field as well as th.
     */
    @SerializedName(value="th",alternate = {"icon","url"})
    private String icon;

    /**
     * Has no annotation, so Gson uses the field name thumbnail as the key.
     */
    private String thumbnail;

    @SerializedName("tut")
    private int totalWOKers;

    @SerializedName("tqt")
    private int totalQuestion;

    /**
     * A boxed Integer, so a missing lngid stays null instead of becoming 0.
     */
    @SerializedName("lngid")
    private Integer languageId;

    @SerializedName(value="tqt_img",alternate = {"img_tqt"})
    private int questionWithImage;

    @SerializedName("tag_cp")
    private float tagCorrectPercentage;

    @SerializedName("total_quizzes")
    private int totalQuizzes;

    /**
     * Kept as the raw string from JSON and not parsed.
     */
    @SerializedName("update_date")
    private String updateDate;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getTotalWOKers() {
        return totalWOKers;
    }

    public void setTotalWOKers(int totalWOKers) {
        this.totalWOKers = totalWOKers;
    }

    public int getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(int totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public Integer getLanguageId() {
        return languageId;
    }

    public void setLanguageId(Integer languageId) {
        this.languageId = languageId;
    }

    public int getQuestionWithImage() {
        return questionWithImage;
    }

    public void setQuestionWithImage(int questionWithImage) {
        this.questionWithImage = questionWithImage;
    }

    public float getTagCorrectPercentage() {
        return tagCorrectPercentage;
    }

    public void setTagCorrectPercentage(float tagCorrectPercentage) {
        this.tagCorrectPercentage = tagCorrectPercentage;
    }

    public int getTotalQuizzes() {
        return totalQuizzes;
    }

    public void setTotalQuizzes(int totalQuizzes) {
        this.totalQuizzes = totalQuizzes;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
