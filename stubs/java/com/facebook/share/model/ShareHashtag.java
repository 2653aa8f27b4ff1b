// Stand-in for the Facebook SDK's com.facebook.share.model.ShareHashtag.
package com.facebook.share.model;

public final class ShareHashtag {

    private String hashtag;

    public static class Builder {

        private final ShareHashtag shareHashtag = new ShareHashtag();

        public Builder setHashtag(String hashtag) {
            shareHashtag.hashtag = hashtag;
            return this;
        }

        /**
         * Gives the same object on each call, unlike the SDK, which builds a new one.
         */
        public ShareHashtag build() {
            return shareHashtag;
        }
    }
}
