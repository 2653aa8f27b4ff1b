/*
 * Static helpers used across screens: hiding or toggling the soft keyboard (some after a delay),
 * measuring text and taking initials, converting dp and sp to pixels, looking up language flag
 * drawables, styling toasts, running a badge pop-up animation, and one-time global setup for the
 * image loader and the Twitter SDK. The only shared state is an atomic counter behind getFreshInt.
 * The closeKeyboard variants create a Handler on the calling thread, so that thread needs a
 * Looper, while toggleKeyboardWithDelay posts to the main looper. Each badge animation chains two
 * ViewPropertyAnimator runs through end listeners and calls back only after the badge is removed.
 */
package com.brabevex.corelibrary.util;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.Language;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.listener.SimpleAnimatorListener;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import timber.log.Timber;

public class CoreUtil {

    /**
     * Milliseconds for the badge's grow phase; the next two are the shrink duration and the pause
     * before shrinking starts.
     */
    private static final int ZOOM_IN_TIME = 1000;
    private static final int ZOOM_OUT_TIME = 500;
    private static final int TRANSLATE_BADGE_DELAY = 2000;

    /**
     * Returns early when nothing has focus; otherwise it uses the delayed form with a 150 ms
     * delay.
     */
    public static void closeKeyboard(final Activity ctx) {
        if (ctx.getCurrentFocus() == null) {
            return;
        }
        closeKeyboard(ctx, 150L);
    }

    public static void closeKeyboard(final Activity ctx, long delay) {
        if (ctx.getCurrentFocus() == null) {
            return;
        }
        // Focus is read again when the Runnable runs, because it may have changed or cleared
        // during the delay; a null focus then throws inside the try and is only logged.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try{
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getApplicationWindowToken(), 0);
				} catch (Exception e){
                    Timber.e("Close Keyboard error: %s", e.getMessage());
                }
            }
        }, delay);

    }

    /**
     * Same as the three-argument form with a 150 ms delay.
     */
    public static void closeKeyboard(final Context ctx, final IBinder focus) {
        closeKeyboard(ctx, focus, 150L);
    }

    /**
     * Hides the keyboard for the window that owns the given token after delay ms; a null token
     * makes this a no-op, and no Handler is created.
     */
    public static void closeKeyboard(final Context ctx, final IBinder focus, long delay) {
        if (focus == null) {
            return;
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try{
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus, 0);
                } catch (Exception e){
                    Timber.e("onClose error: %s", e.getMessage());
                }

            }
        }, delay);

    }

    /**
     * Gives the width of the tight pixel bounds around the drawn glyphs, not the advance width; a
     * null s throws at s.length().
     */
    public static int calcTextWidth(Paint p, String s) {
        //the Rect variable is in order that the getTextBounds method can assign to the variable rect the text boundary value
        //We only want the value of the width of the boundary, and finally getWidth() returns the value.
        Rect rect = new Rect();
        rect.set(0, 0, 0, 0);
        //The getTextBounds method fills rect with the bounds that just wrap the text.
        p.getTextBounds(s, 0, s.length(), rect);
        return rect.width();
    }

    /**
     * Shows the keyboard if it is hidden and hides it if it is shown, using SHOW_FORCED for
     * showing and HIDE_IMPLICIT_ONLY for hiding; any failure is only logged.
     */
    public static void toggleKeyboard(Context ctx) {
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            Timber.e("onClose error: %s", e.getMessage());
        }
    }

    public static void toggleKeyboardWithDelay(final Activity ctx, long delay) {
        // This Handler is bound to the main looper, so unlike closeKeyboard it can be called from
        // a thread without a Looper.
        Handler handler = new Handler(ctx.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } catch (Exception e) {
                    Timber.e("onClose error: " + e.getMessage());
                }
            }
        }, delay);
    }

    /**
     * Same toggle, scoped to the window identified by token.
     */
    public static void toggleKeyboard(Context ctx, IBinder token) {
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(token, InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            Timber.e("onClose error: " + e.getMessage());
        }
    }

    /**
     * Returns true as soon as any field is null or holds only whitespace; with no arguments the
     * loop never runs and the result is false.
     */
    public static boolean isEmpty(EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (editText == null || editText.getText().toString().trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static String getFirstLetters(String text) {
        StringBuilder firstWord = new StringBuilder();

        // The flag is true right after a letter, so a letter is appended only when it starts a run
        // of letters; "john smith" gives 'j' and 's', and "ab-cd" gives 'a' and 'c'.
        boolean prevWasSpace = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean currentIsLetter = java.lang.Character.isLetter(c);
            if (!prevWasSpace && currentIsLetter) {
                firstWord.append(c);
            }
            prevWasSpace = currentIsLetter;
        }
        // Keeps at most two initials, so "anna maria lopez" becomes "am" before uppercasing.
        if (firstWord.length() > 2) {
            firstWord.delete(2, firstWord.length());
        }
        // For text containing a char in the checked Arabic block, two initials get a space between
        // them, so two letters x and y become "x y"; a single initial is left alone.
        if (isProbablyArabic(text) && firstWord.length() > 1) {
            firstWord.insert(1, " ");
        }
        // Uppercasing uses the default locale, and letters without case, such as Arabic ones, are
        // unchanged.
        return firstWord.toString().toUpperCase();
    }

    /**
     * Guesses whether given text contains arabic chars.
     *
     * @param text Text to check.
     * @return {@code true} if {@code text} contains arabic chars, {@code false} otherwise.
     */
    private static boolean isProbablyArabic(String text) {
        // Steps by code point so a surrogate pair is skipped as one unit; only U+0600 to U+06E0
        // counts as Arabic here.
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * Rounds to the nearest pixel, so 10 dp at density 2.625 is 26.25 and gives 26.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Float form of the same conversion; 166.6 dp at density 3 is 499.8 and gives 500.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Applies the single-language rule to each entry in order; a null list throws.
     */
    public static void setLanguageIcon(List<Language> languages, int iconResourceId) {
        for (Language language : languages) {
            setLanguageIcon(language, iconResourceId);
        }
    }

    /**
     * Compares the abbreviation against each known code in turn, and the first match sets the
     * icon; any other code gets iconResourceId, and a null abbreviation throws.
     */
    public static void setLanguageIcon(Language language, int iconResourceId) {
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
        } else if (language.getAbbreviation().equals(WOKLanguages.DA.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_denmark);
        } else if (language.getAbbreviation().equals(WOKLanguages.FI.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_finland);
        } else if (language.getAbbreviation().equals(WOKLanguages.NO.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_norway);
        } else if (language.getAbbreviation().equals(WOKLanguages.IT.getAbbreviation())) {
            language.setIconResourceId(R.drawable.flags_italy);
        } else if (language.getAbbreviation().equals("ru")) {
            language.setIconResourceId(R.drawable.flags_russian);
        } else if (language.getAbbreviation().equals("hi")) {
            language.setIconResourceId(R.drawable.flags_india);
        } else if (language.getAbbreviation().equals("nl")) {
            language.setIconResourceId(R.drawable.flags_deutch);
        } else if (language.getAbbreviation().equals("pl")) {
            language.setIconResourceId(R.drawable.flags_polish);
        } else if (language.getAbbreviation().equals("el")) {
            language.setIconResourceId(R.drawable.flags_greek);
        } else {
            language.setIconResourceId(iconResourceId);
        }
    }


    /**
     * Uses 0 as the "no flag" marker, so any language without its own flag, English included,
     * falls back to the English flag.
     */
    public static int getLanguageFlagResourceEnglish(int language) {
        int result = getLanguageFlagResource(language, 0);
        if (result == 0) result = R.drawable.flags_english;
        return result;
    }


    /**
     * Resolves the numeric id through WOKLanguages.getWokLanguage and maps it to a flag drawable;
     * any constant not listed below, EN included, returns defaultReturn.
     */
    public static int getLanguageFlagResource(int language, int defaultReturn) {
        WOKLanguages lang = WOKLanguages.getWokLanguage(language);
        switch (lang) {
            case FR:
                return R.drawable.flags_french;
            case AR:
                return R.drawable.flags_uae;
            case GR:
                return R.drawable.flags_duetsch;
            case PR:
                return R.drawable.flags_portugal;
            case SP:
                return R.drawable.flags_spain;
            case SV:
                return R.drawable.flags_sweden;
            case DA:
                return R.drawable.flags_denmark;
            case FI:
                return R.drawable.flags_finland;
            case NO:
                return R.drawable.flags_norway;
            case IT:
                return R.drawable.flags_italy;


            case RU:
                return R.drawable.flags_russian;
            case HI:
                return R.drawable.flags_india;
            case NL:
                return R.drawable.flags_deutch;
            case PL:
                return R.drawable.flags_polish;
            case EL:
                return R.drawable.flags_greek;
            default:
                return defaultReturn;
        }

    }

    /**
     * Shared by all callers for the life of the process; it starts at 0, so the first getFreshInt
     * returns 1, and incrementAndGet gives each call a distinct value across threads until the
     * count wraps past Integer.MAX_VALUE.
     */
    private static final AtomicInteger seed = new AtomicInteger();

    public static int getFreshInt() {
        return seed.incrementAndGet();
    }

    /**
     * Determines whether or not a given {@link Context} can be considered a
     * "large screen"
     *
     * @return boolean indicating whether the screen size is large or larger
     */
    public static boolean isLargeScreen(final Context context) {
        final int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masks out the size bits and compares the ordered size constants, so LARGE and XLARGE
        // pass while SMALL, NORMAL and UNDEFINED do not.
        return ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Removes all of the underlines on the spans of a {@link TextView}.
     *
     * @param text the TextView to strip.
     */
    public static void stripUnderlines(final TextView text) {
        // Every URLSpan of a copy is swapped for one drawn without underline over the same text,
        // and the copy is then set back on the view.
        Spannable spannable = new SpannableString(text.getText());
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            // Start and end are read before removal, since getSpanStart and getSpanEnd return -1
            // once the span is gone.
            int start = spannable.getSpanStart(span), end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // The subclass keeps URLSpan's link coloring through super, then turns the underline
            // off; the same URL keeps click behavior unchanged.
            spannable.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        text.setText(spannable);
    }

    public static Toast makeToast(Context context, String toastText, int duration) {
        // Lifts the toast to 1.5 times the bottom navigation height, truncated to an int; 57 px
        // gives 85.5 and then 85.
        int offset = (int) (context.getResources().getDimensionPixelOffset(R.dimen.bottom_nav_height) * 1.5);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.top_margin);
        Toast toast = Toast.makeText(context, toastText, duration);
        // The returned Toast is already shown when the method returns, so callers can only cancel
        // it or keep a reference to it.
        View toastView = toast.getView(); // This'll return the default View of the Toast.
        toastView.setBackgroundResource(R.drawable.bg_primary_color);
        // android.R.id.message is the id of the text view in the platform's default toast layout.
        TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
        toastMessage.setTextColor(context.getResources().getColor(R.color.white));
        toastMessage.setPadding(padding, 0, padding, 0);
        toast.setGravity(Gravity.BOTTOM, 0, offset);
        toast.show();
        return toast;
    }

    public static Toast makeToast(Context context, int toastTextResourceId, int duration) {
        return makeToast(context, context.getString(toastTextResourceId), duration);
    }


    public static float getFloatFromRes(Context context, int resource) {
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references to the final value, and getFloat then reads that
        // value's data as a float, so the resource must hold a float value.
        context.getResources().getValue(resource, typedValue, true);
        return typedValue.getFloat();
    }

    /**
     * Each map entry becomes a string extra under the same key; an empty map gives an empty
     * Bundle.
     */
    public static Bundle getBundle(Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }


    /**
     * Adds badgeView centered in the activity's content frame, grows it to full scale over 1 s,
     * waits 2 s, shrinks it to zero over 0.5 s, then removes it and calls
     * callback.onSuccess(null). The grow phase starts from the view's current scale, so a view
     * added at scale 1 shows no growth.
     */
    public static <T extends Activity> void animateBadge(final T activity, final View badgeView, final SimpleTaskCallback<Void> callback) {
        final FrameLayout rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        rootLayout.addView(badgeView, params);
        badgeView.animate().scaleX(1).scaleY(1).setDuration(ZOOM_IN_TIME).
                setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The shrink run starts from the grow run's end listener, so the phases
                        // always run in order and the listener set here replaces the first one.
                        badgeView.animate().setStartDelay(TRANSLATE_BADGE_DELAY)
                                .setDuration(ZOOM_OUT_TIME).scaleX(0).scaleY(0).
                                setListener(new SimpleAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        rootLayout.removeView(badgeView);
                                        callback.onSuccess(null);
                                    }
                                });
                    }
                });
    }


    /**
     * Places the badge with its top-left margin at location, then moves it toward the frame's
     * center while growing, and shrinks it back to its starting spot before removing it and
     * calling back.
     */
    public static <T extends Activity> void animateBadge(final T activity, final View badgeView, int[] location, final SimpleTaskCallback<Void> callback) {
        final FrameLayout rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = location[0];
        params.topMargin = location[1];
        rootLayout.addView(badgeView, params);
        // The offset is half the root size (integer division) minus the placement minus 166.6 dp;
        // with width 1080, x 100 and density 3 that is 540 - 100 - 500 = -60 px.
        float parentCenterX = rootLayout.getWidth() / 2 - location[0] - dpToPx(activity, 166.6f);
        float parentCenterY = rootLayout.getHeight() / 2 - location[1] - dpToPx(activity, 166.6f);
        Timber.d("parentCenterX:" + parentCenterX + " parentCenterY:" + parentCenterY);

        badgeView.animate().scaleX(1).scaleY(1).setDuration(ZOOM_IN_TIME)
                .translationX(parentCenterX)
                .translationY(parentCenterY)

                .
                        setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                badgeView.animate().setStartDelay(TRANSLATE_BADGE_DELAY)
                                        .setDuration(ZOOM_OUT_TIME).scaleX(0).scaleY(0).translationX(0).translationY(0).
                                        setListener(new SimpleAnimatorListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                rootLayout.removeView(badgeView);
                                                callback.onSuccess(null);
                                            }
                                        });
                            }
                        });
    }


    /**
     * Fills a Point with the default display's width and height in pixels.
     */
    public static Point getSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Adds 0.5 for rounding by a later int cast but returns the float as is; 10 dp at density 2
     * gives 20.5.
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * scaledDensity includes the user's font scale, and no rounding offset is added here.
     */
    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * Stores each element's toString result in the same order; a null element throws.
     */
    public static <T> String[] listToArray(List<T> list) {
        String[] lstArray = new String[list.size()];
        for (int i = 0; i < lstArray.length; i++) {
            lstArray[i] = list.get(i).toString();
        }
        return lstArray;
    }



    /**
     * Installs a global Picasso that downloads through OkHttp with a disk cache in
     * cacheDir/images.
     */
    public static void configureImageLoaderCache(Context context) {

        File cacheDir = new File(context.getCacheDir(), "images");
        // 100 MB disk cache
        Cache lruCache = new Cache(cacheDir, 104857600L);
        try {
            Picasso p = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(new OkHttpClient.Builder()
                            .cache(lruCache)
                            .build()))
                    .build();
            // setSingletonInstance throws IllegalStateException once a singleton exists, which is
            // caught and logged, so only the first successful call takes effect.
            Picasso.setSingletonInstance(p);
        } catch (IllegalStateException e) {
            Timber.e("Picasso instance already used");
        }

    }


    /**
     * Initializes the Twitter SDK globally with the given key and secret, a debug-level logger,
     * and debug mode turned off.
     */
    public static void configureTwitterManager(Context context, String key, String secret) {
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(key, secret))
                .debug(false)
                .build();
        Twitter.initialize(config);
    }

}
