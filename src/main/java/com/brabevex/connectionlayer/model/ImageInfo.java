/*
 * Serializable bean that carries one image's thumbnail URL, pixel size and Commons credits (name,
 * artist, credit, license, license URL, upload date), plus a boolean that callers set through
 * setWikiCommonsLoaded.
 */
package com.brabevex.connectionlayer.model;

import java.io.Serializable;

/**
 * Size and Wikimedia Commons credits of an image. Width and height are 0 when unknown.
 */
public class ImageInfo implements Serializable {

    private String thumburl;
    /**
     * Stays 0 until setWidth is called; WikiUtil.formatImageUrl compares it with the width it is
     * asked for and, when it is not larger, asks for one pixel less than it instead.
     */
    private int width;
    private int height;
    private String name;
    private String source;
    private String credit;
    private String license;
    private String licenseUrl;
    private String uploadDate;
    /**
     * False until setWikiCommonsLoaded(true) is called; nothing in this class sets it on its own.
     */
    private boolean wikiCommonsLoaded;

    public ImageInfo() {
    }

    /**
     * For when only the thumbnail URL is known: width and height stay 0 and every other field
     * stays null or false.
     */
    public ImageInfo(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getThumburl() {
        return thumburl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The artist.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public boolean isWikiCommonsLoaded() {
        return wikiCommonsLoaded;
    }

    public void setWikiCommonsLoaded(boolean wikiCommonsLoaded) {
        this.wikiCommonsLoaded = wikiCommonsLoaded;
    }
}
