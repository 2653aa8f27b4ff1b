// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart: per data set a
// line through its entries, the area below it when filled, and a circle at each entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends BarLineChartBase<LineData> {

    private static final int FILL_ALPHA = 85;

    private final Path path = new Path();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas c) {
        for (LineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            float[] pts = new float[n * 2];
            for (int i = 0; i < n; i++) {
                pts[2 * i] = set.getEntryForIndex(i).getX();
                pts[2 * i + 1] = set.getEntryForIndex(i).getY() * mPhase;
            }
            mTransformer.pointValuesToPixel(pts);
            path.reset();
            path.moveTo(pts[0], pts[1]);
            for (int i = 1; i < n; i++) {
                path.lineTo(pts[2 * i], pts[2 * i + 1]);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(pts[2 * n - 2], mViewPortHandler.contentBottom());
                fill.lineTo(pts[0], mViewPortHandler.contentBottom());
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(FILL_ALPHA);
                c.drawPath(fill, mRenderPaint);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            // The stroke is fixed at 1dp here, while MPAndroidChart uses the data set's line
            // width, which is 2.5dp by default.
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            mRenderPaint.setColor(set.getColor());
            c.drawPath(path, mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(pts[2 * i], pts[2 * i + 1], set.getCircleRadius(), mRenderPaint);
                mRenderPaint.setColor(set.getCircleHoleColor());
                c.drawCircle(pts[2 * i], pts[2 * i + 1], set.getCircleHoleRadius(), mRenderPaint);
            }
        }
    }
}
