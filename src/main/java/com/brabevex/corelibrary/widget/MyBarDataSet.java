/*
 * A bar chart data set with an empty label that picks each bar's color from app color resources by
 * its position and x value. The colors are resolved through a weakly held Context.
 */
package com.brabevex.corelibrary.widget;

import android.content.Context;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.brabevex.corelibrary.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A custom class to override mikephil `BarDataSet` color definition
 */

public class MyBarDataSet extends BarDataSet {

    /**
     * Held weakly so the data set does not keep the context alive. Once it is cleared, getColor
     * falls back to the base color.
     */
    private WeakReference<Context> mContextReference;

    @SuppressWarnings("UncheckedExceptionsDocumented")
    public MyBarDataSet(Context context, List<BarEntry> yVals) {
        super(yVals, "");
        mContextReference = new WeakReference<>(context);
    }

    @Override
    public int getColor(int index) {
        if (mContextReference.get() == null)
            return getColor();
        // Example: the first entry at x 0 gives LightGrey, and the last entry at x 200 gives
        // Gold_Yellow. Any other bar gives Green. A single entry at x 0 gets LightGrey because
        // this check runs first.
        if (index == 0 && getEntryForIndex(index).getX() == 0)
            return mContextReference.get().getResources().getColor(R.color.LightGrey);
        if (index == getEntryCount() - 1 && getEntryForIndex(index).getX() == 200)
            return mContextReference.get().getResources().getColor(R.color.Gold_Yellow);
        else
            return mContextReference.get().getResources().getColor(R.color.Green);
    }

    /**
     * Only delegates to BarDataSet, so the border color is unaffected.
     */
    @Override
    public int getBarBorderColor() {
        return super.getBarBorderColor();
    }
}
