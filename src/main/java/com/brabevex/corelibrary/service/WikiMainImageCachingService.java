/*
 * Looks up the lead image of each queued wiki item through the Wikipedia pageimages query and
 * broadcasts every item after its lookup. Callers add items with addToCacheQueue and start the
 * service with an image width. The service then polls the static queue item by item, queries the
 * page in the item's language, copies the thumbnail URL and size onto the item, and continues
 * until the queue is empty. Broadcasts use the same caching_status and caching_item keys as
 * ImageCachingService.
 */
package com.brabevex.corelibrary.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brabevex.connectionlayer.http.WOKHttpConnection;
import com.brabevex.connectionlayer.model.ImageInfo;
import com.brabevex.connectionlayer.model.WikiUnit;
import com.brabevex.connectionlayer.util.WOKLanguages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WikiMainImageCachingService extends IntentService {


    /**
     * Appended to the base URL before formatting, so the placeholders across both parts take, in
     * order, the language abbreviation, the encoded title and the thumbnail width.
     */
    private final String WIKI_INFO_API = "/w/api.php?action=query&titles=%2s&prop=pageimages&format=json&pithumbsize=%3d";

    /**
     * Shared across intents and the static helpers; stopCacheProcess empties it, so the loop ends
     * after the current item.
     */
    private static final Queue<WikiUnit> cacheQueue = new ArrayDeque<>();
    private static boolean cachingOnProgress;

    private String broadcastPath;
    private Call call;

    public static boolean isCachingOnProgress() {
        return cachingOnProgress;
    }

    public static void stopCacheProcess(){
        cacheQueue.clear();
    }

    public static <T extends WikiUnit> void addToCacheQueue(List<T> data) {
        cacheQueue.addAll(data);
    }

    public static <T extends WikiUnit> void addToCacheQueue(T item) {
        cacheQueue.add(item);
    }

    public WikiMainImageCachingService() {
        super("ImageCachingService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if(intent == null){
            return;
        }

        this.broadcastPath = intent.getStringExtra(BroadcastNotifier.BROADCAST_PATH);
        cachingOnProgress = true;
        cacheImage(intent.getIntExtra("image_width", -1));
    }

    private <T extends WikiUnit> void cacheImage(int imageWidth) {

        if(cacheQueue.isEmpty() || imageWidth == -1) {
            onCacheFinished();
            return;
        }

        WikiUnit item = cacheQueue.poll();

        String name;
        try {
            // URLEncoder applies form encoding and writes spaces as +; the replace turns them into
            // %20, so "New York" becomes New%20York.
            name = URLEncoder.encode(item.getName(),"UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            name = item.getName();
            Timber.e("Exception %s", e.getMessage());
        }

        // The en locale keeps %d digits in ASCII whatever the device locale is. The base URL can
        // be overridden through the quizking.wikipedia.url system property.
        String apiUrl = String.format(new Locale("en"), System.getProperty("quizking.wikipedia.url", "http://%1s.wikipedia.org") + WIKI_INFO_API,
                WOKLanguages.getWokLanguage(item.getLanguageId()).getAbbreviation(),
                name, imageWidth);

        Response response = null;

        try {
            call = WOKHttpConnection.makeHttpRequest(apiUrl);
            response = call.execute();
            if (response.isSuccessful()) {
                String data = response.body().string();
                parseImageInfo(item, data);
            }
        } catch (Exception ex) {
            Timber.e("Exception %s", ex.getMessage());
        } finally {
            if(response != null) {
                response.close();
            }
            // Runs for every polled item, whether the lookup succeeded, returned an error status
            // or threw, so a failed lookup still gets a broadcast and does not stop the queue.
            sendCacheMessage(item);
            // Recurses once for each remaining item.
            cacheImage(imageWidth);
        }
    }

    private WikiUnit parseImageInfo(WikiUnit item, String data) {
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                // The pages object is keyed by page id. The first page that has a thumbnail is
                // used and any others are ignored.
                JSONObject jsonObject = json.getJSONObject("query").getJSONObject("pages");
                JSONObject jsonItem = null;
                Iterator<String> pageIterator = jsonObject.keys();
                while(pageIterator.hasNext()){
                    String key = pageIterator.next();
                    if(jsonObject.get(key) instanceof JSONObject){
                        if(!((JSONObject) jsonObject.get(key)).isNull("thumbnail")){
                            jsonItem = ((JSONObject) jsonObject.get(key)).getJSONObject("thumbnail");
                            break;
                        }
                    }
                }

                // When no page has a thumbnail, the item is returned unchanged and keeps its
                // earlier status.
                if(jsonItem != null) {
                    // A thumbnail without a source key throws JSONException before anything is set
                    // on the item.
                    item.setIcon(jsonItem.getString("source"));
                    item.setThumbnail(jsonItem.getString("source"));

                    // Creates the image info on demand so that the optional width, height and page
                    // image name can be stored.
                    if(item.getImageInfo() == null){
                        item.setImageInfo(new ImageInfo());
                    }

                    if(!jsonItem.isNull("width")) {
                        item.getImageInfo().setWidth(jsonItem.getInt("width"));
                    }
                    if(!jsonItem.isNull("height")) {
                        item.getImageInfo().setHeight(jsonItem.getInt("height"));
                    }
                    if(!jsonItem.isNull("pageimage")) {
                        item.getImageInfo().setName(jsonItem.getString("pageimage"));
                    }

                    if(item.getIcon() != null){
                        item.setLoadingStatus(3);
                    } else {
                        item.setLoadingStatus(-1);
                    }
                }
            } catch (JSONException e) {
                Timber.e("Json parsing failure!");
            }
        } else {
            Timber.e("Date is Null!");
        }
        return item;
    }

    /**
     * Unlike ImageCachingService, this always broadcasts, with no notify flag.
     */
    private void sendCacheMessage(WikiUnit item){
        Bundle messageBundle = new Bundle();
        messageBundle.putInt("caching_status", item.getLoadingStatus());
        messageBundle.putSerializable("caching_item", item);
        BroadcastNotifier.notifyAction(this, broadcastPath, messageBundle);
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
