/*
 * Fetches one page of image info for the files used on a wiki article on an AsyncTask worker
 * thread, and hands a filtered list to a Callback. The handler subclass builds the query URL and
 * starts the task from its own constructor. doInBackground runs the HTTP call, pareImages turns
 * the JSON into Image objects and reports any continuation token through nextPage, and
 * onPostExecute delivers the list on the main thread. The Call is kept in a field so cancelRequest
 * can abort it.
 */
package com.brabevex.connectionlayer.task;

import android.os.AsyncTask;

import com.brabevex.connectionlayer.http.WOKHttpConnection;
import com.brabevex.connectionlayer.model.Image;
import com.brabevex.connectionlayer.model.ImageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class WikiPageImagesTask extends AsyncTask<String, Void, List<Image>> {

    /**
     * Assigned on the worker thread, so it stays null until the request is built; cancelRequest
     * checks for that before cancelling.
     */
    private Call call;

    /**
     * Private, so only classes nested in this one, such as the handler, can extend it.
     */
    private WikiPageImagesTask() {
    }

    /**
     * cancel(true) runs before onError, so the handler's onError sees isCancelled() as true and
     * does not forward to the callback.
     */
    public void cancelRequest(){
        if (call != null){
            call.cancel();
        }
        cancel(true);
        onError("Cancelled");
    }

    public abstract void onFinished(List<Image> images);

    public abstract void onError(String msg);

    @Override
    protected void onPostExecute(List<Image> images) {
        onFinished(images);
    }

    @Override
    protected List<Image> doInBackground(String... urls) {
        // Only the first argument is read; the handler passes exactly one URL.
        String url = urls[0];

        Timber.d(url);

        Response response = null;

        try {
            call = WOKHttpConnection.makeHttpRequest(url);

            response = call.execute();

            // A non-success code or any exception, including a JSON error from parsing, returns
            // null. That null reaches onFinished as the list instead of going to onError, and the
            // finally still closes the response.
            if(response.isSuccessful()){
                return pareImages(response.body().string());
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        finally {
            if (response != null) response.close();
        }
    }

    private List<Image> pareImages(String response) throws JSONException {


        List<Image> images = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(response);

        JSONObject query = jsonObject.getJSONObject("query");

        JSONObject pages = query.getJSONObject("pages");

        Image image;

        JSONObject pageObj;

        JSONObject img;

        Iterator<String> keys = pages.keys();

        while (keys.hasNext()) {

            String key = keys.next();

            pageObj = pages.getJSONObject(key);

            String title = pageObj.optString("title", null );

            // A page without an "imageinfo" entry, such as a missing file, is skipped.
            img = pageObj.optJSONArray("imageinfo") != null ? pageObj.getJSONArray("imageinfo").optJSONObject(0) : null;

            // Skip wiki logos and images that are too small
            if((img == null || (title.contains("File:Wiki") && title.contains("logo"))
                    || img.optInt("width",0) < 200 || img.optInt("size", 0)< 2000)){
                // Example: an image 150 pixels wide is skipped, and so is one 800 wide with a size
                // of 1500. A missing width or size counts as 0, so that entry is skipped too.
                continue;
            }

            image = new Image();

            image.setTitle(title);

            image.setImageinfo(new ImageInfo(img.optString("url", null)));

            images.add(image);
        }

        // This runs during parsing on the worker thread, so nextPage fires before onFinished
        // delivers this page's list.
        if( !jsonObject.isNull("continue")){
            JSONObject contObj =jsonObject.getJSONObject("continue");

            String gimcontinue = contObj.optString("gimcontinue");
            if(gimcontinue != null) nextPage(gimcontinue);
        }

        return images;
    }

    protected void nextPage(String token){
    }

    public static class WikiPageImagesTaskHandler extends WikiPageImagesTask {

        private final Callback callback;

        /**
         * Construction starts the request at once; a non-null token selects the URL that carries
         * gimcontinue.
         */
        public WikiPageImagesTaskHandler(Callback callback, String lang, String topic, String nextPageToken) {
            super();
            this.callback = callback;
            execute(nextPageToken == null ?
                    generateURL(lang, topic) : generateURL(lang, topic, nextPageToken));
        }

        @Override
        public void onFinished(List<Image> images) {
            callback.onSuccess(images);
        }

        @Override
        public void onError(String msg) {
            if(!isCancelled()) callback.onError();
        }

        @Override
        protected void nextPage(String token) {
            callback.nextPage(token);
        }

        private String generateURL(String lang, String topic){
            // A base taken from the system property must keep one %s for the language, because the
            // arguments fill the placeholders in order.
            return String.format(System.getProperty("quizking.wikipedia.url", "https://%s.wikipedia.org") + "/w/api.php?action=query&prop=imageinfo&iiprop=url|size&generator=images&titles=%s&format=json&redirects",
                    lang, topic);
        }

        private String generateURL(String lang, String topic, String nextPage){
            return String.format(System.getProperty("quizking.wikipedia.url", "https://%s.wikipedia.org") + "/w/api.php?action=query&prop=imageinfo&iiprop=url|size&generator=images&titles=%s&format=json&gimcontinue=%s&redirects",
                    lang, topic, nextPage);
        }

    }


    /**
     * onSuccess gets the filtered list, or null when the request or parsing failed; nextPage is
     * called from the worker thread before onSuccess.
     */
    public interface Callback {

        void onSuccess(List<Image> imageList);

        void nextPage(String nextPageToken);

        void onError();
    }

}
