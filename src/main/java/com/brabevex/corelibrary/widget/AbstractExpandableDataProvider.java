/*
 * Abstract contract for a two-level list of groups and their children. Items can be moved within
 * or across groups, either level can be removed, and the last removal can be undone. Groups and
 * children share BaseData, which holds a swipe reaction type and a pinned-to-left-swipe flag. Each
 * group also keeps its own page counter.
 */
package com.brabevex.corelibrary.widget;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractExpandableDataProvider<GR, CH> {


    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract ChildData getChildItem(int groupPosition, int childPosition);

    public abstract GroupData getGroupItem(int groupPosition);

    public abstract void moveGroupItem(int fromGroupPosition, int toGroupPosition);

    public abstract void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    public abstract void removeGroupItem(int groupPosition);

    public abstract void removeChildItem(int groupPosition, int childPosition);

    public abstract long undoLastRemoval();

    public static abstract class BaseData {
        public abstract int getSwipeReactionType();

        public abstract void setPinnedToSwipeLeft(boolean pinned);

        public abstract boolean isPinnedToSwipeLeft();
    }

    public static abstract class GroupData<GR> extends BaseData {
        public static final int FIRST_PAGE = 1;
        public static final int NO_MORE_PAGES = -1;

        /**
         * Per-group page counter that starts at FIRST_PAGE (1). NO_MORE_PAGES gives -1 as a
         * separate marker value.
         */
        private AtomicInteger mPage;

        public GroupData(){
            mPage = new AtomicInteger(FIRST_PAGE);
        }

        /**
         * Returns the live AtomicInteger rather than its value, so callers advance or reset the
         * page in place and every holder of this group sees the change.
         */
        public AtomicInteger getmPage() {
            return mPage;
        }

        public abstract long getGroupId();

        public abstract GR getGroupModel();

        public abstract boolean isSectionHeader();
    }

    public static abstract class ChildData<CH> extends BaseData {

        public abstract long getChildId();

        public abstract CH getChildrenModel();
    }
}
