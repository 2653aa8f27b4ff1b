// Stand-in for the Facebook SDK's com.facebook.GraphRequest: an HTTP GET of the path under the base
// URL of the system property facebook.graph.url (default https://graph.facebook.com), with the
// parameters and the access token as query parameters. Paging requests carry an absolute URL.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Unlike the SDK, executeAsync hands back nothing to cancel or wait on, and a failed request
 * reaches the callback only as a response whose JSON object is null, with the cause logged,
 * instead of a response carrying a request error.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    final AccessToken accessToken;
    final String path;
    Callback callback;
    private Bundle parameters = new Bundle();

    GraphRequest(AccessToken accessToken, String path, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The callback runs on the main thread.
     */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = new GraphResponse(GraphRequest.this, fetch());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onCompleted(response);
                    }
                });
            }
        });
    }

    /**
     * Null when the request fails.
     */
    private JSONObject fetch() {
        String url = path.startsWith("http") ? path
                : System.getProperty("facebook.graph.url", "https://graph.facebook.com") + "/" + path;
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (String key : parameters.keySet())
            builder.setQueryParameter(key, String.valueOf(parameters.get(key)));
        if (accessToken != null)
            builder.setQueryParameter("access_token", accessToken.getToken());
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(builder.build()).build()).execute()) {
            return response.isSuccessful() ? new JSONObject(response.body().string()) : null;
        } catch (Exception e) {
            Timber.e(e, "Graph request %s failed", path);
            return null;
        }
    }
}
