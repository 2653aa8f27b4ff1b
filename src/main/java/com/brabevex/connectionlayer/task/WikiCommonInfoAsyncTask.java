/*
 * Looks up one file's size and extended metadata through the MediaWiki API off the main thread.
 * The handler's constructor stores its SimpleTaskCallback and starts the task with the language
 * and file name. doInBackground builds the query URL, fetches it over OkHttp and passes the body
 * to parseResponse. parseResponse fills an ImageInfo and records a message in the error field when
 * the body is missing or malformed. onPostExecute then picks onError or onFinished based on that
 * field.
 */
package com.brabevex.connectionlayer.task;

import android.os.AsyncTask;

import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.WOKHttpConnection;
import com.brabevex.connectionlayer.model.ImageInfo;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Fetches image metadata. Fields missing from the reply keep the defaults of a new ImageInfo; a
 * failed request or an unparsable reply is reported through onError instead of onFinished.
 */
public abstract class WikiCommonInfoAsyncTask extends AsyncTask<String, Void, ImageInfo> {

    /**
     * Set in doInBackground so cancelRequest can abort the HTTP request.
     */
    private Call call;
    /**
     * Written on the background thread by parseResponse and read by onPostExecute; a non-null
     * value turns the result into an error.
     */
    private String error;

    /**
     * Private, so only nested classes can extend the task.
     */
    private WikiCommonInfoAsyncTask() {

    }

    /**
     * On task finished
     *
     * @param imageInfo retrieved image info
     */
    protected abstract void onFinished(ImageInfo imageInfo);

    /**
     * @param message error message
     */

    public abstract  void onError(String message);

    @Override
    protected ImageInfo doInBackground(String... params) {
        // params[0] is the language and params[1] the file name, matching the order the handler
        // passes to execute.
        String fileName = params[1];
        String lang = params[0];
        Timber.d(fileName);
        // Example: fileName Sunset.jpg gives titles=File:Sunset.jpg. The quizking.mediawiki.url
        // system property, when set, replaces the base address.
        String url = String.format(System.getProperty("quizking.mediawiki.url", "https://www.mediawiki.org") + "/w/api.php?action=query&titles=File:%s&prop=imageinfo&format=json&iiprop=extmetadata|size", fileName);
        Timber.d(url);
        Response response = null;
        String responseString = null;
        try {
            call = WOKHttpConnection.makeHttpRequest(url);

            response = call.execute();
            // A non-successful status or any exception leaves responseString null, which
            // parseResponse reports through the error field instead of throwing.
            if (response.isSuccessful()) {
                responseString = response.body().string();
            }
        } catch (Exception e) {
        } finally {
            // Closed in finally so the response is released on every path.
            if (response != null) {
                response.close();
            }
        }
        return parseResponse(responseString);
    }

    private ImageInfo parseResponse(String response) {
        // Returned even when parsing fails; onPostExecute then ignores it because the error field
        // is set.
        ImageInfo imageInfo = new ImageInfo();
        if (response != null) {
            Timber.d(response);
            try {
                JSONObject rootObject = new JSONObject(response);
                // Only the page keyed -1 is read, and only its first imageinfo entry; if any step
                // of this path is absent, a JSONException sends control to the catch.
                JSONArray pageArray = rootObject.getJSONObject("query")
                        .getJSONObject("pages")
                        .getJSONObject("-1").getJSONArray("imageinfo");
                JSONObject infoObject = pageArray.getJSONObject(0);

                if (!infoObject.isNull("width")) {
                    // getInt throws JSONException on a non-numeric value, which fails the whole
                    // parse.
                    imageInfo.setWidth(infoObject.getInt("width"));
                }
                if (!infoObject.isNull("height")) {
                    imageInfo.setHeight(infoObject.getInt("height"));
                }
                if (!infoObject.isNull("extmetadata")) {
                    JSONObject metaObject = infoObject.getJSONObject("extmetadata");
                    // Each metadata entry is an object whose value member holds the text. An entry
                    // or value that is absent or JSON null is skipped, while an entry that is not
                    // an object throws.
                    if (!metaObject.isNull("Artist")) {
                        if (!metaObject.getJSONObject("Artist").isNull("value")) {
                            imageInfo.setSource(metaObject.getJSONObject("Artist").getString("value"));
                        }
                    }
                    if (!metaObject.isNull("Credit")) {
                        if (!metaObject.getJSONObject("Credit").isNull("value")) {
                            imageInfo.setCredit(metaObject.getJSONObject("Credit").getString("value"));
                        }
                    }
                    if (!metaObject.isNull("UsageTerms")) {
                        if (!metaObject.getJSONObject("UsageTerms").isNull("value")) {
                            imageInfo.setLicense(metaObject.getJSONObject("UsageTerms").getString("value"));
                        }
                    }
                    if (!metaObject.isNull("LicenseUrl")) {
                        if (!metaObject.getJSONObject("LicenseUrl").isNull("value")) {
                            imageInfo.setLicenseUrl(metaObject.getJSONObject("LicenseUrl").getString("value"));
                        }
                    }
                    if (!metaObject.isNull("ObjectName")) {
                        if (!metaObject.getJSONObject("ObjectName").isNull("value")) {
                            imageInfo.setName(metaObject.getJSONObject("ObjectName").getString("value"));
                        }
                    }

                    if (!metaObject.isNull("DateTime")) {
                        if (!metaObject.getJSONObject("DateTime").isNull("value")) {
                            imageInfo.setUploadDate(metaObject.getJSONObject("DateTime").getString("value"));
                        }
                    }
                }
            } catch (JSONException e) {
                // parseResponse runs inside doInBackground, so the error is kept and reported on
                // the main thread in place of onFinished.
                error = "Json parsing failure!";
            }
        } else {
            error = "Date is Null!";
        }

        return imageInfo;

    }
    @Override
    protected void onCancelled(ImageInfo imageInfo) {
        // A cancelled task still delivers a parsed ImageInfo through onFinished; its error goes
        // to onError, which the handler drops once cancelled.
        onPostExecute(imageInfo);
    }

    public void cancelRequest() {
        if (call != null) {
            // Cancelling the OkHttp call makes a blocked execute fail, so doInBackground returns
            // soon and onCancelled follows.
            call.cancel();
        }
        cancel(true);
        // This runs right after cancel(true), so in the handler isCancelled is already true and
        // this message never reaches the callback.
        onError("Cancelled");
        Timber.d("On Cancel call: %s", String.valueOf(call != null));
    }


    @Override
    protected void onPostExecute(ImageInfo imageInfo) {
        // The error check comes first, so an ImageInfo partly filled before a parse failure is
        // discarded.
        if (error != null) {
            onError(error);
        } else {
            onFinished(imageInfo);
        }
    }

    public static class WikiCommonInfoTaskHandler extends WikiCommonInfoAsyncTask {

        private final SimpleTaskCallback<ImageInfo> callback;

        public WikiCommonInfoTaskHandler(String lang, String fileName, SimpleTaskCallback<ImageInfo> callback) {

            // Assigned before execute so the callback is set before any result or error is
            // delivered.
            this.callback = callback;
            execute(lang, fileName);
        }

        /**
         * On task finished
         *
         * @param imageInfo retrieved image info
         */
        @Override
        public void onFinished(ImageInfo imageInfo) {
            callback.onSuccess(imageInfo);
        }

        /**
         * @param message error message
         */
        @Override
        public void onError(String message) {
            // Drops errors after cancellation, including the one cancelRequest raises itself.
            if (!isCancelled()) {
                callback.onError(message);
            }
        }
    }


}
