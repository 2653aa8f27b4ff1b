/*
 * Debounces text input: each non-empty change cancels the pending search and reschedules it after
 * Constants.SEARCH_LAZY_DELAY, so SearchCallback.search runs once typing pauses. onSearchStarted
 * fires before the first search after construction or after onStop, and emptying the field calls
 * onSearchCleared. All posting goes through one Handler, so search runs on that Handler's thread.
 */
package com.brabevex.corelibrary.util;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.brabevex.connectionlayer.util.Constants;

public class SearchUtil implements TextWatcher {

    private final Handler handler;
    private final Runnable searchRunnable;
    private final SearchCallback callback;
    private boolean searchStarted;

    public static SearchUtil build(SearchCallback callback, Handler handler) {
        return new SearchUtil(callback, handler);
    }

    public static SearchUtil build(SearchCallback callback) {
        // new Handler() binds to the calling thread's Looper, so this overload must be called on a
        // thread that has one.
        return new SearchUtil(callback, new Handler());
    }


    private SearchUtil(final SearchCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
        this.searchRunnable = new Runnable() {
            @Override
            public void run() {
                // searchStarted is set after the first run, so onSearchStarted is reported once
                // until onStop resets the flag.
                if (!searchStarted) {
                    callback.onSearchStarted();
                }

                callback.search();

                searchStarted = true;
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null && !s.toString().isEmpty()) {
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, Constants.SEARCH_LAZY_DELAY);
        } else {
            // Empty text drops a pending search and reports a clear at once, with no delay.
            handler.removeCallbacks(searchRunnable);
            callback.onSearchCleared();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Cancels any pending search and resets the flag, so the next search reports onSearchStarted
     * again.
     */
    public void onStop() {
        searchStarted = false;
        handler.removeCallbacks(searchRunnable);
    }


    public interface SearchCallback {

        void search();

        void onSearchStarted();

        void onSearchCleared();

    }
}
