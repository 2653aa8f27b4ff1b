/*
 * Holds one battle-round question and its answers as Gson reads them from server JSON, and exposes
 * them through the WOKQuestion getters and setters so code typed against that interface can read
 * the question and record image loading progress on it.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;
import com.brabevex.connectionlayer.model.AnswerBase;
import com.brabevex.connectionlayer.model.ImageInfo;
import com.brabevex.connectionlayer.model.WOKQuestion;

import java.util.List;

/**
 * A question of a battle round. The image fields besides "img_url" are local loading state.
 */
public class BattleQuestion implements WOKQuestion<BattleQuestion.Answer> {

    @SerializedName("qid")
    private long id;

    @SerializedName("qtext")
    private String name;

    @SerializedName("img_url")
    private String icon;

    /**
     * Boxed, so it stays null when the JSON has no lngid; there is no setter.
     */
    @SerializedName("lngid")
    private Integer languageId;

    @SerializedName("ans")
    private List<Answer> answers;

    /**
     * These four carry no SerializedName, so Gson fills them only from keys with the same names;
     * otherwise they start as null or 0.
     */
    private ImageInfo imageInfo;
    private String thumbnail;
    private int loadingStatus;
    private String loadingErrorMsg;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    /**
     * Replaces only the URL; thumbnail, loading status and error message keep their values.
     */
    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public Integer getLanguageId() {
        return languageId;
    }

    @Override
    public List<Answer> getAnswers() {
        return answers;
    }

    @Override
    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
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

    /**
     * Clears only the thumbnail; loadingStatus and loadingErrorMsg are left as they were.
     */
    @Override
    public void resetThumbnail() {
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

    public static class Answer implements AnswerBase {

        @SerializedName("aid")
        private long answerId;

        @SerializedName("atext")
        private String answerText;

        /**
         * No SerializedName, so it is read from a key named correct and stays false when the JSON
         * lacks it.
         */
        private boolean correct;

        @Override
        public long getAnswerId() {
            return answerId;
        }

        @Override
        public String getAnswerText() {
            return answerText;
        }

        @Override
        public boolean isCorrect() {
            return correct;
        }
    }
}
