// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Transformer: maps chart values
// onto pixels of the content area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float yMin;
    private float xScale = 1f;
    private float yScale = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepare(float xMin, float xMax, float yMin, float yMax) {
        RectF content = viewPortHandler.getContentRect();
        this.xMin = xMin;
        this.yMin = yMin;
        // An equal min and max gives an infinite scale here; MPAndroidChart turns such a scale
        // into 0.
        xScale = content.width() / (xMax - xMin);
        yScale = content.height() / (yMax - yMin);
    }

    /**
     * Converts x, y pairs in place.
     */
    public void pointValuesToPixel(float[] pts) {
        RectF content = viewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = content.left + (pts[i] - xMin) * xScale;
            pts[i + 1] = content.bottom - (pts[i + 1] - yMin) * yScale;
        }
    }
}
