/*
 * Static helpers shared by the app's screens. They cover key-value storage in two private
 * SharedPreferences files, custom toasts, dp/px conversion, flag drawables for languages,
 * launching an external wiki app or its store page, sharing a snapshot of a view, and timed badge
 * pop-ups. Every preference helper opens its file by name on each call, so no state is cached
 * here; writes go through apply(), which updates memory at once and saves to disk in the
 * background. The two public badge methods only inflate a layout and hand it to animateBadge,
 * which owns the add, animate and remove sequence.
 */
package com.brabevex.quizking.util;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.Language;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.corelibrary.listener.SimpleAnimatorListener;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class UIUtil {

    /**
     * Animation timings in milliseconds: the badge grows over 1000, stays for 2000, then shrinks
     * over 500, about 3.5 s in all unless tapped.
     */
    private static final int ZOOM_IN_TIME = 1000;
    private static final int ZOOM_OUT_TIME = 500;
    private static final int TRANSLATE_BADGE_DELAY = 2000;


    /**
     * Reads the "first_run" flag, which defaults to false, so this returns false on a fresh
     * install until setRunBefore(context, true) has been called.
     */
    static public boolean isRunBefore(Context context) {
        return getSharedBoolean(context, "first_run");
    }

    static public void setRunBefore(Context context, boolean runBefore) {
        storeSharedItem(context, "first_run", runBefore);
    }

    /**
     * Holds user data in the "user_data_shared_pref" file; the int and boolean overloads below use
     * the same file, so one key name should keep one type across them.
     */
    public static void storeSharedItem(Context context, String name,
                                       String data) {
        SharedPreferences settings = context.getSharedPreferences(
                "user_data_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, data);
        editor.apply();
    }

    /**
     * Uses a separate file from the user data helpers, so the same key can exist in both without
     * clashing.
     */
    public static void archive(Context context, String name,
                               String data) {
        SharedPreferences settings = context.getSharedPreferences(
                "qka_archive_shared_pre", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, data);
        editor.apply();
    }

    public static String loadFromArchive(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences("qka_archive_shared_pre",
                Context.MODE_PRIVATE);
        // Returns null when nothing was archived under this name.
        return settings.getString(name, null);
    }

    public static void storeSharedItem(Context context, String name,
                                       int data) {
        SharedPreferences settings = context.getSharedPreferences(
                "user_data_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(name, data);
        editor.apply();
    }

    public static void storeSharedItem(Context context, String name,
                                       boolean data) {
        SharedPreferences settings = context.getSharedPreferences(
                "user_data_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, data);
        editor.apply();
    }

    /**
     * A missing key reads as false; use the three-argument overload when absent must differ from
     * false.
     */
    public static boolean getSharedBoolean(Context mActivity,
                                           String name) {
        SharedPreferences settings = mActivity.getSharedPreferences(
                "user_data_shared_pref", Context.MODE_PRIVATE);
        return settings.getBoolean(name, false);
    }

    public static boolean getSharedBoolean(Context mActivity,
                                           String name, boolean defaultValue) {
        SharedPreferences settings = mActivity.getSharedPreferences(
                "user_data_shared_pref", Context.MODE_PRIVATE);
        return settings.getBoolean(name, defaultValue);
    }

    public static int getSharedInt(Context mActivity, String name) {
        // -1 marks an absent key, so callers cannot tell a stored -1 from a missing one.
        return getSharedInt(mActivity, name, -1);
    }

    public static int getSharedInt(Context mActivity, String name, int defaultVal) {
        SharedPreferences settings = mActivity.getSharedPreferences(
                "user_data_shared_pref", Context.MODE_PRIVATE);
        return settings.getInt(name, defaultVal);
    }

    /**
     * Builds a send intent with a fixed recipient and a subject from string resources; the user's
     * mail app fills in the rest.
     */
    public static void sendEmail(Fragment frag) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, frag.getString(R.string.email_subject));
        frag.startActivity(emailIntent);
    }

    public static void showToast(Context context, int messageID) {
        showToast(context, context.getString(messageID));
    }

    public static void showToast(Context context, String message) {
        // A custom view replaces the default toast look: R.layout.toast_view is inflated and only
        // its tvMessage text is set.
        Toast toast = new Toast(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.toast_view, null);
        ((TextView) layout.findViewById(R.id.tvMessage)).setText(message);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Divides by screen density, for example 48 px on a density-2.0 screen gives 24 dp; pxFromDp
     * is the inverse, 24 dp giving 48 px.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Matches by abbreviation string against the known languages; an unmatched abbreviation leaves
     * the language's icon unchanged.
     */
    public static void setLanguageIcon(Language language) {
        if (language.getAbbreviation().equals(WOKLanguages.AR.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_uae);
        } else if (language.getAbbreviation().equals(WOKLanguages.EN.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_english);
        } else if (language.getAbbreviation().equals(WOKLanguages.FR.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_french);
        } else if (language.getAbbreviation().equals(WOKLanguages.GR.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_duetsch);
        } else if (language.getAbbreviation().equals(WOKLanguages.PR.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_portugal);
        } else if (language.getAbbreviation().equals(WOKLanguages.SP.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_spain);
        } else if (language.getAbbreviation().equals(WOKLanguages.SV.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_sweden);
        }
    }

    /**
     * Shared counter starting at 0; the atomic increment keeps values distinct across threads.
     */
    private static final AtomicInteger seed = new AtomicInteger();

    /**
     * Returns 1 on the first call, then 2, 3 and so on for the life of the process.
     */
    public static int getFreshInt() {
        return seed.incrementAndGet();
    }

    /**
     * Returns true only when the wiki app is installed and launched.
     */
    public static boolean openWWA(final BaseActivity activity, final String tag, final String languageAbbr) {
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.brabevex.wiki");
        // No launch intent means the app is not installed, so the user is sent to its store page
        // instead.
        if (launchIntent == null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.brabevex.wiki")));
            } catch (ActivityNotFoundException anfe) {
                // Runs when no activity handles the market scheme, opening the same listing in a
                // browser.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.brabevex.wiki")));
            }
            return false;
        } else {
            // Passes the tag and language abbreviation as query parameters on a custom-scheme URI
            // for the wiki app to read.
            launchIntent.setData(Uri.parse("WikiMaster://wiki?tagName=" + tag +
                    "&lngAbbreviation=" + languageAbbr));
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Each launch gets a new request code from getFreshInt.
            activity.startActivityForResult(launchIntent, getFreshInt());
            return true;
        }
    }

    public static int getLanguageFlag(int lngId) {
        if (lngId == WOKLanguages.AR.getId()) {
            return R.drawable.flags_uae;
        } else if (lngId == WOKLanguages.EN.getId()) {
            return R.drawable.flags_english;
        } else if (lngId == WOKLanguages.FR.getId()) {
            return R.drawable.flags_french;
        } else if (lngId == WOKLanguages.GR.getId()) {
            return R.drawable.flags_duetsch;
        } else if (lngId == WOKLanguages.PR.getId()) {
            return R.drawable.flags_portugal;
        } else if (lngId == WOKLanguages.SP.getId()) {
            return R.drawable.flags_spain;
        } else if (lngId == WOKLanguages.SV.getId()) {
            return R.drawable.flags_sweden;
        } else {
            return 0;
        }
    }

    // Saves the view's drawing cache as a PNG and returns its file URI, or null on failure
    public static Uri getLocalBitmapUri(View view) {
        // Take the bitmap from the view's drawing cache
        Bitmap bitmap = null;
        // The cache must be enabled and built before getDrawingCache returns the view's current
        // pixels.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        bitmap = view.getDrawingCache();

        Uri bmpUri = null;
        try {
            // Store image in the public downloads directory
            File file = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "share_result_" + System.currentTimeMillis() + ".png");
            // Creates the downloads directory if it does not yet exist.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // Reached only if writing succeeded; after an IOException bmpUri stays null.
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    public static void shareImageAction(Context ctx, View imageView) {
        Uri imageToShare = getLocalBitmapUri(imageView);
        // A null URI means the snapshot could not be saved, so a toast is shown instead of the
        // share sheet.
        if (imageToShare != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageToShare);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Quiz King");
            // Html.fromHtml turns the anchor into a clickable link span in the shared text.
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                    " I have played a quizbattle in the app Quiz King. Please challenge me and join World of Knowledge. Great fun!\n" +
                            " <a href=\"https://play.google.com/store/apps/details?id=com.brabevex.quizking\">Download Quiz King here!</a>"
            ));

            // The chooser lets the user pick the target app each time.
            ctx.startActivity(Intent.createChooser(shareIntent, "Share Result"));
        } else {
            showToast(ctx, "Share action can't be complete!, Please try again!");
        }
    }

    /**
     * Looks up a mipmap named "flag_" plus the tag, for example tag 12 gives "flag_12";
     * getIdentifier returns 0 when no such resource exists.
     */
    public static int getFlagResource(Context activity, int currentTag) {
        return activity.getResources().getIdentifier("flag_" + currentTag, "mipmap",
                activity.getPackageName());
    }

    public static void animateAddTagBadge(BaseActivity activity, int addedTagCount) {
        // The text shows five per added tag, so 3 added tags display 15.
        View badgeView = LayoutInflater.from(activity).inflate(R.layout.badge_add_tag, null);
        ((TextView) badgeView.findViewById(R.id.badge_txtTV)).setText(String.format(
                activity.getString(R.string.add_tag_bounds), addedTagCount * 5));
        // An anonymous callback with no overrides is passed, so this badge reports its start and
        // end to nobody.
        UIUtil.animateBadge(activity, badgeView, new SimpleTaskCallback<String>() {
        });
    }

    public static void animateRoundAllCorrectBadge(BaseActivity activity, final SimpleTaskCallback<String> callback) {
        View badgeView = LayoutInflater.from(activity).inflate(R.layout.badge_4_in_row, null);
        UIUtil.animateBadge(activity, badgeView, callback);
    }

    /**
     * Adds the badge centered on the activity's content FrameLayout, grows it, holds it, shrinks
     * it and removes it, reporting onTaskStarted when the grow begins and onSuccess when it is
     * gone.
     */
    private static void animateBadge(final BaseActivity activity, final View badgeView,
                                     final SimpleTaskCallback<String> callback) {
        final FrameLayout rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With wrap-content size and center gravity the badge floats over the middle of the screen
        // whatever the content's layout.
        lp.gravity = Gravity.CENTER;
        rootLayout.addView(badgeView, lp);
        final ImageView badgeIV = (ImageView) badgeView.findViewById(R.id.badgeIV);
        // A tap dismisses the badge at once: it stops any running animation without its end
        // listener, detaches the view and reports success without waiting for the zoom-out.
        badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badgeView.clearAnimation();
                badgeView.animate().setListener(null).cancel();
                badgeIV.setImageBitmap(null);
                badgeView.setVisibility(View.GONE);
                rootLayout.removeView(badgeView);
                callback.onSuccess(null);
                rootLayout.setOnTouchListener(null);
            }
        });
        // Grows the badge to full size over ZOOM_IN_TIME; the shrink step is only queued once this
        // finishes.
        badgeView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(ZOOM_IN_TIME)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is set here, as the animation actually starts, rather than
                        // when the view is added.
                        badgeView.setVisibility(View.VISIBLE);
                        callback.onTaskStarted();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's single property animator is reused, so setting a new listener
                        // here replaces the grow listener; the start delay holds the badge on
                        // screen for TRANSLATE_BADGE_DELAY before it shrinks to zero.
                        badgeView.animate().setStartDelay(TRANSLATE_BADGE_DELAY).setDuration(ZOOM_OUT_TIME).scaleX(0).scaleY(0)
                                .setListener(new SimpleAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Clearing the image and detaching the view mirror the tap
                                        // handler, so either path leaves the root layout without
                                        // the badge before onSuccess is called.
                                        badgeIV.setImageBitmap(null);
                                        badgeView.setVisibility(View.GONE);
                                        rootLayout.removeView(badgeView);
                                        callback.onSuccess(null);
                                    }
                                });
                    }
                });
    }
}
