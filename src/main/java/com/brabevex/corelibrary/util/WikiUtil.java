package com.brabevex.corelibrary.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brabevex.connectionlayer.model.WikiUnit;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.controller.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wikimedia image URLs. An original is ".../commons/a/ab/File.jpg", its thumbnail
 * ".../commons/thumb/a/ab/File.jpg/120px-File.jpg" (SVG thumbnails end in ".svg.png").
 */
public class WikiUtil {

    private static final Pattern ORIGIN = Pattern.compile("(.*)/(([0-9a-f])/\\3[0-9a-f])/([^/]+)");
    private static final Pattern THUMB = Pattern.compile("(.*)/thumb/(.+)/[^/]+");

    /**
     * Thumbnail URL of the given width, from an original or a thumbnail URL; other URLs are
     * returned as they are.
     */
    public static String formatThumbnailUrl(String imageUrl, int width) {
        Matcher m = imageUrl == null ? null : ORIGIN.matcher(originUrlFromThumbnail(imageUrl));
        if (m == null || !m.matches()) {
            return imageUrl;
        }
        String name = m.group(4);
        return m.group(1) + "/thumb/" + m.group(2) + "/" + name + "/" + width + "px-" + name
                + (name.toLowerCase().endsWith(".svg") ? ".png" : "");
    }

    /**
     * Thumbnail of the item's icon, never as wide as the original when its width is known.
     */
    public static String formatImageUrl(WikiUnit item, int width) {
        if (item.getImageInfo() != null && item.getImageInfo().getWidth() <= width) {
            width = item.getImageInfo().getWidth() - 1;
        }
        return formatThumbnailUrl(item.getIcon(), width);
    }

    /**
     * Original file URL of a thumbnail URL; any other URL is returned as it is.
     */
    public static String originUrlFromThumbnail(String thumbUrl) {
        Matcher m = thumbUrl == null ? null : THUMB.matcher(thumbUrl);
        return m != null && m.matches() ? m.group(1) + "/" + m.group(2) : thumbUrl;
    }

    /**
     * File name (as written in the URL) of an original or a thumbnail URL.
     */
    public static String getFileName(String imageUrl) {
        String origin = originUrlFromThumbnail(imageUrl);
        return origin == null ? null : origin.substring(origin.lastIndexOf('/') + 1);
    }

    /**
     * Loads a tag's thumbnail into the view; the Wikipedia logo stands in while loading, on error
     * and when the tag has no image.
     */
    public static void displayTagImage(Context context, String iconUrl, ImageView imageView) {
        if (TextUtils.isEmpty(iconUrl)) {
            imageView.setImageResource(R.drawable.wikipedia_logo);
            return;
        }
        int width = context.getResources().getDimensionPixelSize(R.dimen.tag_image_width);
        ImageLoader.loadImage(context, formatThumbnailUrl(iconUrl, width), imageView, R.drawable.wikipedia_logo);
    }
}
