/*
 * A ProgressBar whose indeterminate drawable is replaced by one built with
 * ChromeFloatingCirclesDrawable.Builder. The two shorter constructors chain to the three-argument
 * one, which uses the platform progressBarStyle.
 */
package com.brabevex.corelibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Class that shows the Google-like progress bar exacly as in Chrome app
 */
public class GoogleProgressBar extends ProgressBar {

    public GoogleProgressBar(Context context) {
        this(context,null);
    }

    public GoogleProgressBar(Context context, AttributeSet attrs) {
        this(context,attrs,android.R.attr.progressBarStyle);
    }

    public GoogleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor preview, no drawable is built, so the default indeterminate
        // drawable shows.
        if (isInEditMode()) return;

        Drawable d = new ChromeFloatingCirclesDrawable.Builder(context)
                .build();
        // On a null result, the default indeterminate drawable is kept.
        if (d != null)
            setIndeterminateDrawable(d);

    }

}
