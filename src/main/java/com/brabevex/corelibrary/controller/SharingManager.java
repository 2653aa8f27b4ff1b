/*
 * Builds the sharing dialog and carries out each share path. The dialog's Facebook, Twitter,
 * other-apps and invite-by-email buttons only hand the open dialog to a SharingAction, while its
 * rate button opens the store listing directly. The static helpers do the actual sharing: a
 * Facebook link post reported through OnSharingCallback, a tweet composer with a trimmed,
 * hashtagged title, a plain-text ACTION_SEND, and two email intents. After the Twitter and
 * other-apps shares start without an exception, RPTManager's share counter is updated; the
 * Facebook path and the email helpers never touch it.
 */
package com.brabevex.corelibrary.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.brabevex.connectionlayer.controller.FacebookManager;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.widget.Dialogs;

import java.net.URL;

import timber.log.Timber;

public class SharingManager {

    private static final String TAG = "Sharing Manager!";

    /**
     * Supplies the CoreInterface used for context and receives the dialog's button clicks; each
     * handler gets the open dialog so it can dismiss it.
     */
    public interface SharingAction {

        CoreInterface getCoreInterface();

        /* Share to Facebook */
        void onFacebookShare(final AlertDialog facebook_share_invite_popup);

        /* Share to Twitter */
        void onTwitterShare(final AlertDialog facebook_share_invite_popup);

        /* Share to Others Apps */
        void onOtherShare(final AlertDialog facebook_share_invite_popup);

        /* Invite Friends By Email */
        void onInviteFriend(final AlertDialog facebook_share_invite_popup);
    }

    /**
     * Entry point for the dialog; it fails fast with a RuntimeException when getCoreInterface()
     * returns null, since every view and string lookup below needs its context.
     */
    public static AlertDialog build(SharingAction builder) {
        if (builder.getCoreInterface() == null) {
            throw new RuntimeException("CoreInterface Can not be null!");
        }
        return build(builder.getCoreInterface(), builder);
    }

    /**
     * Inflates the options layout and wraps it in a dialog whose Cancel button has no listener, so
     * pressing it just dismisses the dialog; the dialog is returned unshown.
     */
    private static AlertDialog build(CoreInterface coreInterface, SharingAction callback) {

        final View shareDialog = LayoutInflater.from(coreInterface.getContext()).inflate(R.layout.dialog_sharing_options, null);

        final AlertDialog alertDialog = Dialogs.builder(coreInterface.getContext())
                .setView(shareDialog)
                .setNegativeButton(R.string.cancel_btn, null)
                .create();

        // Rating is handled here rather than through SharingAction, so it needs no callback
        // method.
        shareDialog.findViewById(R.id.rate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp(coreInterface.getContext());
            }
        });

        // The four share buttons below all capture the same alertDialog so the handler can close
        // the dialog the button belongs to.
        shareDialog.findViewById(R.id.fb_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFacebookShare(alertDialog);
            }
        });

        shareDialog.findViewById(R.id.twitter_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTwitterShare(alertDialog);
            }
        });

        shareDialog.findViewById(R.id.share_others_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOtherShare(alertDialog);
            }
        });

        shareDialog.findViewById(R.id.invite_friend_mail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onInviteFriend(alertDialog);
            }
        });

        return alertDialog;
    }


    /**
     * Result of a Facebook share: onSuccess carries no data, and onError carries the message from
     * the Facebook task.
     */
    public interface OnSharingCallback {
        void onSuccess();

        void onError(String error);
    }

    /* Facebook share start*/

    public static void share(CoreInterface coreInterface, ShareLinkContent shareLinkContent, final OnSharingCallback callback) {
        // Adapts the Facebook task callback to OnSharingCallback and drops the Sharer.Result;
        // coreInterface.getContext() must be an Activity or the cast throws ClassCastException.
        FacebookManager.getInstance().share((Activity) coreInterface.getContext(), shareLinkContent, new SimpleTaskCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result data) {
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /* Facebook share end*/

    /* Twitter share start*/

    public static void shareOnTwitter(CoreInterface coreInterface, String message, String shareContent) {
        // Convenience form that always appends the hashtags through parseTwitterHashTags.
        shareOnTwitter(coreInterface, message, shareContent, true);
    }

    /**
     * The title is trimmed and tagged only when addTwitterTags is true; a shareContent that is not
     * a valid URL makes new URL throw, which the catch below logs.
     */
    public static void shareOnTwitter(CoreInterface coreInterface, String titleToTweet, String shareContent, boolean addTwitterTags) {
        try {
            new TweetComposer.Builder(coreInterface.getContext())
                    .text(addTwitterTags ? parseTwitterHashTags(titleToTweet) : titleToTweet)
                    .url(new URL(shareContent))
                    .show();

            // Runs only after show() returned without throwing, so a failed composer launch is not
            // counted as a share.
            RPTManager.updateShareCounter(coreInterface);
        } catch (Exception e) {
            // Every exception, including MalformedURLException, is only logged at debug level; the
            // caller gets no signal that the share did not start.
            Timber.d("Share twitter error! > " + e.getMessage());
        }
    }

    /**
     * Image variant; it always adds hashtags and attaches imageUrl parsed as a Uri alongside the
     * link.
     */
    public static void shareOnTwitter(CoreInterface coreInterface, String title, String shareContent, String imageUrl) {
        try {
            new TweetComposer.Builder(coreInterface.getContext())
                    .text(parseTwitterHashTags(title))
                    .image(Uri.parse(imageUrl))
                    .url(new URL(shareContent))
                    .show();

            RPTManager.updateShareCounter(coreInterface);
        } catch (Exception e) {
            Timber.d("Share twitter error! > " + e.getMessage());
        }
    }

    /**
     * Titles longer than 83 characters are cut to 80 plus "...", so the title part is at most 83
     * characters before three fixed hashtags are appended. For example, a 100-character title
     * becomes 80 characters + "..." = 83, while an 83-character title is left whole.
     */
    private static String parseTwitterHashTags(String tweet) {
        Timber.d("Tweet length before : " + tweet.length());

        if (tweet.length() > 83) {
            tweet = tweet.substring(0, 80) + "...";
        }
        Timber.d("Tweet length after : " + tweet.length());
        Timber.d("Tweet : " + tweet);
        return tweet + " #wikiflip #wikimaster #wikipedia";
    }

    /* Twitter share end*/

    /* Share other apps start */

    public static void shareOtherApps(CoreInterface coreInterface, String subject, String shareToOtherAppsText) {
        // Sends subject and text to any app that accepts text/plain through ACTION_SEND; if no app
        // can handle it, startActivity throws ActivityNotFoundException and the counter below is
        // not updated.
        final Intent shareToOtherAppsICN = new Intent();
        shareToOtherAppsICN.setAction(Intent.ACTION_SEND);
        shareToOtherAppsICN.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareToOtherAppsICN.putExtra(Intent.EXTRA_TEXT, shareToOtherAppsText);
        shareToOtherAppsICN.setType("text/plain");
        coreInterface.getContext().startActivity(shareToOtherAppsICN);

        RPTManager.updateShareCounter(coreInterface);
    }

    /* Share other apps end */

    public static void sendSupportEmail(CoreInterface coreInterface, String mailTitle) {

        // Opens an email composer addressed to the fixed support address; the app version is
        // appended directly to mailTitle with no separator, so callers include any spacing
        // themselves.
        final Intent emailIntent = new android.content.Intent(
                android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"support@appmaker.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTitle + WOKUtils.getAppVersion(coreInterface.getContext()));
        coreInterface.getContext().startActivity(emailIntent);
    }

    /**
     * Email with no preset recipients; mailContent is parsed as HTML, so its tags become
     * formatting in the body rather than literal text.
     */
    public static void sendEmail(CoreInterface coreInterface, String mailTitle, String mailContent) {

        final Intent emailIntent = new android.content.Intent(
                android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTitle);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(mailContent));
        coreInterface.getContext().startActivity(emailIntent);
    }

    /**
     * Opens the app's store listing through WOKUtils; it is also wired to the dialog's rate
     * button.
     */
    public static void rateApp(final Context context) {
        WOKUtils.openAppInGooglePlay(context);
    }

}
