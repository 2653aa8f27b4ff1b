package com.brabevex.corelibrary.listener;

/**
 * Soft keyboard shown / hidden.
 */
public interface OnSoftKeyListener {

    void onSoftKeyOpened();

    void onSoftKeyClosed();
}
