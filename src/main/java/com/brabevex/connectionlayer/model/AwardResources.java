/*
 * Gson-mapped set of four badge images, one per size key in the JSON. Each getter writes its own
 * JSON key into the AwardURL's name before returning it, so the object it hands out records which
 * size it came from. If the JSON lacked a key, that field stays null and its getter throws
 * NullPointerException.
 */
package com.brabevex.connectionlayer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AwardResources implements Serializable {

    @SerializedName("badges_350")
    private AwardURL mdpi;
    @SerializedName("badges_500")
    private AwardURL hdpi;
    @SerializedName("badges_700")
    private AwardURL xhdpi;
    @SerializedName("badges_1000")
    private AwardURL xxhdpi;

    public AwardURL getMdpi() {
        mdpi.setName("badges_350");
        return mdpi;
    }

    public void setMdpi(AwardURL mdpi) {
        this.mdpi = mdpi;
    }

    public AwardURL getHdpi() {
        hdpi.setName("badges_500");
        return hdpi;
    }

    public void setHdpi(AwardURL hdpi) {
        this.hdpi = hdpi;
    }

    public AwardURL getXhdpi() {
        xhdpi.setName("badges_700");
        return xhdpi;
    }

    public void setXhdpi(AwardURL xhdpi) {
        this.xhdpi = xhdpi;
    }

    public AwardURL getXxhdpi() {
        xxhdpi.setName("badges_1000");
        return xxhdpi;
    }

    public void setXxhdpi(AwardURL xxhdpi) {
        this.xxhdpi = xxhdpi;
    }

    /**
     * One badge image: its URL plus create and update date strings kept as text. The outer getters
     * overwrite the name field on each call.
     */
    public static class AwardURL implements Serializable {
        private String name;
        private String url;
        @SerializedName("create_date")
        private String createDate;
        @SerializedName("update_date")
        private String updateDate;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
