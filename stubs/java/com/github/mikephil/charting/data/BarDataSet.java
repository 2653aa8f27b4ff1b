// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet. Bar shadows are
// drawn only on request, which this code never makes, so the shadow colour is not kept.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private int barBorderColor = Color.BLACK;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setBarBorderColor(int color) {
        barBorderColor = color;
    }

    public int getBarBorderColor() {
        return barBorderColor;
    }

    public void setBarShadowColor(int color) {
    }
}
