// Stand-in for CircleProgress's com.github.lzyzsd.circleprogress.DonutProgress: a ring whose arc
// shows progress out of max (android:max in the layout, default 100), starting at the top.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final int max;
    private float progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        max = a.getInt(0, 100);
        a.recycle();
        float stroke = 10 * getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(stroke);
        finishedPaint.setColor(0xFF4291F1);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(stroke);
        unfinishedPaint.setColor(0xFFCCCCCC);
    }

    public void setProgress(float progress) {
        // This stub clamps the value to 0..max, while CircleProgress keeps it and wraps a value
        // above max by taking it modulo max.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = finishedPaint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = 360f * progress / max;
        canvas.drawArc(ring, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        // No text is drawn in the middle here, while CircleProgress shows the progress as a
        // percentage there by default.
        canvas.drawArc(ring, -90, sweep, false, finishedPaint);
    }
}
