/*
 * Single-method callback that receives the data item of a clicked entry.
 */
package com.brabevex.corelibrary.listener;

public interface OnItemClickListener<T> {

    void onItemClick(T data);
}
