// Stand-in for loaderviewlibrary's com.elyeproj.loaderviewlibrary.LoaderImageView: an ImageView
// that shows a grey placeholder (without the shimmer) until it has an image.
package com.elyeproj.loaderviewlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoaderImageView extends ImageView {

    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the image so the placeholder shows again.
     */
    public void resetLoader() {
        setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            canvas.drawColor(PLACEHOLDER_COLOR);
        } else {
            super.onDraw(canvas);
        }
    }
}
