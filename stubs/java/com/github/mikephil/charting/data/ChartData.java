// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.ChartData: the data sets of a
// chart and the bounds of their values.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected final List<T> mDataSets;

    ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return bound(true, true);
    }

    public float getXMax() {
        return bound(true, false);
    }

    public float getYMin() {
        return bound(false, true);
    }

    public float getYMax() {
        return bound(false, false);
    }

    /**
     * This stub scans every entry on each call, so edits show at once; MPAndroidChart caches the
     * bounds until notifyDataChanged is called.
     */
    private float bound(boolean x, boolean min) {
        float bound = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = x ? e.getX() : e.getY();
                bound = min ? Math.min(bound, v) : Math.max(bound, v);
            }
        }
        return bound;
    }
}
