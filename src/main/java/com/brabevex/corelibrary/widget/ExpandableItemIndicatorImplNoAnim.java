/*
 * Inflates an image view into the parent indicator and swaps its drawable between a folded and an
 * unfolded icon whenever the expanded state is set, with no transition. onInit must run before
 * setExpandedState, because it assigns the image view and reads both icon ids from the styled
 * attributes. The stored flag is what getExpandedState reports.
 */
package com.brabevex.corelibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brabevex.corelibrary.R;

/**
 * A {@link ExpandableItemIndicator.Impl} that switches between the folded and unfolded icons without animation.
 */

class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {

    private ImageView mImageView;
    private boolean isExpanded;
    private int foldedIcon;
    private int unfoldedIcon;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttrsId, ExpandableItemIndicator parent) {

        // Inflate and get views
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot set to true, the returned root is the parent itself, so the lookup
        // below searches the whole parent.
        View root = inflater.inflate(R.layout.widget_expandable_item_indicator_no_anim, parent, true);

        mImageView = (ImageView) root.findViewById(R.id.image_view);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ExpandableItemIndicator,
                defStyleAttrsId,
                0);

        // If an icon attribute is absent, -1 is stored and later passed to setImageResource.
        foldedIcon = a.getResourceId(R.styleable.ExpandableItemIndicator_folded_icon, -1);
        unfoldedIcon = a.getResourceId(R.styleable.ExpandableItemIndicator_unfolded_icon, -1);

        // Both ids are read before recycling, because the TypedArray must not be used afterwards.
        a.recycle();

        // Starts on the folded icon, which matches isExpanded starting as false.
        mImageView.setImageResource(foldedIcon);

    }


    @Override
    public void setExpandedState(boolean state, boolean withAnimation) {
        // withAnimation is ignored, and the icon is reset even when the state is unchanged.
        isExpanded = state;
        mImageView.setImageResource((state) ? unfoldedIcon : foldedIcon);
    }

    /**
     * @return The current expanded state.
     */
    @Override
    public boolean getExpandedState() {
        return isExpanded;
    }

}
