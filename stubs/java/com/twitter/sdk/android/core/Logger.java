// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Logger (log sink of TwitterConfig).
package com.twitter.sdk.android.core;

public interface Logger {

    void d(String tag, String text);
}
