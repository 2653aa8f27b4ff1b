// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase: a View that
// keeps the chart settings and draws axes labels, data, x-axis limit lines and, for a tapped
// value, a highlight line and the marker. Zooming is not supported here.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T mData;
    protected float mPhase = 1f;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Transformer mTransformer = new Transformer(mViewPortHandler);
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridBackgroundPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(mViewPortHandler, xAxis, mTransformer);
    private MarkerView marker;
    private Highlight highlight;
    private Entry highlightEntry;
    /**
     * This stub starts with the grid background on, so the grey rectangle shows unless it is
     * turned off; MPAndroidChart starts with it off.
     */
    private boolean drawGridBackground = true;
    private boolean drawBorders;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * Both axes share one value range here, hence one transformer.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    public XAxisRenderer getRendererXAxis() {
        return xAxisRenderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        xAxisRenderer = renderer;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        marker.setChartView(this);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setData(T data) {
        mData = data;
        highlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        setData(null);
    }

    /**
     * Grows the values from zero over the longer of the two durations.
     */
    public void animateXY(int durationX, int durationY) {
        // This stub runs a single phase that only scales y values. MPAndroidChart runs two phases:
        // entries are revealed along x over durationX while values grow over durationY.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Space added left and right of the data on the x axis.
     */
    protected float getXPadding() {
        return 0;
    }

    protected abstract void drawData(Canvas c);

    @Override
    protected void onDraw(Canvas c) {
        if (mData == null || mData.getEntryCount() == 0) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, labelPaint);
            return;
        }
        float padding = getXPadding();
        xAxis.calculate(mData.getXMin() - padding, mData.getXMax() + padding);
        axisLeft.calculate(mData.getYMin(), mData.getYMax());
        axisRight.calculate(mData.getYMin(), mData.getYMax());
        float gap = Utils.convertDpToPixel(8f);
        float labels = xAxisRenderer.getLabelsHeight() + gap;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mViewPortHandler.setContent(gap + labelsWidth(axisLeft), bottom ? gap : labels,
                getWidth() - gap - labelsWidth(axisRight), getHeight() - (bottom ? labels : gap));
        mTransformer.prepare(xAxis.getAxisMinimum(), xAxis.getAxisMaximum(), axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
        RectF content = mViewPortHandler.getContentRect();
        if (drawGridBackground) {
            c.drawRect(content, gridBackgroundPaint);
        }
        drawYLabels(c, axisLeft, content.left - gap / 2, Paint.Align.RIGHT);
        drawYLabels(c, axisRight, content.right + gap / 2, Paint.Align.LEFT);
        // This stub draws no grid lines or axis lines, while MPAndroidChart draws both for each
        // enabled axis by default.
        xAxisRenderer.renderAxisLabels(c);
        int save = c.save();
        c.clipRect(content);
        drawData(c);
        drawValues(c);
        c.restoreToCount(save);
        xAxisRenderer.renderLimitLines(c);
        if (drawBorders) {
            c.drawRect(content, borderPaint);
        }
        drawHighlight(c);
    }

    private float labelsWidth(YAxis axis) {
        float width = 0;
        if (axis.isEnabled()) {
            for (float value : axis.getLabelValues()) {
                width = Math.max(width, labelPaint.measureText(axis.getFormattedLabel(value)));
            }
        }
        return width;
    }

    private void drawYLabels(Canvas c, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        labelPaint.setTextAlign(align);
        for (float value : axis.getLabelValues()) {
            String label = axis.getFormattedLabel(value);
            float[] pos = {0, value};
            mTransformer.pointValuesToPixel(pos);
            c.drawText(label, x, pos[1] + Utils.calcTextHeight(labelPaint, label) / 2f, labelPaint);
        }
    }

    private void drawValues(Canvas c) {
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            DataSet<? extends Entry> set = mData.getDataSets().get(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            IValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] pos = {e.getX(), e.getY() * mPhase};
                mTransformer.pointValuesToPixel(pos);
                // Without a formatter, this stub prints the float as String.valueOf does, for
                // example 12.0. MPAndroidChart instead falls back to its default value formatter,
                // which picks the decimals from the data.
                c.drawText(formatter != null ? formatter.getFormattedValue(e.getY(), e, s, mViewPortHandler) : String.valueOf(e.getY()),
                        pos[0], pos[1] - Utils.convertDpToPixel(5f), labelPaint);
            }
        }
    }

    private void drawHighlight(Canvas c) {
        if (highlight == null) {
            return;
        }
        float[] pos = {highlight.getX(), highlight.getY() * mPhase};
        mTransformer.pointValuesToPixel(pos);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mRenderPaint.setColor(mData.getDataSets().get(highlight.getDataSetIndex()).getHighLightColor());
        // This stub draws only a vertical line. MPAndroidChart also draws a horizontal line for
        // line charts, and shows a bar chart's highlight by redrawing the bar in the highlight
        // colour.
        c.drawLine(pos[0], mViewPortHandler.contentTop(), pos[0], mViewPortHandler.contentBottom(), mRenderPaint);
        if (marker != null) {
            marker.refreshContent(highlightEntry, highlight);
            marker.draw(c, pos[0], pos[1]);
        }
    }

    /**
     * A tap highlights the value nearest to it on the x axis; tapping it again clears it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || event.getAction() != MotionEvent.ACTION_UP) {
            return mData != null;
        }
        Highlight nearest = null;
        float distance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            DataSet<? extends Entry> set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] pos = {e.getX(), 0};
                mTransformer.pointValuesToPixel(pos);
                if (Math.abs(pos[0] - event.getX()) < distance) {
                    distance = Math.abs(pos[0] - event.getX());
                    nearest = new Highlight(e.getX(), e.getY(), s);
                    highlightEntry = e;
                }
            }
        }
        boolean same = highlight != null && nearest != null && highlight.getX() == nearest.getX()
                && highlight.getDataSetIndex() == nearest.getDataSetIndex();
        highlight = same ? null : nearest;
        invalidate();
        return performClick();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
