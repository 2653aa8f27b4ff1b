/*
 * Base chart marker that shows the highlighted entry's y and x as whole numbers in a circular
 * badge, drawn up and to the left of the touched point. The constructor calls setupMarker last, so
 * subclasses finish their setup once tvContent and the offset exist.
 */
package com.brabevex.corelibrary.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.brabevex.corelibrary.R;

public abstract class CustomMarkerViewBase extends MarkerView {

    protected TextView tvContent;
    protected MPPointF offsetPoint;

    public CustomMarkerViewBase(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);

        int markerSize = context.getResources().getDimensionPixelSize(R.dimen.graph_marker_size);
        // Both coordinates are negative, so the marker sits one marker size to the left of and
        // above the highlight point.
        offsetPoint = new MPPointF(-markerSize, -markerSize);
        setupMarker();
    }

    protected abstract void setupMarker();

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        tvContent.setBackgroundResource(R.drawable.bg_circle_color_primary);
        // Both values are cast to int, which drops the fraction: y 12.7 and x 3.2 show as "12/3".
        tvContent.setText((int) e.getY() + "/" + (int) e.getX());
    }

    @Override
    public MPPointF getOffset() {
        return offsetPoint;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return super.getOffsetForDrawingAtPoint(posX, posY);
    }
}
