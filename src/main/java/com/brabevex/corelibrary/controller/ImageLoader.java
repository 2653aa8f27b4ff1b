/*
 * Static helpers that wrap Picasso requests for loading images into ImageViews, Targets or the
 * disk cache, plus a status-driven path for wiki items. For a WikiUnit, displayCachedImage
 * switches on its loading status. Status 0 goes through loadImage, which tries a computed
 * thumbnail URL, then falls back to the origin URL, and records the URL that worked with status 3,
 * or -1 if both fail. Status 4 shows a small preview and then chains into loadHDImage, which
 * retries once from the origin URL by setting status 5. The WikiUnit is shared mutable state:
 * later display calls read the thumbnail and status that these callbacks write.
 */
package com.brabevex.corelibrary.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.brabevex.connectionlayer.controller.CategoryManager;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.model.WikiUnit;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.util.WikiUtil;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class ImageLoader {

    /**
     * Looks up the category asynchronously and only then loads its icon URL. Only onSuccess is
     * overridden here, so the view is touched only once a category arrives.
     */
    public static void loadCategoryIcon(CoreInterface context, ImageView image_view, long category_id, @DrawableRes int placeholder){

        CategoryManager.getCategory(context, category_id, new SimpleTaskCallback<Category>() {
            @Override
            public void onSuccess(Category category) {
                // getContext() turns the CoreInterface into the Android Context the overload
                // takes.
                ImageLoader.loadImage(context.getContext(), category.getIcon(), image_view, placeholder);
            }
        });
    }

    /**
     * Picasso.get() supplies the shared instance, so the Context parameters in these helpers are
     * never used to build a request.
     */
    public static void loadCarvedImage(Context context, String image_path, ImageView image_view, @DrawableRes int placeholder){

        Picasso.get().load(image_path).placeholder(placeholder).into(image_view);
    }

    /**
     * Downloads into Picasso's cache with no view; OnLoadCallback serves as Picasso's Callback, so
     * its onSuccess and onError report the fetch.
     */
    public static void cacheImage(Context context, String path, OnLoadCallback callback){

        Picasso.get().load(path).fetch(callback);

    }

    /**
     * Results go to the Target's own callbacks; LoadTarget below adapts them to simpler overloads.
     */
    public static void loadImageAsync(Context context, String path, Target target_obj) {

        Picasso.get()
                .load(path)
                .into(target_obj);
    }

    /**
     * Blocking load that returns the decoded bitmap on the calling thread, so it must not run on
     * the main thread; an IOException yields null, so callers must check for null.
     */
    public static Bitmap loadImageSync(Context context, String path){

        try {
            return Picasso.get().load(path).get();
        } catch (IOException e) {
            return null;
        }
    }

    public static void loadImage(Context context, String path, ImageView icon) {
        Picasso.get().load(path).into(icon);
    }

    /**
     * A null icon or file makes the call do nothing, whereas the String overloads pass their
     * arguments straight to Picasso.
     */
    public static void loadImage(Context context, File path, ImageView icon) {
        if (icon != null && path != null)
            Picasso.get().load(path).into(icon);
    }

    /**
     * A height of 0 in resize lets Picasso derive the height from the aspect ratio, e.g. width 300
     * on a 1200x800 image gives 300x200.
     */
    public static void loadImage(Context context, File path, ImageView icon, int width) {
        if (icon != null && path != null)
            Picasso.get().load(path).resize(width,0).into(icon);
    }

    public static void loadImage(Context context, Uri path, ImageView icon, int width) {
        if (icon != null && path != null)
            Picasso.get().load(path).resize(width,0).into(icon);
    }

    /**
     * centerInside scales the image to fit inside the square bound, e.g. imageSize 200 on a
     * 1000x500 image gives 200x100.
     */
    public static void loadImageAndFit(Context context, File path, ImageView icon, int imageSize) {

        Picasso.get()
                .load(path)
                .resize(imageSize, imageSize)
                .centerInside()
                .into(icon);
    }

    public static void loadImage(Context context, String path, ImageView icon, @DrawableRes int placeholder_res_id) {
        Picasso.get().load(path).placeholder(placeholder_res_id).into(icon);
    }

    public static void loadImage(Context context, String path, ImageView icon, Drawable placeholderDrawable) {
        Picasso.get().load(path).placeholder(placeholderDrawable).into(icon);
    }

    public static void loadImage(Context context, String path, ImageView icon, OnLoadCallback callback) {
        // noFade makes the bitmap appear without Picasso's fade-in; the callback reports the
        // outcome.
        Picasso.get().load(path).noFade().into(icon, callback);
    }

    public static void loadAndResizeImage(Context context, String path, ImageView icon, int width, OnLoadCallback callback) {
        // Same width-only resize as the File overload, e.g. width 400 on 1600x900 gives 400x225.
        Picasso.get().load(path).resize(width, 0).noFade().into(icon, callback);
    }

    public static void loadImage(Context context, File path, ImageView icon, final OnLoadCallback callback) {
        Picasso.get().load(path).into(icon, callback);
    }

    /**
     * Loads the image at the given path into icon, resized to fit within max_width x max_height
     * while keeping its aspect ratio.
     */
    public static void loadImage(Context context, String path, ImageView icon, final OnLoadCallback callback, int max_width, int max_height) {
        Picasso.get().load(path).resize(max_width, max_height).centerInside().into(icon, callback);
    }

    public static void loadImage(Context context, String path, ImageView icon, final OnLoadCallback callback, Drawable placeholderDrawable) {
        Picasso.get().load(path).placeholder(placeholderDrawable).into(icon, callback);
    }

    public static void loadImage(Context context, String path, ImageView icon, final OnLoadCallback callback, @DrawableRes int placeholder_res_id) {
        Picasso.get().load(path).placeholder(placeholder_res_id).into(icon, callback);
    }

    /**
     * Accepts only LoadTarget, the Target type this class offers for asynchronous loads.
     */
    public static void cancelRequest(LoadTarget target){
        Picasso.get().cancelRequest(target);
    }

    /**
     * Builds the thumbnail URL for item.getIcon() at imageWidth. When the original width is known,
     * positive and not above the request, it asks for one pixel less than the original: original
     * 800 with request 1024 gives 799, while original 1200 with request 1024 keeps 1024.
     */
    private static String formatImageUrl(WikiUnit item, int imageWidth){

        if (item.getImageInfo() != null && item.getImageInfo().getWidth() > 0 && item.getImageInfo().getWidth() <= imageWidth)
            imageWidth = item.getImageInfo().getWidth() - 1;

        return WikiUtil.formatThumbnailUrl(item.getIcon(), imageWidth);
    }

    /**
     * Subclasses override onBitmapLoaded(Bitmap) and onBitmapFailed(Drawable); the Picasso
     * callbacks forward to them, dropping the load source and the exception.
     */
    public static class LoadTarget implements Target {
        public void onBitmapLoaded(Bitmap bitmap){}

        public void onBitmapFailed(Drawable drawable){}

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            onBitmapLoaded(bitmap);
        };

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) { onBitmapFailed(errorDrawable); }

    }

    /**
     * Shows the wikipedia_logo drawable on failure and does nothing on success.
     */
    public static void displayCachedImage(final Context context, final ImageView icon, WikiUnit item, int width) {

        displayCachedImage(context, icon, item, width, new OnLoadCallback() {
            @Override
            public void onError() {
                icon.setImageResource(R.drawable.wikipedia_logo);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    public static void displayCachedImage(Context context, ImageView icon, WikiUnit item, int width, OnLoadCallback callback) {

        // Defaults to no resize and to showing a preview for statuses without their own case.
        displayCachedImage(context, icon, item, width, false, true,  callback);
    }

    /**
     * Case -1 reports an error without any request. Case 0 starts the thumbnail-then-origin load.
     * Case 3 reuses the stored thumbnail URL, and a failure there leaves the status unchanged.
     * Every other status, including 5, only loads a small preview when showThumbnail is true.
     */
    public static void displayCachedImage(Context context, ImageView icon, WikiUnit item, int width, boolean resize, boolean showThumbnail, OnLoadCallback callback) {

        switch (item.getLoadingStatus()) {
            case -1:
                // The callback is called directly here, so it must not be null on this path.
                callback.onError();
                break;
            case 0:
                loadImage(context, icon, item, width, callback);
                break;
            case 3:
                if (!resize) {
                    // In this code status 3 is always set together with setThumbnail, so
                    // getThumbnail() holds the URL that last loaded.
                    loadImage(context, item.getThumbnail(), icon, callback);
                } else {
                    int imageWidth = width;
                    if (item.getImageInfo() != null && item.getImageInfo().getWidth() > 0) {
                        // Never asks for more than the original width: original 400 and width 600
                        // give 400.
                        imageWidth = Math.min(item.getImageInfo().getWidth(), width);
                    }

                    loadAndResizeImage(context, item.getThumbnail(), icon, imageWidth, callback);
                }

                break;
            case 4: //Very High Resolution
                loadHDImageWithThumbnail(icon, item, width, resize, callback);
                break;
            default:
                if (showThumbnail) {
                    loadThumbnail(context, icon, item, width, callback);
                }
                break;

        }

    }

    /**
     * Shows a low-resolution preview first, then calls loadHDImage whether the preview loads or
     * fails, so the HD request can use the preview as its placeholder.
     */
    public static void loadHDImageWithThumbnail(final ImageView icon, final WikiUnit item, int width, boolean resize, final OnLoadCallback callback){
        int scaledWidth = width;

        if (item.getImageInfo() != null && item.getImageInfo().getWidth() > 0)
            scaledWidth = Math.min(item.getImageInfo().getWidth(), width);

        // Without a stored thumbnail, WikiUtil.formatImageUrl is asked for a tenth of the width,
        // e.g. 1080 gives 108.
        String thumbnail = item.getThumbnail() != null? item.getThumbnail() : WikiUtil.formatImageUrl(item, (int) (width*0.1));
        final int minSize = scaledWidth;
        Picasso.get().load( thumbnail).resize(scaledWidth, 0).into(icon, new OnLoadCallback(){
            @Override
            public void onSuccess() {
                loadHDImage(icon, item, minSize, resize, callback);
            }

            @Override
            public void onError() {
                loadHDImage(icon, item, minSize, resize, callback);
            }
        });
    }

    /**
     * Requests the large image built by formatImageUrl. On the first failure it sets status 5 and
     * calls itself again, and the ternary then builds the URL from the origin instead. A second
     * failure runs the else branch, which stores the message, sets -1 and reports, so the retry
     * happens at most once per status change.
     */
    public static void loadHDImage(final ImageView icon, final WikiUnit item, int width, boolean resize, final OnLoadCallback callback){

        String thumbnail = item.getLoadingStatus() == 5?
                WikiUtil.originUrlFromThumbnail(item.getIcon()) : formatImageUrl(item, width);

        RequestCreator requestCreator = Picasso.get().load( thumbnail);

        if (resize)
            requestCreator.resize(item.getImageInfo() != null && item.getImageInfo().getWidth() > 0? Math.min(item.getImageInfo().getWidth(), width) : width, 0);

        // Reusing the current drawable keeps the preview from loadHDImageWithThumbnail visible
        // while the larger image downloads.
        if (icon.getDrawable() != null)
            requestCreator.placeholder(icon.getDrawable());
        else requestCreator.placeholder(R.drawable.placeholder);

        requestCreator.into(icon, new OnLoadCallback(){
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                if (item.getLoadingStatus() != 5){
                    Timber.d("Wiki thumbnail generation failed: %s ", thumbnail);
                    if (item.getImageInfo() != null)
                        Timber.d("Image info width= %s", item.getImageInfo().getWidth());
                    else {
                        Timber.d("Image info is Null!");
                        Timber.d("Wiki item name: %s", item.getName());
                    }

                    item.setLoadingStatus(5);
                    loadHDImage(icon, item, width, resize, callback);

                } else {
                    item.setLoadingErrorMsg(e.getMessage());
                    item.setLoadingStatus(-1);
                    callback.onError(e);
                }
            }
        });

    }

    public static void loadImage(Context context, ImageView icon, WikiUnit item, int width, OnLoadCallback callback) {
        loadImage(context, icon, item, width, false, callback);
    }

    /**
     * A missing or empty icon shows the logo and reports an error without a request. Otherwise it
     * uses the stored thumbnail, or formats one for width.
     */
    public static void loadImage(Context context, final ImageView icon, final WikiUnit item, int width, boolean resize, OnLoadCallback callback){

        if (item.getIcon() == null || item.getIcon().isEmpty()){

            icon.setImageResource(R.drawable.wikipedia_logo);
            if (callback != null)
                callback.onError();

            return;
        }

        String thumbnail = item.getThumbnail() != null? item.getThumbnail() : formatImageUrl(item, width);

        if (!resize)
            loadImage(context, item, icon, thumbnail, callback);
         else {
            // Caps width at the original: original 500 and width 720 give 500.
            int imageWidth = item.getImageInfo() != null && item.getImageInfo().getWidth() > 0? Math.min(item.getImageInfo().getWidth(), width) : width;

           // A width of 0 or less would give resize no positive dimension, so the error is
           // reported without a request; the callback is not null-checked on this path.
           if (imageWidth <= 0){
              callback.onError();
              return;
            }

            loadAndResizeImage(context, item, icon, thumbnail, imageWidth, callback);
        }

    }

    /**
     * Fetches a URL formatted for 15% of width but displays it resized to the full width, e.g.
     * width 1000 fetches at 150 and shows at 1000.
     */
    private static void loadThumbnail(Context context, final ImageView imageView, final WikiUnit item, int width, OnLoadCallback callback) {

        int thumbWidth = Math.round(width * 0.15f);

        if (item.getIcon() == null || item.getIcon().isEmpty()){

            imageView.setImageResource(R.drawable.wikipedia_logo);
            if (callback != null)
                callback.onError();

            return;
        }

        loadAndResizeImage(context, formatImageUrl(item, thumbWidth), imageView, width, callback);
    }


    /**
     * On success it records url as the thumbnail with status 3. On failure it retries once with
     * the origin URL derived from the icon, and only when that also fails does it set -1 and clear
     * the thumbnail. A null callback is allowed.
     */
    private static void loadImage(final Context ctx, final WikiUnit wikiUnit, final ImageView imageView, final String url, final OnLoadCallback callback){

        ImageLoader.loadImage(ctx, url, imageView, new OnLoadCallback() {
            @Override
            public void onSuccess() {
                wikiUnit.setThumbnail(url);
                wikiUnit.setLoadingStatus(3);
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError() {

              final  String originUrl = WikiUtil.originUrlFromThumbnail(wikiUnit.getIcon());

                // This resolves to the public (Context, String, ImageView, OnLoadCallback)
                // overload, so there is no further fallback after this request.
                loadImage(ctx, originUrl, imageView, new OnLoadCallback() {
                    @Override
                    public void onSuccess() {
                        wikiUnit.setThumbnail(originUrl);
                        wikiUnit.setLoadingStatus(3);
                        if (callback != null)
                            callback.onSuccess();
                    }
                    @Override
                    public void onError() {
                        wikiUnit.setLoadingStatus(-1);
                        wikiUnit.resetThumbnail();
                        if (callback != null)
                            callback.onError();
                    }
                });

            }
        });

    }

    /**
     * Same two-step fallback as the non-resizing variant, using imageWidth for both attempts.
     */
    private static void loadAndResizeImage(final Context ctx, final WikiUnit wikiUnit, final ImageView imageView, final String url,
                                    final int imageWidth, final OnLoadCallback callback){

        loadAndResizeImage(ctx, url, imageView, imageWidth, new OnLoadCallback() {
            @Override
            public void onSuccess() {
                wikiUnit.setThumbnail(url);
                wikiUnit.setLoadingStatus(3);
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError() {

              final  String originUrl = WikiUtil.originUrlFromThumbnail(wikiUnit.getIcon());

                loadAndResizeImage(ctx, originUrl, imageView, imageWidth,  new OnLoadCallback() {
                    @Override
                    public void onSuccess() {
                        wikiUnit.setThumbnail(originUrl);
                        wikiUnit.setLoadingStatus(3);
                        if (callback != null)
                            callback.onSuccess();
                    }
                    @Override
                    public void onError() {
                        wikiUnit.setLoadingStatus(-1);
                        wikiUnit.resetThumbnail();
                        if (callback != null)
                            callback.onError();
                    }
                });

            }
        });

    }



    /**
     * onError(Exception) forwards to the no-arg onError, so subclasses may override either one;
     * overriding the Exception form skips the no-arg form.
     */
    public static class OnLoadCallback implements Callback{
        @Override
        public void onSuccess(){

        }

        public void onError(){

        }

        @Override
        public void onError(Exception e) {
            onError();
        }

    }

}
