package com.brabevex.connectionlayer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An image of a Wikipedia page. MediaWiki sends imageinfo as an array, so it is kept as a list.
 */
public class Image {

    private String title;
    private List<ImageInfo> imageinfo;

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ImageInfo> getImageinfo() {
        return imageinfo;
    }

    public void setImageinfo(ImageInfo imageinfo) {
        this.imageinfo = new ArrayList<>();
        this.imageinfo.add(imageinfo);
    }
}
