/*
 * GridView whose wrap_content height grows to fit all of its rows, because measuring swaps the
 * parent's height spec for a large AT_MOST bound.
 */
package com.brabevex.quizking.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class CustomGridView extends GridView {
    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context,
                          AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMeasure = heightMeasureSpec;
        // Other heights keep the parent's spec. Integer.MAX_VALUE >> 2 stays inside the 30 size
        // bits of a MeasureSpec, whose top two bits hold the mode.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Measure the full height of this view so it can sit inside a scrolling parent
            heightMeasure = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasure);

    }
}
