// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart: one bar from 0 per
// entry, centred on its x and coloured by the data set's colour for its index.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getXPadding() {
        // This stub always pads the x range by half a bar, while MPAndroidChart does so only after
        // setFitBars(true) and otherwise keeps the data's x bounds.
        return mData.getBarWidth() / 2;
    }

    @Override
    protected void drawData(Canvas c) {
        float half = mData.getBarWidth() / 2;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] bar = {e.getX() - half, e.getY() * mPhase, e.getX() + half, 0};
                mTransformer.pointValuesToPixel(bar);
                mRenderPaint.setColor(set.getColor(i));
                c.drawRect(bar[0], Math.min(bar[1], bar[3]), bar[2], Math.max(bar[1], bar[3]), mRenderPaint);
            }
        }
    }
}
