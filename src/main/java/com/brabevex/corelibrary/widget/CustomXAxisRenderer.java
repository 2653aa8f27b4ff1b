/*
 * Replaces the chart's limit-line label drawing with a filled circle of fixed radius that holds
 * the label text, centered. The circle sits beside the line at the top or bottom of the content
 * area. A right-top label whose circle would pass the middle of the screen moves to the left side.
 * The background color comes from the setter and the text styling from the LimitLine.
 */
package com.brabevex.corelibrary.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.util.CoreUtil;

public class CustomXAxisRenderer extends XAxisRenderer {

    private int limitLineLabelRadius;
    private int limitLineLabelBackgroundColor;
    private int screenWidth;
    /**
     * Integer resource read once. The circle radius is divided by it to push the text baseline
     * down.
     */
    private final int yRatio;

    public CustomXAxisRenderer(BarLineChartBase<?> chart, int radius, int width) {
        super(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT));
        limitLineLabelRadius = radius;
        screenWidth = width;
        yRatio = chart.getContext().getResources().getInteger(R.integer.graph_marker_y_offset);
    }

    public int getLimitLineLabelBackgroundColor() {
        return limitLineLabelBackgroundColor;
    }

    public void setLimitLineLabelBackgroundColor(int limitLineLabelBackgroundColor) {
        this.limitLineLabelBackgroundColor = limitLineLabelBackgroundColor;
    }

    /**
     * Measures with the shared limit-line paint, so the result depends on the text size the last
     * drawn label left on it.
     */
    public int getLimitLineLabelWidth(String text) {
        return CoreUtil.calcTextWidth(mLimitLinePaint, text);
    }

    @Override
    public void renderLimitLineLabel(Canvas c, LimitLine limitLine, float[] position, float yOffset) {

        String label = limitLine.getLabel();

        if (label != null && !label.isEmpty()) {

            mLimitLinePaint.setColor(getLimitLineLabelBackgroundColor());
            mLimitLinePaint.setStyle(Paint.Style.FILL);

            float textHeight = Utils.calcTextHeight(mLimitLinePaint, label);
            float radius = limitLineLabelRadius;
            float xPositionOffset = limitLine.getLineWidth() + limitLine.getXOffset();
            float posY = yOffset + radius / 2;
            float posX;

            // labels that would cross the middle of the screen flip to the left side
            if (limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    && screenWidth / 2 < position[0] + xPositionOffset + radius * 2) {
                // The new position is written into the LimitLine, so the label stays on the left
                // in later passes. Example: a 1080 screen gives a threshold of 540. A line at x
                // 500 with width 2, x-offset 10 and radius 30 reaches 500+12+60 = 572, which is
                // past 540, so the label flips.
                limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            }

            if (limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP) {
                posX = xPositionOffset + position[0];
                posY = mViewPortHandler.contentTop() + posY + textHeight;

            } else if (limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM) {
                posX = xPositionOffset + position[0];
                posY = mViewPortHandler.contentBottom() - posY - textHeight;
            } else if (limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP) {
                posX = position[0] - xPositionOffset;
                posY = mViewPortHandler.contentTop() + posY + textHeight;
            } else {
                posX = position[0] - xPositionOffset;
                posY = mViewPortHandler.contentBottom() - posY - textHeight;
            }
            // The circle is drawn first, with the background color and FILL style set above, so
            // the text drawn next lands on top of it.
            c.drawCircle(posX, posY, radius, mLimitLinePaint);
            drawLimitLineLabelValue(c, limitLine, posX, posY, radius);
        }
    }

    private void drawLimitLineLabelValue(Canvas c, LimitLine limitLine, float posX, float posY, float radius) {

        // Radius is a float, so this is float division: radius 30 with a ratio of 4 moves the
        // baseline 7.5 px down.
        posY = posY + radius / yRatio;

        // The same paint serves both the circle and the text, so its style, color and size are
        // reset here. CENTER alignment centers the text on the circle's x.
        mLimitLinePaint.setStyle(limitLine.getTextStyle());
        mLimitLinePaint.setPathEffect(null);
        mLimitLinePaint.setColor(limitLine.getTextColor());
        mLimitLinePaint.setStrokeWidth(0.5f);
        mLimitLinePaint.setTextSize(limitLine.getTextSize());
        mLimitLinePaint.setTextAlign(Paint.Align.CENTER);
        c.drawText(limitLine.getLabel(), posX, posY, mLimitLinePaint);
    }

}
