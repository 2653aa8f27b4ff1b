// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase: an axis' range,
// labels and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike MPAndroidChart, where the axis renderer works out the label values, calculate sets both
 * range and labels here, and getFormattedLabel takes a value, not a label index.
 */
public abstract class AxisBase extends ComponentBase {

    private final List<LimitLine> limitLines = new ArrayList<>();
    private IAxisValueFormatter valueFormatter;
    private IAxisValueFormatter defaultFormatter;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean customMinimum;
    private float axisMinimum;
    private float axisMaximum;
    private float[] labels = new float[0];

    /**
     * Share of the data range added above and (without a set minimum) below the data.
     */
    protected float mSpacePercent;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    /**
     * count is kept within 2..25; force spreads exactly that many labels evenly over the range.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Sets the range from the data's and works out the label values.
     */
    public void calculate(float dataMin, float dataMax) {
        float space = (dataMax - dataMin) * mSpacePercent;
        if (!customMinimum) {
            axisMinimum = dataMin - space;
        }
        // A flat range, such as 5 to 5 with no set minimum, gives 5 to 6 here; MPAndroidChart
        // widens it by one on each side instead.
        axisMaximum = Math.max(dataMax + space, axisMinimum + 1);
        float range = axisMaximum - axisMinimum;
        float step;
        if (forceLabels) {
            step = range / (labelCount - 1);
            labels = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                labels[i] = axisMinimum + i * step;
            }
        } else {
            double raw = range / labelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            step = Math.max(granularity, (float) (Math.ceil(raw / magnitude) * magnitude));
            int first = (int) Math.ceil(axisMinimum / step);
            int count = (int) Math.floor(axisMaximum / step) - first + 1;
            labels = new float[Math.max(0, count)];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = (first + i) * step;
            }
        }
        defaultFormatter = new DefaultAxisValueFormatter(step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step)));
    }

    public float[] getLabelValues() {
        return labels;
    }

    public String getFormattedLabel(float value) {
        return (valueFormatter != null ? valueFormatter : defaultFormatter).getFormattedValue(value, this);
    }
}
