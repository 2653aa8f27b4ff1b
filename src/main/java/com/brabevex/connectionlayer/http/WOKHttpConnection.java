/*
 * Builds OkHttp calls from an APIManager request description, using one OkHttpClient that is
 * created on first use and shared by every request. makeHttpRequest picks URL, body and headers by
 * HTTP method. POST, PUT and DELETE all go out as a POST body, and PUT and DELETE name themselves
 * in an X-HTTP-Method-Override header. Every other method becomes a URL with query parameters, or
 * the next-page URL when one is set. injectTokens adds the token headers in each branch. The
 * returned Call has not run yet; the caller executes or enqueues it.
 */
package com.brabevex.connectionlayer.http;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import timber.log.Timber;

public class WOKHttpConnection {

    /**
     * Content type for request bodies, used only when the APIManager carries a non-empty JSON
     * string.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static Call makeHttpRequest(APIManager apiManager) throws Exception {

        final OkHttpClient okHttpClient = getOkHttpClient();

        HTTPMethod method = apiManager.getMethod();

        String url = apiManager.getURL();

        if (apiManager.getUrlParam() != null && !apiManager.getUrlParam().isEmpty() ) {
            url = url + apiManager.getUrlParam();
        }

        // The next-page URL is logged for every method, but only the default branch sends the
        // request to it.
        if (apiManager.getNextPageUrl() != null) {
            Timber.d("[" + apiManager.getMethod().name() + "] " + apiManager.getNextPageUrl());
        }

        Request.Builder rqBuilder;

        switch (method) {

            case POST:
                rqBuilder = new Request.Builder().url(url);
                rqBuilder.post(getRequestBody(apiManager));
                injectTokens(apiManager, rqBuilder);
                break;

            case PUT:
                rqBuilder = new Request.Builder().url(url);
                // PUT is sent as a POST, and the header added below carries "PUT" as the intended
                // method.
                rqBuilder.post(getRequestBody(apiManager));
                injectTokens(apiManager, rqBuilder);
                rqBuilder.addHeader("X-HTTP-Method-Override", method.name());
                break;

            case DELETE:
                rqBuilder = new Request.Builder().url(url);
                // DELETE also sends a body, built the same way as for POST, so name-value pairs
                // travel as form fields and not in the URL.
                rqBuilder.post(getRequestBody(apiManager));
                injectTokens(apiManager, rqBuilder);
                rqBuilder.addHeader("X-HTTP-Method-Override", method.name());
                break;

            default:
                rqBuilder = new Request.Builder();
                // A set next-page URL replaces getUrl entirely, so urlParam and the name-value
                // pairs are not added to that request.
                if (apiManager.getNextPageUrl() != null) {
                    rqBuilder.url(apiManager.getNextPageUrl());
                } else {
                    rqBuilder.url(getUrl(apiManager));
                }
                injectTokens(apiManager, rqBuilder);
                break;
        }

        return okHttpClient.newCall(rqBuilder.build());
    }

    /**
     * Each header is added only when its value is non-null; addHeader appends and does not
     * replace, so a header set elsewhere on the builder would be sent twice.
     */
    private static void injectTokens(APIManager apiManager, Request.Builder rqBuilder) {
        if (apiManager.getToken() != null) {
            rqBuilder.addHeader("token", apiManager.getToken());
        }

        if (apiManager.getSubmissionToken() != null) {
            rqBuilder.addHeader("submissiontoken", apiManager.getSubmissionToken());
        }
    }

    /**
     * Plain GET of a complete URL on the shared client, without token headers.
     */
    public static Call makeHttpRequest(String url) throws IOException {
        final OkHttpClient okHttpClient = getOkHttpClient();
        Request request = new Request.Builder().url(url).build();
        return okHttpClient.newCall(request);
    }

    /**
     * Connect timeout is 15 seconds and read and write timeouts are 30 seconds; the TLS socket
     * factory is set before build so the shared client carries it.
     */
    private static OkHttpClient createHttpclient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        setSocketFactory(builder);

        return builder.build();
    }

    /**
     * The holder's static initializer runs once, on the first call, so createHttpclient builds a
     * single client for all requests.
     */
    protected static OkHttpClient getOkHttpClient() {
        return OkHttpClientHolder.instance;
    }

    /**
     * A non-empty JSON string takes priority, and the name-value pairs are then ignored. With
     * neither JSON nor pairs, an empty form body is sent. Pairs go in through addEncoded, so keys
     * and values must already be percent-encoded.
     */
    protected static RequestBody getRequestBody(APIManager apiManager) {

        Timber.d("[" + apiManager.getMethod().name() + "] " + apiManager.getURL() + apiManager.getUrlParam());
        RequestBody requestBody;

        if (apiManager.getBodyJson() != null && !apiManager.getBodyJson().isEmpty()) {
            Timber.d(apiManager.getBodyJson());
            requestBody = RequestBody.create(JSON, apiManager.getBodyJson());
        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();

            if (apiManager.getNameValuePairs() != null && !apiManager.getNameValuePairs().isEmpty()) {
                StringBuilder parameterLog = new StringBuilder();
                Set<Map.Entry<String, String>> entrySet = apiManager.getNameValuePairs().entrySet();
                for (Map.Entry<String, String> Entry : entrySet) {
                    formBuilder.addEncoded(Entry.getKey(), Entry.getValue());
                    parameterLog.append(Entry.getKey()).append("=").append(Entry.getValue()).append("&");
                }
                // Drops the trailing "&", so "a=1&b=2&" is logged as "a=1&b=2"; this runs only
                // when the map is non-empty, so the builder is never empty here.
                parameterLog.deleteCharAt(parameterLog.length() - 1);
                Timber.d(parameterLog.toString());
            }

            requestBody = formBuilder.build();
        }

        return requestBody;
    }

    protected static String getUrl(APIManager apiManager) {

        String url = apiManager.getURL();

        if (apiManager.getUrlParam() != null && !apiManager.getUrlParam().isEmpty()) {
            url += apiManager.getUrlParam();
        }

        // HttpUrl.parse returns null for text it cannot parse as an http or https URL, and then
        // newBuilder throws NullPointerException.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

        if (apiManager.getNameValuePairs() != null && !apiManager.getNameValuePairs().isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = apiManager.getNameValuePairs().entrySet();
            for (Map.Entry<String, String> Entry : entrySet) {
                httpBuilder.addEncodedQueryParameter(Entry.getKey(), Entry.getValue());
            }
        }

        String finalUrl = httpBuilder.build().toString();
        Timber.d("[" + apiManager.getMethod().name() + "] " + finalUrl);

        return finalUrl;
    }

    /**
     * Certificate chains are checked by the first trust manager from the default factory, which is
     * initialised with the platform key store. If any step throws, the stack trace is printed and
     * the builder keeps OkHttp's default socket factory.
     */
    private static void setSocketFactory(OkHttpClient.Builder builder) {
        try {
            // Use the platform's default trust manager to validate certificate chains
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory, trustManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the lazily created shared client that getOkHttpClient returns.
     */
    private static class OkHttpClientHolder {
        private static final OkHttpClient instance = createHttpclient();
    }
}
