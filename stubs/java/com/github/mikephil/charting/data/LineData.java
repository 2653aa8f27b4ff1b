// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData(List<ILineDataSet> dataSets) {
        super(new ArrayList<LineDataSet>());
        // Any set that is not a LineDataSet throws ClassCastException here; MPAndroidChart keeps
        // every ILineDataSet.
        for (ILineDataSet set : dataSets) {
            // LineDataSet is the only ILineDataSet
            mDataSets.add((LineDataSet) set);
        }
    }
}
