/*
 * Static helpers that send Firebase Analytics events for shares, screen views and API calls, each
 * with the current app language attached. The API event copies the request description from an
 * APIManager and the response head into its parameters, and uses the API name as the event name.
 */
package com.brabevex.corelibrary.controller;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.util.LocaleHelper;
import com.brabevex.corelibrary.util.CoreUtil;

public class FireBaseAnalyticsManager {

    /**
     * Category values for logShareEvent's shareApp argument, sent as the item category.
     */
    public static final String CATEGORY_MAIL = "share_mail";
    public static final String CATEGORY_FB = "FB";
    public static final String CATEGORY_TWITTER = "twitter";
    public static final String CATEGORY_OTHERS = "other";

    public static void logShareEvent(Context context, String shareApp) {

        Bundle param = new Bundle();
        param.putString("app_language", LocaleHelper.getLanguage(context));
        param.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, shareApp);

        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, param);

    }

    public static void logScreenEvent(Context context, String activity){

        Bundle param = new Bundle();
        param.putString("app_language", LocaleHelper.getLanguage(context));
        param.putString("content", activity);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);

    }

    public static void logAPIEvent(Context context, APIManager apiManager, BaseHttpResponse.Head head) {
        // Starts from an empty Bundle. The other overload adds to a bundle given by the caller and
        // changes that bundle in place.
        logAPIEvent(context, new Bundle(), apiManager, head);
    }


    public static void logAPIEvent(Context context, Bundle param, APIManager apiManager, BaseHttpResponse.Head head) {

        param.putString("app_language", LocaleHelper.getLanguage(context));
        param.putString("api_version", apiManager.getApiVersion().toString());
        param.putString("api_method", apiManager.getMethod().toString());
        // Optional request parts are added only when present, so an absent part leaves no key
        // rather than a null value.
        if(apiManager.getUrlParam() != null)
            param.putString("url_path_param", apiManager.getUrlParam());

        if(apiManager.getBodyJson() != null)
            param.putString("body_json", apiManager.getBodyJson());


        // Request pairs are flattened into a Bundle and merged with putAll. A pair whose key
        // matches an earlier entry, such as app_language, replaces that entry.
        if (apiManager.getNameValuePairs() != null) {
            Bundle pairs = CoreUtil.getBundle(apiManager.getNameValuePairs());
            param.putAll(pairs);

        }

        if (apiManager.getNextPageUrl() != null)
            param.putString("url_next_page", apiManager.getNextPageUrl());

        param.putString("head_msg", head.getMessage());
        param.putBoolean("head_msg_print", head.isPrint());
        param.putBoolean("head_cached", head.isCached());
        param.putInt("head_status", head.getStatus());

        // Event names may not contain '/'
        FirebaseAnalytics.getInstance(context).logEvent(apiManager.getApiURL().getApiName().replaceAll("/", "_"), param);

    }


}
