/*
 * Pre-loads images for a static queue of wiki items through the image loader and can broadcast
 * each item's result. Callers fill the queue with addToCacheQueue and then start the service with
 * a target width. The service may first walk a snapshot of the queue loading small thumbnails,
 * then drains the queue itself loading full-width images. The queue and the notify flag are
 * static, so they are shared across intents and can be changed by the static helpers. Broadcast
 * status codes are 4 for a loaded thumbnail, 3 for a loaded image and -1 for a failure.
 */
package com.brabevex.corelibrary.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brabevex.connectionlayer.model.WikiUnit;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.corelibrary.util.WikiUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import timber.log.Timber;

public class ImageCachingService extends IntentService {

    public static final String NOTIFY_STATUS = "notify_status";  //if user wants to get status of caching
    public static final String CACHING_STATUS = "caching_status";
    public static final String CACHING_ITEM = "caching_item";
    public static final String IMAGE_WIDTH = "image_width";
    public static final String LOAD_THUMBNAIL = "load_thumbnail";

    /**
     * Shared by every start of the service. stopCacheProcess empties it, which ends the full-size
     * pass at its next empty check.
     */
    private static final Queue<WikiUnit> cacheQueue = new ArrayDeque<>();
    /**
     * Set by each intent but cleared only in onDestroy.
     */
    private static boolean cachingOnProgress;
    private static boolean isNotify;

    private String broadcastPath;
    private int imageWidth;
    private int thumbnailSize;
    private boolean isLoadThumbnail;


    public static void setNotifyStatus(boolean value){
        isNotify = value;
    }

    public static boolean isCachingOnProgress() {
        return cachingOnProgress;
    }

    public static void stopCacheProcess(){
        cacheQueue.clear();
    }

    public static <T extends WikiUnit> void addToCacheQueue(List<T> data) {
        cacheQueue.addAll(data);
    }

    public ImageCachingService() {
        super("ImageCachingService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if(intent == null){
            return;
        }

        this.broadcastPath = intent.getStringExtra(BroadcastNotifier.BROADCAST_PATH);
        cachingOnProgress = true;
        // Overwrites the static value set by setNotifyStatus, so an intent without this extra
        // turns notifications off.
        isNotify = intent.getBooleanExtra(NOTIFY_STATUS, false); //false default
        imageWidth = intent.getIntExtra(IMAGE_WIDTH, -1);
        isLoadThumbnail = intent.getBooleanExtra(LOAD_THUMBNAIL, false);

        // Thumbnails are a tenth of the width, rounded: a width of 1080 gives 108, and 375 gives
        // 38 because 37.5 rounds up.
        thumbnailSize = Math.round(imageWidth * .1f);
        try {
            cacheImage();

        } catch (Exception ignored) {
        }
    }

    private <T extends WikiUnit> void cacheImage() {

        // With no width (-1) or an empty queue, the run ends without loading or broadcasting
        // anything.
        if(cacheQueue.isEmpty() || imageWidth == -1) {
            onCacheFinished();
            return;
        }

        if(isLoadThumbnail){
            // Works on a copy so that thumbnail loading leaves the queue intact for the full-size
            // pass that follows.
            cacheThumbnail(new ArrayList<>(cacheQueue), 0);
        } else {
            cacheOriginImage();
        }
    }

    private void cacheThumbnail(final ArrayList<WikiUnit> items, final int index){

        // Once the index runs past the copy, the thumbnail pass is over and the full-size pass
        // starts. A failed thumbnail is skipped without a broadcast.
        if(index < 0 || index >= items.size()){
            cacheOriginImage();
            return;
        }

        final WikiUnit item = items.get(index);
        final String iconUrl = WikiUtil.formatImageUrl(item, thumbnailSize);

        Timber.d("Thumbnail Width: %d", thumbnailSize);
        Timber.d("Thumbnail: %s", iconUrl);

        ImageLoader.cacheImage(this, iconUrl, new ImageLoader.OnLoadCallback() {
            @Override
            public void onSuccess() {
                item.setThumbnail(iconUrl);
                sendCacheMessage(item, 4);
                cacheThumbnail(items, index + 1);
            }

            @Override
            public void onError() {
                cacheThumbnail(items, index + 1);
            }
        });
    }

    private void cacheOriginImage(){

        if(cacheQueue.isEmpty()){
            onCacheFinished();
            return;
        }

            // Peeks rather than polls, so the same item stays at the head for a retry. It is
            // removed only when it finally succeeds, fails a second time or has no icon.
            final WikiUnit item = cacheQueue.peek();
            final String url;

            // Items without an icon are dropped, and a failure is broadcast unless their status is
            // already 2.
            if(TextUtils.isEmpty(item.getIcon())){
                if(item.getLoadingStatus() != 2) {
                    sendCacheMessage(item, -1);
                }
                cacheQueue.poll();
                cacheOriginImage();
                return;
            } else if(item.getLoadingStatus() == 5){
                // the scaled thumbnail failed before, so fall back to the original image
                url = WikiUtil.originUrlFromThumbnail(item.getIcon());
            } else {
                url = WikiUtil.formatImageUrl(item, imageWidth);
            }

            ImageLoader.cacheImage(this, url, new ImageLoader.OnLoadCallback() {
                @Override
                public void onSuccess() {
                    item.setThumbnail(url);
                    sendCacheMessage(item, 3);
                    cacheQueue.poll();
                    cacheOriginImage();
                }

                @Override
                public void onError(Exception ex) {
                    // The first failure marks the item 5 and retries it, which takes the
                    // origin-URL branch above. A second failure records the message, broadcasts -1
                    // and drops the item.
                    if(item.getLoadingStatus() != 5) {
                        Timber.d("Wiki thumbnail generation failed: %s ", url);
                        if (item.getImageInfo() != null) {
                            Timber.d("Image info width= %s", item.getImageInfo().getWidth());
                        } else {
                            Timber.d("Image info is Null!");
                            Timber.d("Wiki item name: %s", item.getName());
                        }
                        item.setLoadingStatus(5);
                        cacheOriginImage();
                    } else {
                        item.setLoadingErrorMsg(ex.getMessage());
                        sendCacheMessage(item, -1);
                        cacheQueue.poll();
                        cacheOriginImage();
                    }
                }
            });
    }


    private void sendCacheMessage(WikiUnit item, int status){
        if(isNotify) {
            Bundle messageBundle = new Bundle();
            messageBundle.putInt(CACHING_STATUS, status);
            // The status is stored on the item only while notifications are on, so with them off
            // the items keep their previous status.
            item.setLoadingStatus(status);
            messageBundle.putSerializable(CACHING_ITEM, item);
            BroadcastNotifier.notifyAction(this, broadcastPath, messageBundle);
        }
    }

    private void onCacheFinished() {
        Timber.d("Cache process Finished!");
    }

    @Override
    public void onDestroy() {
        cachingOnProgress = false;
        super.onDestroy();
    }
}
