/*
 * Measures and positions children with one routine, place. onMeasure runs it in measuring mode and
 * onLayout runs it in layout mode, so both passes wrap rows by the same rule. place walks the
 * visible children in order. It wraps to a new row at the left padding when a child would cross
 * the right padding, and it records the widest right edge in usedWidth, which onMeasure reads
 * right after the call. Every child must carry FlowLayout.LayoutParams, because place casts to
 * that type.
 */
package com.brabevex.corelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next child does not fit.
 * Each child keeps its LayoutParams' spacing to its right and below it.
 */
public class FlowLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Gap added after the child before the next child's x; it never counts toward usedWidth.
         */
        final int horizontalSpacing;
        /**
         * Added to the child's height when the row height is taken, so it becomes space below the
         * row.
         */
        final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        /**
         * Children inflated from XML get no spacing, because no attributes are read here.
         */
        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            horizontalSpacing = 0;
            verticalSpacing = 0;
        }
    }

    /**
     * Written by place and meaningful only right after a call.
     */
    private int usedWidth;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, every child fits on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int height = place(maxWidth, widthMeasureSpec, heightMeasureSpec, false);
        // usedWidth is an x coordinate that already includes the left padding, so only the right
        // padding is added.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final width and skips measuring, relying on the sizes measured in onMeasure.
        place(r - l, 0, 0, true);
    }

    /**
     * Measures or lays out the visible children in rows; returns the height used and keeps the
     * widest row's right edge in usedWidth.
     */
    private int place(int maxWidth, int widthMeasureSpec, int heightMeasureSpec, boolean layout) {
        int right = maxWidth - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (!layout) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > paddingLeft check puts a child wider than the row on a row of its own
            // instead of leaving an empty row before it. For example, with right = 300 and x =
            // 220, a 100 px child moves to the next row.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            usedWidth = Math.max(usedWidth, x + w);
            x += w + lp.horizontalSpacing;
            rowHeight = Math.max(rowHeight, h + lp.verticalSpacing);
        }
        // The height includes the last row's vertical spacing: two rows of 40 px children with
        // spacing 8 and no padding give 48 + 48 = 96.
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Spacing is not carried over from the given params; converted params get zero gaps.
        return new LayoutParams(0, 0);
    }
}
