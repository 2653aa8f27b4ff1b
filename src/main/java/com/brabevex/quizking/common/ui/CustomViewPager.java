package com.brabevex.quizking.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that reports a swipe beyond its first or last page.
 */
public class CustomViewPager extends ViewPager {

    private OnSwipeOutListener onSwipeOutListener;
    private float downX;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        this.onSwipeOutListener = listener;
    }

    // Both are watched: children may take the touch before the pager starts dragging.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        checkSwipeOut(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        checkSwipeOut(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * A drag of more than a quarter of the width towards a missing page, on the first or last page,
     * counts once the finger is lifted.
     */
    private void checkSwipeOut(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && onSwipeOutListener != null && getAdapter() != null) {
            float dx = ev.getX() - downX;
            int edge = getWidth() / 4;
            if (dx > edge && getCurrentItem() == 0) {
                onSwipeOutListener.onSwipeOutAtStart();
            } else if (dx < -edge && getCurrentItem() == getAdapter().getCount() - 1) {
                onSwipeOutListener.onSwipeOutAtEnd();
            }
        }
    }

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }
}
