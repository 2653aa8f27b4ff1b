// Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.XAxisRenderer: draws the
// x-axis labels (optionally rotated) and the x-axis limit lines with their labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path limitLinePath = new Path();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        // Label color and size stay fixed at black and 10 dp; MPAndroidChart takes them from the
        // axis text color and size on each draw.
        mAxisLabelPaint.setColor(Color.BLACK);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Height the (rotated) labels take outside the content area; 0 when the axis is disabled.
     */
    public float getLabelsHeight() {
        float height = 0;
        if (!mXAxis.isEnabled()) {
            return height;
        }
        double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
        for (float value : mXAxis.getLabelValues()) {
            String label = mXAxis.getFormattedLabel(value);
            height = Math.max(height, (float) (Math.abs(mAxisLabelPaint.measureText(label) * Math.sin(angle))
                    + Math.abs(Utils.calcTextHeight(mAxisLabelPaint, label) * Math.cos(angle))));
        }
        return height;
    }

    public void renderAxisLabels(Canvas c) {
        // Only the enabled flag is checked; MPAndroidChart also skips drawing when label drawing
        // is turned off on the axis.
        if (!mXAxis.isEnabled()) {
            return;
        }
        float gap = Utils.convertDpToPixel(4f);
        float height = getLabelsHeight();
        // Every position but BOTTOM draws above the content; MPAndroidChart's inside and
        // both-sided positions draw inside the content or on both edges.
        float centerY = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? mViewPortHandler.contentBottom() + gap + height / 2 : mViewPortHandler.contentTop() - gap - height / 2;
        for (float value : mXAxis.getLabelValues()) {
            String label = mXAxis.getFormattedLabel(value);
            float[] pos = {value, 0};
            mTrans.pointValuesToPixel(pos);
            int save = c.save();
            c.rotate(mXAxis.getLabelRotationAngle(), pos[0], centerY);
            c.drawText(label, pos[0], centerY + Utils.calcTextHeight(mAxisLabelPaint, label) / 2f, mAxisLabelPaint);
            c.restoreToCount(save);
        }
    }

    public void renderLimitLines(Canvas c) {
        // Every limit line is drawn; MPAndroidChart skips disabled ones.
        for (LimitLine limitLine : mXAxis.getLimitLines()) {
            float[] position = {limitLine.getLimit(), 0};
            mTrans.pointValuesToPixel(position);
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(limitLine.getLineColor());
            mLimitLinePaint.setStrokeWidth(limitLine.getLineWidth());
            mLimitLinePaint.setPathEffect(limitLine.getDashPathEffect());
            limitLinePath.reset();
            limitLinePath.moveTo(position[0], mViewPortHandler.contentBottom());
            limitLinePath.lineTo(position[0], mViewPortHandler.contentTop());
            c.drawPath(limitLinePath, mLimitLinePaint);
            renderLimitLineLabel(c, limitLine, position, 2f + Utils.convertDpToPixel(5f));
        }
    }

    public void renderLimitLineLabel(Canvas c, LimitLine limitLine, float[] position, float yOffset) {
        String label = limitLine.getLabel();
        if (label == null || label.isEmpty()) {
            return;
        }
        mLimitLinePaint.setStyle(limitLine.getTextStyle());
        mLimitLinePaint.setPathEffect(null);
        mLimitLinePaint.setColor(limitLine.getTextColor());
        mLimitLinePaint.setStrokeWidth(0.5f);
        mLimitLinePaint.setTextSize(limitLine.getTextSize());
        LimitLine.LimitLabelPosition labelPosition = limitLine.getLabelPosition();
        boolean right = labelPosition == LimitLine.LimitLabelPosition.RIGHT_TOP
                || labelPosition == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
        boolean top = labelPosition == LimitLine.LimitLabelPosition.RIGHT_TOP
                || labelPosition == LimitLine.LimitLabelPosition.LEFT_TOP;
        float xOffset = limitLine.getLineWidth() + limitLine.getXOffset();
        mLimitLinePaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
        c.drawText(label, right ? position[0] + xOffset : position[0] - xOffset,
                top ? mViewPortHandler.contentTop() + yOffset + Utils.calcTextHeight(mLimitLinePaint, label)
                        : mViewPortHandler.contentBottom() - yOffset, mLimitLinePaint);
    }
}
