// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetcomposer.TweetComposer: show() hands
// the tweet to the Twitter app (ACTION_SEND) when installed, or else opens the web tweet intent.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

/**
 * show hands text, link and image to the Twitter app when it resolves the send intent, else opens
 * the web tweet page with only the text and link.
 */
public class TweetComposer {

    public static class Builder {

        private final Context context;
        private String text = "";
        private URL url;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android")
                    .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url)
                    .setType(image == null ? "text/plain" : "image/*");
            if (image != null) {
                send.putExtra(Intent.EXTRA_STREAM, image);
            }
            if (send.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(send);
                return;
            }
            Uri.Builder web = Uri.parse("https://twitter.com/intent/tweet").buildUpon().appendQueryParameter("text", text);
            if (url != null) {
                web.appendQueryParameter("url", url.toString());
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, web.build()));
        }
    }
}
