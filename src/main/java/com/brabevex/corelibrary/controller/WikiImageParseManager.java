/*
 * Loads the Wikipedia images for a tag into a container view, page by page, and lets the user mark
 * one of them. showTagPic URL-encodes the tag and starts a page request; each page that returns
 * images gets one image box per image. Loading then walks the container's boxes one by one through
 * loadImage, so each load begins only after the one before it finishes or fails. A tap marks one
 * box and reports it through OnLoadWikiImagesCallback, while a long press opens the Commons info
 * dialog. The flag onStopDisplayImage, shared by the request callbacks, the loading chain and
 * onDestroy, stops the chain.
 */
package com.brabevex.corelibrary.controller;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.model.Image;
import com.brabevex.connectionlayer.model.ImageInfo;
import com.brabevex.connectionlayer.model.WikipediaSearchItem;
import com.brabevex.connectionlayer.task.WikiPageImagesTask;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.util.WikiUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Process-wide instance from getInstance; the request handler and the stop flag are shared by
 * every caller.
 */
public class WikiImageParseManager {

    /**
     * Request for the current page; replaced at each page and cancelled when a new first-page load
     * starts or in onDestroy.
     */
    private WikiPageImagesTask.WikiPageImagesTaskHandler wikiImagesParser;
    /**
     * When true, loadImage returns at once, which stops the load chain. It is set by a first-page
     * failure or onDestroy and cleared when a page returns images.
     */
    private boolean onStopDisplayImage;

    /**
     * Cleared by onDestroy, so the next getInstance call creates a new instance.
     */
    private static WikiImageParseManager instance;

    /**
     * Lazy creation with a check inside the class lock, so two threads racing on the first call do
     * not each create an instance.
     */
    public static WikiImageParseManager getInstance() {
        if (instance == null) {
            synchronized (WikiImageParseManager.class) {
                if (instance == null) {
                    instance = new WikiImageParseManager();
                }
            }
        }
        return instance;
    }

    /**
     * onSelect gets the ImageInfo of the box just marked; onClear is called when a tap unmarks a
     * box.
     */
    public interface OnLoadWikiImagesCallback {
        void onSelect(ImageInfo imageInfo);

        void onClear();
    }

    /**
     * Public entry for the first page of a tag's images.
     */
    public void showTagPic(final CoreInterface coreInterface, final String tagName,
                           final String langAbbreviation,
                           final ViewGroup picLayout,
                           final OnLoadWikiImagesCallback callback) {
        // If encoding fails the raw tag name is used. Spaces are made %20 instead of URLEncoder's
        // "+": "a b" encodes to "a+b" and then becomes "a%20b", while a literal "+" is encoded as
        // "%2B" and is not changed by the replace.
        String fileName = tagName;
        try {
            fileName = URLEncoder.encode(fileName, "UTF-8");
            fileName = fileName.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A null nextPage marks the first page, which resets the container and shows the central
        // progress.
        showTagPic(coreInterface, fileName, langAbbreviation, picLayout, callback, null);
    }

    /**
     * Fetches one page of images; the task's nextPage callback calls this again with the
     * continuation token, so pages arrive one after another.
     */
    private void showTagPic(final CoreInterface coreInterface, final String tagName,
                            final String langAbbreviation,
                            final ViewGroup picLayout,
                            final OnLoadWikiImagesCallback callback,
                            final String nextPage) {

        // Only the first page cancels a running request and clears old images; later pages add to
        // what is already shown.
        if (nextPage == null) {
            if (wikiImagesParser != null && wikiImagesParser.getStatus() != AsyncTask.Status.FINISHED) {
                wikiImagesParser.cancelRequest();
            }

            picLayout.removeAllViews();
            coreInterface.showCentralProgress(true);
        }

        // Each page gets a new handler; the callbacks capture nextPage to know whether they belong
        // to the first page or a later one.
        wikiImagesParser = new WikiPageImagesTask.WikiPageImagesTaskHandler(new WikiPageImagesTask.Callback() {
            @Override
            public void onSuccess(final List<Image> images) {
                // A page with images clears the stop flag and adds its boxes; an empty first page
                // is treated as a failure, while an empty later page does nothing.
                if (images != null && !images.isEmpty() && picLayout != null) {
                    onStopDisplayImage = false;
                    displayWikImages(coreInterface, picLayout, images, callback);
                } else if (nextPage == null) {
                    onError();
                }

                // Progress is hidden after every page, including empty ones.
                coreInterface.showCentralProgress(false);
            }

            @Override
            public void onError() {
                // A failed later page just ends the paging, keeping the images already shown.
                if (nextPage != null)
                    return;
                // A first-page failure clears the container and sets the stop flag, so any load
                // chain still running ends at its next step.
                if (picLayout != null) {
                    picLayout.removeAllViews();
                }
                onStopDisplayImage = true;
                coreInterface.showCentralProgress(false);
            }

            // Called with a continuation token; the same tag, language, container and callback are
            // reused for the next page.
            @Override
            public void nextPage(String nextPage) {
                showTagPic(coreInterface, tagName, langAbbreviation, picLayout, callback, nextPage);
            }
        }, langAbbreviation, tagName, nextPage);
    }

    /**
     * Posts to the container's message queue, so the boxes are built and loaded on the UI thread
     * after the request callback returns.
     */
    private void displayWikImages(final CoreInterface baseActivity,
                                  final ViewGroup picLayout, final List<Image> images,
                                  final OnLoadWikiImagesCallback callback) {
        picLayout.post(new Runnable() {
            @Override
            public void run() {
                // By the time this listener runs, the box's own tap handler has already toggled
                // its mark, so a visible mark means the box was just selected. The ImageInfo comes
                // from the wikiPic tag, which is set only when the thumbnail loads.
                loadImages(baseActivity, picLayout, images, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView img_mark = (ImageView) v.findViewById(R.id.markPic);
                        ImageView wikiPic = (ImageView) v.findViewById(R.id.wikiPic);
                        if (img_mark.getVisibility() == View.VISIBLE) {
                            callback.onSelect((ImageInfo) wikiPic.getTag());
                        } else {
                            callback.onClear();
                        }
                    }
                });
            }
        });
    }


    /**
     * Adds one box per image, each tagged with its ImageInfo, and then starts the sequential load
     * at index 0 of the container.
     */
    private void loadImages(final CoreInterface coreInterface, final ViewGroup picLayout, List<Image> images, final View.OnClickListener listener) {
        for (Image image : images) {
            // Only the first ImageInfo of each image is used; an image with an empty imageinfo
            // list would throw here.
            ImageInfo imageinfo = image.getImageinfo().get(0);
            // Boxes are inflated with no parent and added straight away, so the container's own
            // layout params are applied.
            FrameLayout imageBox = (FrameLayout) LayoutInflater.from(coreInterface.getContext()).inflate(R.layout.layout_image_selector, null, false);
            imageBox.setTag(imageinfo);
            picLayout.addView(imageBox);
        }
        loadImage(coreInterface, picLayout, 0, listener);
    }

    /**
     * Hides the first visible mark found directly in this group and stops scanning it. Child
     * groups are searched first, in order, and a return inside a child only ends that child's
     * scan.
     */
    public void hideSelectedPic(final ViewGroup picLayout) {
        if (picLayout == null) {
            return;
        }
        for (int i = 0; i < picLayout.getChildCount(); i++) {
            final View child = picLayout.getChildAt(i);
            if (child instanceof ViewGroup) {
                hideSelectedPic((ViewGroup) child);
            } else if (child.getId() == R.id.markPic && child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * One step of the load chain: loads the box at index and, on success or failure, moves to
     * index + 1. It stops when the stop flag is set or the index falls outside the container's
     * children.
     */
    private void loadImage(final CoreInterface baseActivity,
                           final ViewGroup imageLayout, final int index,
                           final View.OnClickListener listener
    ) {
        if (onStopDisplayImage || index < 0 || index >= imageLayout.getChildCount()) {
            return;
        }

        final FrameLayout imageBox = (FrameLayout) imageLayout.getChildAt(index);
        final ImageView wikiPic = (ImageView) imageBox.findViewById(R.id.wikiPic);
        // The ImageInfo stored on the box by loadImages supplies the thumbnail URL and later the
        // selection data.
        final ImageInfo imageInfo = (ImageInfo) imageBox.getTag();
        // A box becomes clickable only after its image loads, so a box that fails keeps its
        // progress hidden and cannot be selected.
        loadImage(baseActivity,
                imageInfo.getThumburl(), wikiPic,
                new ImageLoader.OnLoadCallback() {
                    @Override
                    public void onSuccess() {
                        // Hides the box's spinner once its picture is shown.
                        imageBox.findViewById(R.id.central_progress).setVisibility(View.GONE);
                        // Copies the info onto the image view, where the container's click
                        // listener reads it.
                        wikiPic.setTag(imageInfo);

                        // A tap on an unmarked box first clears any other mark in the container,
                        // so at most one box in it is marked, and a tap on a marked box unmarks
                        // it. The shared listener runs after the toggle.
                        imageBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImageView img_mark = (ImageView) imageBox.findViewById(R.id.markPic);
                                if (img_mark.getVisibility() == View.GONE) {
                                    hideSelectedPic(imageLayout);
                                    img_mark.setVisibility(View.VISIBLE);
                                } else {
                                    img_mark.setVisibility(View.GONE);
                                }
                                listener.onClick(v);
                            }
                        });

                        // Wraps the ImageInfo in a search item so the Commons dialog can show it;
                        // the thumbnail URL is also used as the item's icon, from which that
                        // dialog takes the file name.
                        final WikipediaSearchItem wikipediaSearchItem = new WikipediaSearchItem();
                        wikipediaSearchItem.setImageInfo(imageInfo);
                        wikipediaSearchItem.setIcon(imageInfo.getThumburl());

                        // Each long press creates a new WikiCommonManager with its own dialog and
                        // shows the currently displayed drawable as the placeholder.
                        imageBox.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                WikiCommonManager
                                        .getInstance(baseActivity)
                                        .showWikiCommonInfoPopup(wikiPic.getDrawable(), wikipediaSearchItem);
                                return true;
                            }
                        });

                        // The next box is requested only after this one succeeds, so the images
                        // load one at a time in container order.
                        loadImage(baseActivity, imageLayout, index + 1, listener);
                    }

                    @Override
                    public void onError() {
                        // A failed box still moves on, so one bad image does not stop the rest.
                        loadImage(baseActivity, imageLayout, index + 1, listener);
                        imageBox.findViewById(R.id.central_progress).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Loads one thumbnail into imageView; an empty or null URL shows the Wikipedia logo and
     * reports an error, so the chain skips to the next box.
     */
    private void loadImage(final CoreInterface baseActivity,
                           final String imageUrl,
                           final ImageView imageView,
                           final ImageLoader.OnLoadCallback callback) {
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.wikipedia_logo);
            callback.onError();
            return;
        }

        // Width for the thumbnail request, in pixels for the current display density.
        final int desiredWidth = baseActivity.getContext().getResources().getDimensionPixelSize(R.dimen.tag_image_width);
        // Thumbnail URL for the wanted width; the original URL is kept for the fallback below.
        final String thumbnailUlr = WikiUtil.formatThumbnailUrl(imageUrl, desiredWidth);
        // Tries the sized thumbnail first with the logo as the placeholder drawable; if that
        // fails, the full image is loaded and resized to the same width, and its result goes to
        // the caller's callback.
        ImageLoader.loadImage(baseActivity.getContext(), thumbnailUlr, imageView,
                new ImageLoader.OnLoadCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError() {
                        // thumbnail failed, fall back to loading and resizing the original image
                        ImageLoader.loadAndResizeImage(baseActivity.getContext(), imageUrl, imageView, desiredWidth, callback);
                    }
                },
                R.drawable.wikipedia_logo
        );
    }

    /**
     * Sets the stop flag so any running load chain ends at its next step, cancels an unfinished
     * page request and releases the handler.
     */
    public void onDestroy() {
        onStopDisplayImage = true;
        if (wikiImagesParser != null) {
            if (wikiImagesParser.getStatus() != AsyncTask.Status.FINISHED) {
                wikiImagesParser.cancelRequest();
            }
            wikiImagesParser = null;
        }
        // Dropping the instance means the next getInstance call starts with a cleared stop flag
        // and no handler.
        instance = null;
    }
}
