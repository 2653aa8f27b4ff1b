package com.brabevex.corelibrary.listener;

import com.brabevex.connectionlayer.core.CoreInterface;

/**
 * Lets an adapter reach its host (V is the view holder, T the item type).
 */
public interface AdapterCallback<V, T> {

    CoreInterface getCoreInterface();

    void setRefreshing(boolean refreshing);

    void onEnableLoadMore();

    void onNoMorePages();

    void onNoMorePages(boolean isEndReached);

    boolean isComputingLayout();

    void onViewItemClicked(V holder, T data, int position);
}
