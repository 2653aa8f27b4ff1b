/*
 * Abstract contract for a flat list whose items can be reordered, removed and restored with undo.
 * Each entry is wrapped in a Data that carries a stable id, a view type, a section-header flag and
 * a pinned flag around its payload.
 */
package com.brabevex.corelibrary.widget;

public abstract class AbstractDataProvider {

    public abstract int getCount();

    public abstract Data getItem(int index);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract void removeItem(int position);

    public abstract int undoLastRemoval();

    public static abstract class Data<T> {
        public abstract long getId();

        public abstract boolean isSectionHeader();

        public abstract int getViewType();

        public abstract T getItem();

        public abstract void setPinned(boolean pinned);

        public abstract boolean isPinned();
    }
}
