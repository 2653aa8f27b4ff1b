/*
 * Runs a Wikipedia prefix search off the main thread and passes the matching page titles and
 * thumbnail URLs to a callback. The handler builds the API URL from language, query and page
 * number, then starts the task in its constructor. doInBackground fetches the JSON over OkHttp,
 * and parseWikipediaSearchItems turns each entry of query.pages into a WikipediaSearchItem.
 * onPostExecute sends a list to onFinished and a null result to onError, and the handler relays
 * both to its SimpleTaskCallback.
 */
package com.brabevex.connectionlayer.task;

import android.os.AsyncTask;

import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.WOKHttpConnection;
import com.brabevex.connectionlayer.model.WikipediaSearchItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class SearchWikipediaAsyncTask extends AsyncTask<String, Void, List<WikipediaSearchItem>> {

    private final String ROOT = "SearchSuggestion",
            SECTION = "Section",
            ITEM = "Item",
            NAME = "Text",
            IMAGE = "Image";
    
    private static final String SOURCE = "source";
    
    private static final String NAMESPACE = null;

    private Call call;
    
    /**
     * Private, so only nested classes such as WikiSearchTaskHandler can extend this task.
     */
    private SearchWikipediaAsyncTask() {
    }

    
    @Override
    protected void onPostExecute(List<WikipediaSearchItem> results) {
        // An empty list is a valid result and reaches onFinished; only null, from a failed request
        // or a parse exception, is treated as an error.
        if (results != null) {
            onFinished(results);
        } else {
            onError("Search Wiki failed:");
        }
    }

    @Override
    protected List<WikipediaSearchItem> doInBackground(String... params) {
        String url = params[0];
        Response response = null;
        Timber.d(url);
        try {
            // Kept in the field so cancelRequest can abort the HTTP call while it runs.
            call = WOKHttpConnection.makeHttpRequest(url);

            response = call.execute();
            if (response.isSuccessful()) {
                return parseWikipediaSearchItems(response.body().string());
            }
        } catch (Exception e) {
            // Any exception, including a JSONException thrown while parsing, ends as null and so
            // as onError.
            return null;
        }finally {
            // Closing in finally releases the response whether parsing succeeded, threw, or the
            // status was not successful.
            if (response != null) {
                response.close();
            }
        }
        // A non-successful HTTP status also yields null.
        return null;
    }

    @Override
    protected void onCancelled(List<WikipediaSearchItem> wikiSearchResult) {
        // A cancelled task still goes through onPostExecute: a non-null list reaches onFinished,
        // while null reaches onError, which the handler ignores once cancelled.
        onPostExecute(wikiSearchResult);
    }

    public void cancelRequest() {
        if (call != null) {
            // Cancelling the OkHttp call makes a blocked execute throw, which doInBackground turns
            // into null; cancel(true) then marks the task so onCancelled runs instead of
            // onPostExecute.
            call.cancel();
        }
        cancel(true);
        Timber.d("On Cancel call: %s", String.valueOf(call != null));
    }

    abstract public void onFinished(List<WikipediaSearchItem> items);

    abstract public void onError(String message);

    private List<WikipediaSearchItem> parseWikipediaSearchItems(String response) throws JSONException {
        List<WikipediaSearchItem> searchItems = new ArrayList<>();
        JSONObject rootObject = new JSONObject(response);

        // A reply without query, or without query.pages, gives an empty list rather than an error.
        if (rootObject.isNull("query")) {
            return searchItems;
        }
        else if (rootObject.getJSONObject("query").isNull("pages")) {
            return searchItems;
        } else {

            JSONObject queryObject = rootObject.getJSONObject("query");
            JSONObject pageObject = queryObject.getJSONObject("pages");
            // Each key of pages leads to one result object; a result missing title throws
            // JSONException, which fails the whole search.
            Iterator<String> keys = pageObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject rsObject = pageObject.getJSONObject(key);

                WikipediaSearchItem item = new WikipediaSearchItem();
                item.setName(rsObject.getString("title"));
                if (!rsObject.isNull("thumbnail")) {
                    // setIcon is not called when there is no thumbnail, and receives null when the
                    // thumbnail has no source.
                    item.setIcon(rsObject.getJSONObject("thumbnail").optString(SOURCE, null));
                }
                searchItems.add(item);
            }
        }
        return searchItems;
    }

    public static class WikiSearchTaskHandler extends SearchWikipediaAsyncTask {

        private final SimpleTaskCallback<List<WikipediaSearchItem>> callback;

        public WikiSearchTaskHandler(SimpleTaskCallback<List<WikipediaSearchItem>> callback, String lang, String query, int page) {

            this.callback = callback;
            // The callback is assigned before execute so it is in place when the result is
            // delivered.
            execute(formatWikipediaSearchUrl(lang, query, page));
        }

        /**
         * On task finished
         *
         * @param wikiSearchResult retrieve wikipedia search result
         */
        @Override
        public void onFinished(List<WikipediaSearchItem> wikiSearchResult) {
            callback.onSuccess(wikiSearchResult);
        }

        /**
         * @param message error message
         */
        @Override
        public void onError(String message) {
            // Errors after cancellation are dropped, but onFinished still forwards a list
            // delivered through onCancelled.
            if (!isCancelled()) {
                callback.onError(message);
            }
        }

        private String formatWikipediaSearchUrl(String lang, String query, int pageNumber) {
            // Ten results per page, matching gpslimit
            int pageOffset = 10 * pageNumber;
            final String url = System.getProperty("quizking.wikipedia.url", "https://%s.wikipedia.org") + "/w/api.php?action=query&generator=prefixsearch&gpssearch=%s&gpslimit=10&prop=pageimages&redirects=&gpsoffset=%s&format=json";
            return String.format(url ,
                    lang,
                    query, pageOffset);
        }
    }

}
