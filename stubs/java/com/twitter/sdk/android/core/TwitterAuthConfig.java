// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig; nothing signs in
// here, so the consumer key and secret are not kept.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
