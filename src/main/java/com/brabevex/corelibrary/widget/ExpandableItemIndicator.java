/*
 * Frame view that marks a list item as expanded or collapsed by handing each call to an Impl
 * strategy. Every constructor routes through onInit, which installs the no-animation
 * implementation and lets it set up this view. Only the frame's own state is saved and restored,
 * not its children's.
 */
package com.brabevex.corelibrary.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

public class ExpandableItemIndicator extends FrameLayout {

    private Impl mImpl;

    public ExpandableItemIndicator(Context context) {
        super(context);
        onInit(context, null, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("WeakerAccess")
    protected void onInit(Context context, AttributeSet attrs, int defStyle) {
        mImpl = new ExpandableItemIndicatorImplNoAnim();
        mImpl.onInit(context, attrs, defStyle, this);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Child views are skipped, so any state they hold is not saved under their own ids.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    public void setExpandedState(boolean newState, boolean animate) {
        // The animate flag is passed through unchanged; whether it has any effect depends on the
        // Impl.
        mImpl.setExpandedState(newState, animate);
    }

    public boolean getExpandedState() {
        return mImpl.getExpandedState();
    }


    abstract static class Impl {
        public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, final ExpandableItemIndicator layout);
        public abstract void setExpandedState(boolean newState, boolean animate);
        public abstract boolean getExpandedState();
    }
}
