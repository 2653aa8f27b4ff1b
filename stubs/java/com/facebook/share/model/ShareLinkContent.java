// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent: a link with a title and
// a description.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    private String contentTitle;
    private String contentDescription;
    private Uri contentUrl;

    public static class Builder {

        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String contentTitle) {
            content.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            content.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        /**
         * Gives the same object on each call, so later setters still change it; the SDK builds a
         * new one.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
