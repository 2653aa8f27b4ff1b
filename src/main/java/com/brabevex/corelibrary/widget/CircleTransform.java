/*
 * Turns each bitmap that Picasso loads into a round copy through ImageUtil.getCircularBitmap, and
 * recycles the source.
 */
package com.brabevex.corelibrary.widget;

import android.graphics.Bitmap;

import com.brabevex.corelibrary.util.ImageUtil;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image round.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap circle = ImageUtil.getCircularBitmap(source);
        // Picasso requires a transformation that returns a new bitmap to recycle the input it was
        // given.
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache keys, so round and unrounded results of the same
        // image are cached apart.
        return "circle";
    }
}
