/*
 * Holds one question of a finished round for review, as Gson reads it, with both players' answers,
 * its author, tags and a per-answer percentage. It implements WikiUnit, so code typed against that
 * interface can load its image and store thumbnail and status here, and QuestionGraph, so chart
 * code can read each side's wokbits and keep its graph items and shown flag. Several values answer
 * to two names: id through getId and getQid, the text through getQuestionText and getName, and the
 * image URL through getImageUrl and getIcon.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;
import com.brabevex.connectionlayer.model.ImageInfo;
import com.brabevex.connectionlayer.model.WikiUnit;
import com.brabevex.corelibrary.model.QuestionGraph;
import com.brabevex.corelibrary.model.QuestionGraphItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A played question as shown in the round review. The id is the question id. Image loading
 * state and graph data are local.
 */
public class RoundQuestion implements WikiUnit, QuestionGraph {

    @SerializedName("qid")
    private long id;

    @SerializedName("qtext")
    private String questionText;

    @SerializedName("img_url")
    private String imageUrl;

    /**
     * An int, so a missing cid reads 0, while languageId is boxed and stays null.
     */
    @SerializedName("cid")
    private int categoryId;

    @SerializedName("lngid")
    private Integer languageId;

    @SerializedName("ans")
    private List<Answer> answers;

    /**
     * Starts as an empty list, so getTags is not null unless setTags replaces it with null; the
     * JSON key is tags.
     */
    private List<QKTag> tags = new ArrayList<>();

    private UserAnswer user;

    private UserAnswer opp;

    private Author author;

    @SerializedName("tk")
    private int totalTaken;

    @SerializedName("create_date")
    private String createDate;

    @SerializedName("update_date")
    private String updateDate;

    private ImageInfo imageInfo;
    private String thumbnail;
    private int loadingStatus;
    private String loadingErrorMsg;
    /**
     * graphItems and chartShown have no SerializedName; they start as null and false and are set
     * through the QuestionGraph setters.
     */
    private List<QuestionGraphItem> graphItems;
    private boolean chartShown;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public long getQid() {
        return id;
    }

    public String getQuestionText() {
        return questionText;
    }

    @Override
    public String getName() {
        return questionText;
    }

    @Override
    public void setName(String name) {
        this.questionText = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * A new image drops the cached thumbnail and loading status so it is loaded afresh.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        thumbnail = null;
        // WIKI_IMAGE_CACHE_DEFAULT comes from the implemented interfaces; it is reset together
        // with the thumbnail so a status from the old image does not carry over to the new one.
        loadingStatus = WIKI_IMAGE_CACHE_DEFAULT;
    }

    @Override
    public String getIcon() {
        return imageUrl;
    }

    @Override
    public void setIcon(String icon) {
        // Goes through setImageUrl, so setting the icon through WikiUnit also drops the thumbnail
        // and status.
        setImageUrl(icon);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public Integer getLanguageId() {
        return languageId;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public List<QKTag> getTags() {
        return tags;
    }

    public void setTags(List<QKTag> tags) {
        this.tags = tags;
    }

    public UserAnswer getUser() {
        return user;
    }

    public UserAnswer getOpp() {
        return opp;
    }

    public Author getAuthor() {
        return author;
    }

    public int getTotalTaken() {
        return totalTaken;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    @Override
    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    @Override
    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public void resetThumbnail() {
        // Unlike setImageUrl, this clears only the thumbnail; loadingStatus stays as it was.
        thumbnail = null;
    }

    @Override
    public int getLoadingStatus() {
        return loadingStatus;
    }

    @Override
    public void setLoadingStatus(int status) {
        this.loadingStatus = status;
    }

    @Override
    public String getLoadingErrorMsg() {
        return loadingErrorMsg;
    }

    @Override
    public void setLoadingErrorMsg(String loadingErrorMsg) {
        this.loadingErrorMsg = loadingErrorMsg;
    }

    @Override
    public List<QuestionGraphItem> getGraphItems() {
        return graphItems;
    }

    @Override
    public void setGraphItems(List<QuestionGraphItem> graphItems) {
        this.graphItems = graphItems;
    }

    /**
     * The wokbits of a side that has no answer record read as -1 (no score).
     */
    @Override
    public int getWOKerWb() {
        // A side that answered but won nothing gives 0, distinct from -1 for no record; the nested
        // field is read directly since UserAnswer has no getter for wokbits.
        return user != null ? user.wokbits : -1;
    }

    @Override
    public int getOppWb() {
        return opp != null ? opp.wokbits : -1;
    }

    @Override
    public boolean isChartShown() {
        return chartShown;
    }

    @Override
    public void setChartShown(boolean chartShown) {
        this.chartShown = chartShown;
    }

    public static class Answer implements Serializable {

        @SerializedName("aid")
        private long answerId;

        @SerializedName("atext")
        private String answerText;

        @SerializedName("cp")
        private int percentage;

        public long getAnswerId() {
            return answerId;
        }

        public String getAnswerText() {
            return answerText;
        }

        public int getPercentage() {
            return percentage;
        }
    }

    /**
     * One player's answer to the question: chosen answer id, time in seconds and wokbits won.
     */
    public static class UserAnswer implements Serializable {

        private long aid;

        @SerializedName("t")
        private float time;

        /**
         * Named like its JSON key, so it needs no SerializedName.
         */
        private String answer_date;

        private int wokbits;

        public long getAid() {
            return aid;
        }

        public float getTime() {
            return time;
        }

        public String getAnswer_date() {
            return answer_date;
        }
    }

    /**
     * uid maps to id; fn and ln keep their JSON key names.
     */
    public static class Author implements Serializable {

        @SerializedName("uid")
        private long id;

        private String fn;

        private String ln;

        public long getId() {
            return id;
        }

        public String getFn() {
            return fn;
        }

        public String getLn() {
            return ln;
        }
    }
}
