/*
 * Shows a dialog with the full-size image of a WikiUnit and its Wikimedia Commons details: name,
 * author, upload date, credit and a clickable license line. showWikiCommonInfoPopup opens the
 * dialog, loads the HD image into a zoomable view and then calls getWikiCommonInfo. That method
 * renders whatever info the WikiUnit already holds and, if the commons info is not marked loaded,
 * starts a request whose result is stored on the WikiUnit and rendered again. The CoreInterface is
 * held weakly, and each method returns early once it has been collected; onDestroy cancels a
 * pending request.
 */
package com.brabevex.corelibrary.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elyeproj.loaderviewlibrary.LoaderImageView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.ImageInfo;
import com.brabevex.connectionlayer.model.WikiUnit;
import com.brabevex.connectionlayer.task.WikiCommonInfoAsyncTask;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.util.WikiUtil;
import com.brabevex.corelibrary.widget.Dialogs;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class WikiCommonManager {

    /**
     * Held weakly so an open dialog or pending request does not keep the CoreInterface alive; each
     * method reads it once and returns if it is gone.
     */
    private final WeakReference<CoreInterface> mContext;
    /**
     * Root of the info layout; the same view is used as the dialog content and as the source of
     * every findViewById below.
     */
    private final View wikipediaCommonView;
    /**
     * Created only by the one-argument constructor; with the view-only constructor it stays null,
     * so showWikiCommonInfoPopup returns at its guard.
     */
    private AlertDialog wikipediaCommonAlert;
    /**
     * Latest commons-info request; kept so a newer request or onDestroy can cancel one still
     * running.
     */
    private WikiCommonInfoAsyncTask.WikiCommonInfoTaskHandler wikiCommonTask;
    /**
     * Adds pinch-zoom to the main image; it must be updated after the HD drawable arrives so its
     * zoom state fits the new image size.
     */
    private PhotoViewAttacher mAttacher;

    /**
     * Each call returns a new instance with its own dialog, so nothing is shared between callers.
     */
    public static WikiCommonManager getInstance(CoreInterface context) {
        return new WikiCommonManager(context);
    }

    /**
     * Binds to an existing view with no dialog, so only getWikiCommonInfo and showWikiCommonInfo
     * have an effect on this instance.
     */
    public static WikiCommonManager getInstance(CoreInterface context, final View wikipediaCommonView) {
        return new WikiCommonManager(context, wikipediaCommonView);
    }

    /**
     * Inflates the info layout, builds the dialog around it and attaches the zoom helper to its
     * main image view.
     */
    private WikiCommonManager(CoreInterface context) {
        wikipediaCommonView = LayoutInflater.from(context.getContext()).inflate(R.layout.dialog_wikipedia_common_info, null);
        wikipediaCommonAlert = Dialogs.builder(context.getContext())
                .setView(wikipediaCommonView)
                .create();
        mAttacher = new PhotoViewAttacher((ImageView) wikipediaCommonView.findViewById(R.id.wf1_mainImage));
        mContext = new WeakReference<>(context);
    }

    /**
     * Binds to a caller-supplied view; the dialog and zoom helper are left null.
     */
    private WikiCommonManager(CoreInterface context, final View wikipediaCommonView) {
        mContext = new WeakReference<>(context);
        this.wikipediaCommonView = wikipediaCommonView;
    }

    /**
     * Opens the dialog and fills it in two stages: the given icon appears at once as a
     * placeholder, then the HD image replaces it and the commons text is loaded.
     */
    public void showWikiCommonInfoPopup(Drawable icon, final WikiUnit wikiTag) {
        final CoreInterface coreInterface = mContext.get();
        // a loading status of -1 marks a failed load
        if (coreInterface == null || wikipediaCommonView == null || wikipediaCommonAlert == null ||
                wikiTag.getLoadingStatus() == -1) {
            return;
        }
        // The dialog is shown before its content is filled, so the progress bar and the
        // placeholder are visible while the loads run.
        wikipediaCommonAlert.show();

        final LoaderImageView ivMain = (LoaderImageView) wikipediaCommonView.findViewById(R.id.wf1_mainImage);
        final ProgressBar progress = (ProgressBar) wikipediaCommonView.findViewById(R.id.wf1_progress);
        progress.setVisibility(View.VISIBLE);
        // A null icon resets the loader view to its loading placeholder instead of showing an old
        // drawable.
        if (icon != null) {
            ivMain.setImageDrawable(icon);
        } else {
            ivMain.resetLoader();
        }

        // The HD image is requested at the tag_image_full_width size, in pixels for the current
        // display density.
        int width = coreInterface.getContext().getResources().getDimensionPixelSize(R.dimen.tag_image_full_width);
        // Both outcomes hide the progress bar; only a successful load refreshes the zoom helper,
        // because the drawable has changed.
        ImageLoader.loadHDImage(ivMain, wikiTag, width, true, new ImageLoader.OnLoadCallback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
                mAttacher.update();
            }

            @Override
            public void onError() {
                progress.setVisibility(View.GONE);
            }
        });
        // Text info is requested after the image load is started, so both loads run at the same
        // time.
        getWikiCommonInfo(wikiTag);
    }

    /**
     * Renders the cached info first, so the dialog is never left with old text, then replaces any
     * running request.
     */
    public void getWikiCommonInfo(final WikiUnit wikiTag) {
        showWikiCommonInfo(wikiTag);
        // Cancels only a task that has not finished, so a late result for an earlier tag cannot
        // overwrite this one.
        if (wikiCommonTask != null && wikiCommonTask.getStatus() != AsyncTask.Status.FINISHED) {
            wikiCommonTask.cancelRequest();
        }
        // When the info is already marked loaded, no request is made and the render above is
        // final.
        if (wikiTag.getImageInfo() == null || !wikiTag.getImageInfo().isWikiCommonsLoaded()) {
            // The request needs the tag's language abbreviation and the file name taken from its
            // icon URL; only success is handled, so on failure the empty fields stay.
            wikiCommonTask = new WikiCommonInfoAsyncTask.WikiCommonInfoTaskHandler(
                    WOKLanguages.getWokLanguage(wikiTag.getLanguageId()).getAbbreviation(), WikiUtil.getFileName(wikiTag.getIcon()),
                    new SimpleTaskCallback<ImageInfo>() {
                        @Override
                        public void onSuccess(ImageInfo data) {
                            // Marking the info loaded before storing it means later calls for the
                            // same WikiUnit reuse it without a network request.
                            data.setWikiCommonsLoaded(true);
                            wikiTag.setImageInfo(data);
                            showWikiCommonInfo(wikiTag);
                        }
                    });
        }
    }

    /**
     * Writes each commons field into its label; every field uses a formatted string resource, and
     * a null value is formatted with an empty string so the label still appears.
     */
    private void showWikiCommonInfo(final WikiUnit wikiTag) {
        final CoreInterface coreContext = mContext.get();
        if (coreContext == null || wikipediaCommonView == null) {
            return;
        }
        // Makes the view visible even when it is an embedded view supplied through the second
        // constructor.
        wikipediaCommonView.setVisibility(View.VISIBLE);
        TextView tv_wiki_common_name = (TextView) wikipediaCommonView.findViewById(R.id.wiki_common_nameTV);
        TextView tv_author = (TextView) wikipediaCommonView.findViewById(R.id.authorTV);
        TextView tv_upload_date = (TextView) wikipediaCommonView.findViewById(R.id.uploadDateTV);
        TextView tv_credit = (TextView) wikipediaCommonView.findViewById(R.id.creditTV);
        TextView tv_license = (TextView) wikipediaCommonView.findViewById(R.id.licenseTV);
        // With no image info at all, the else branch below shows every label empty and the license
        // is not clickable.
        if (wikiTag != null && wikiTag.getImageInfo() != null) {
            if (wikiTag.getImageInfo().getName() != null) {
                // The value is formatted into the resource string and parsed as HTML;
                // stripUnderlines then takes underlines off any links in it. Name, author and
                // credit get this, but the upload date does not.
                tv_wiki_common_name.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_name), wikiTag.getImageInfo().getName())));
                CoreUtil.stripUnderlines(tv_wiki_common_name);
            } else {
                tv_wiki_common_name.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_name), "")));
            }

            if (wikiTag.getImageInfo().getSource() != null) {
                tv_author.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_author), wikiTag.getImageInfo().getSource())));
                CoreUtil.stripUnderlines(tv_author);
            } else {
                tv_author.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_author), "")));
            }

            if (wikiTag.getImageInfo().getUploadDate() != null) {
                tv_upload_date.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_upload_date), wikiTag.getImageInfo().getUploadDate())));
            } else {
                tv_upload_date.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_upload_date), "")));
            }

            if (wikiTag.getImageInfo().getCredit() != null) {
                tv_credit.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_credit), wikiTag.getImageInfo().getCredit())));
                CoreUtil.stripUnderlines(tv_credit);
            } else {
                tv_credit.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_credit), "")));
            }

            // Commons page name of the image, built from the icon URL; it is both the fallback
            // license text and the target opened on click.
            final String fileName = "File:" + WikiUtil.getFileName(wikiTag.getIcon());

            // With no license from the server, the file name is shown in its place.
            final String license = wikiTag.getImageInfo().getLicense() != null ? wikiTag.getImageInfo().getLicense() : fileName;
            final String wikiCommonLicense = String.format(coreContext.getContext().getString(R.string.wiki_common_license), license);
            SpannableString wikiLicenseSpannable = new SpannableString(wikiCommonLicense);
            // The clickable span covers the last license.length() characters of the formatted
            // text, so it marks the license only when the string resource ends with its
            // placeholder. For example, with formatted text "License: X" of 10 characters and
            // license "X", the span runs from 9 to 10.
            wikiLicenseSpannable.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Colours the link blue and removes the default underline, to match the labels
                    // cleaned by stripUnderlines.
                    ds.setColor(coreContext.getContext().getResources().getColor(R.color.Blue));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Timber.d("License Clicked!");
                    // The dialog is dismissed only when the context is an Activity, then the
                    // license page is opened with the file name rather than with the license text.
                    if (coreContext.getContext() instanceof Activity) {
                        Dialogs.dismiss((Activity) coreContext.getContext(), wikipediaCommonAlert);
                    }
                    coreContext.openWikiCommonLicense(fileName);
                }
            }, wikiCommonLicense.length() - license.length(), wikiCommonLicense.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
            tv_license.setMovementMethod(LinkMovementMethod.getInstance());
            tv_license.setText(wikiLicenseSpannable);
        } else {
            // Fallback when there is no info: all five labels show their resource text with an
            // empty value.
            tv_wiki_common_name.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_name), "")));
            tv_author.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_author), "")));
            tv_upload_date.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_upload_date), "")));
            tv_credit.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_credit), "")));
            tv_license.setText(Html.fromHtml(String.format(coreContext.getContext().getString(R.string.wiki_common_license), "")));
        }
    }

    /**
     * Cancels a pending commons request and drops it, so a later result cannot update this
     * instance's view.
     */
    public void onDestroy() {
        if (wikiCommonTask != null) {
            wikiCommonTask.cancelRequest();
            wikiCommonTask = null;
        }
    }
}
