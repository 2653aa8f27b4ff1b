// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhotoContent: photos with a hashtag.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos = new ArrayList<>();
    private ShareHashtag shareHashtag;

    public static class Builder {

        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            content.shareHashtag = shareHashtag;
            return this;
        }

        /**
         * Gives the same object on each call, photos added later included; the SDK builds a new
         * one.
         */
        public SharePhotoContent build() {
            return content;
        }
    }
}
