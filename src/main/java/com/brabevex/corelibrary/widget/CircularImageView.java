/*
 * Draws the normal ImageView content into an offscreen layer, erases everything outside a centred
 * circle, then strokes a ring on that circle over the result.
 */
package com.brabevex.corelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image centre-cropped in a circle with a border ring.
 */
public class CircularImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2 dp in pixels; for example, density 3 gives a 6 px ring.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The inverse fill makes the path cover everything outside the circle, which clearPaint
        // then erases.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float border = borderPaint.getStrokeWidth();
        // Half the stroke lies outside the radius, so subtracting it keeps the ring inside the
        // view; a 100 px view with a 6 px ring gets radius 47.
        float radius = Math.min(cx, cy) - border / 2;
        // The offscreen layer confines CLEAR to the image's pixels; drawn straight onto the
        // canvas, it would also clear what the parent drew behind the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        outside.reset();
        outside.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(outside, clearPaint);
        // Restoring composites the clipped image; the ring is drawn afterwards so that it is not
        // erased.
        canvas.restoreToCount(layer);
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
