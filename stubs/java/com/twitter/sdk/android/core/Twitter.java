// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter; the tweet composer needs no
// set-up, so initialize only reports through the configured logger.
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
        if (config.logger != null) {
            config.logger.d("Twitter", "initialized");
        }
    }
}
