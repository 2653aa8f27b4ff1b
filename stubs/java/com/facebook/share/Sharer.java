// Stand-in for the Facebook SDK's com.facebook.share.Sharer (its Result type).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
