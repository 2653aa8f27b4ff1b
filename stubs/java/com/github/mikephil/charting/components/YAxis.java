// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis: 10% space above
// (and, without a set minimum, below) the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public YAxis() {
        mSpacePercent = 0.1f;
    }
}
