/*
 * Plain holder behind the WikiUnit interface. Apart from getLanguageId, each getter and setter
 * only reads or writes its own field, with no checks or side effects. WikiUtil.formatImageUrl
 * turns the icon into a sized thumbnail URL, capped by imageInfo's width when imageInfo is set.
 * The thumbnail, loadingStatus and loadingErrorMsg fields keep per-item loading state that is set
 * and cleared from outside.
 */
package com.brabevex.connectionlayer.model;

/**
 * A Wikipedia page found by a title search, or an image of a page: name is the title, icon the
 * thumbnail source. The language id stays null, which reads as English.
 */
public class WikipediaSearchItem implements WikiUnit {

    private long id;
    private String name;
    private String icon;
    /**
     * Null unless set; formatImageUrl then skips the width cap and uses the width it was asked
     * for.
     */
    private ImageInfo imageInfo;
    private String thumbnail;
    /**
     * 0 until setLoadingStatus is called; this class gives the number no meaning of its own and
     * only stores it.
     */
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

    @Override
    public void setIcon(String icon) {
        this.icon = icon;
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
     * Same effect as setThumbnail(null).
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

    @Override
    public Integer getLanguageId() {
        return null;
    }
}
