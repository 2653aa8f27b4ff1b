package com.brabevex.connectionlayer.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.NamedItem;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.DimenType;
import com.brabevex.connectionlayer.util.LocaleHelper;
import com.brabevex.connectionlayer.util.WOKLanguages;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import timber.log.Timber;

public class CategoryManager {

    /**
     * Static state is shared by every caller, so all languages share one task slot.
     */
    private static WOKAsyncTask categoryTask;

    /**
     * Callbacks waiting for the single running request, drained in arrival order.
     */
    private static Queue<SimpleTaskCallback<String>> callbackQueue = new ArrayDeque<>();

    /**
     * method to fetch categories and produce list of objects of type the user specifies
     *
     * @param context  the core interface helps to give access to context and shared controller
     * @param callback the callback to retrun result
     * @param <T>      the generic to identfy the result list
     */
    public static <T extends NamedItem> void getCategories(CoreInterface context, int language, SimpleTaskCallback<List<T>> callback) {
        // The default response type parses the data into Category objects.
        Type type = new TypeToken<BaseHttpResponse<List<Category>, Void>>() {
        }.getType();
        getCategories(context, language, callback, type);
    }

    /**
     * method to fetch categories and produce list of objects of type the user specifies
     *
     * @param context  the core interface helps to give access to context and shared controller
     * @param callback the callback to retrun result
     * @param type     response param type so different responsed of the same object type 1 box etc.
     * @param <T>      the generic to identfy the result list
     */
    public static <T extends NamedItem> void getCategories(CoreInterface context, int language, SimpleTaskCallback<List<T>> callback, Type type) {
        getCategories(true, context, language, callback, type);
    }

    /**
     * method to fetch categories and produce list of objects of type the user specifies
     * using the last language choosed
     *
     * @param context  the core interface helps to give access to context and shared controller
     * @param callback the callback to retrun result
     * @param type     response param type so different responsed of the same object type 1 box etc.
     * @param <T>      the generic to identfy the result list
     */
    public static <T extends NamedItem> void getCategories(CoreInterface context, SimpleTaskCallback<List<T>> callback, Type type) {
        // The language comes from the stored app locale, mapped to its numeric id.
        getCategories(true, context, WOKLanguages.getWokLanguage(LocaleHelper.getLanguage(context.getContext())).getId(), callback, type);
    }

    /**
     * method to fetch categories and produce list of objects of type the user specifies
     * using the last language choosed
     *
     * @param context  the core interface helps to give access to context and shared controller
     * @param callback the callback to retrun result
     * @param <T>      the generic to identfy the result list
     */
    public static <T extends NamedItem> void getCategories(CoreInterface context, SimpleTaskCallback<List<T>> callback) {
        Type type = new TypeToken<BaseHttpResponse<List<Category>, Void>>() {
        }.getType();
        getCategories(true, context, WOKLanguages.getWokLanguage(LocaleHelper.getLanguage(context.getContext())).getId(), callback, type);
    }

    /**
     * method to get only one category of the english list
     *
     * @param context  the core interface helps to give access to context and shared controller
     * @param callback the callback to retrun result
     * @param cid      the category id
     * @param <T>      the generic to identfy the result list
     */
    public static <T extends NamedItem> void getCategory(final CoreInterface context, final long cid, final SimpleTaskCallback<T> callback) {
        // Always searches the English list, whatever the current locale.
        getCategories(context, WOKLanguages.EN.getId(), new SimpleTaskCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> result) {
                // The callback is called only when a match is found. A null list or an unknown id
                // produces no call at all.
                if (result != null) {
                    for (T item : result) {
                        // Only the first item with a matching id is delivered.
                        if (item.getId() == cid) {
                            callback.onSuccess(item);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * private method to fetch categories and produce list of objects of type the user specifies
     *
     * @param canRetry if the get fail the manager will retry but with english language and this variable prevent a loop
     * @param context  the core interface helps to give access to context and shared controller
     * @param callback the callback to retrun result
     * @param type     response param type so different responsed of the same object type 1 box etc.
     * @param <T>      the generic to identfy the result list
     */
    private static <T extends NamedItem> void getCategories(final boolean canRetry, final CoreInterface context, final int language, final SimpleTaskCallback<List<T>> callback, final Type type) {


        final List<T> sharedArrayCategories = getCategories(context, language, type);
        // A cached list that is missing, unparsable or empty is treated as a miss. Any non-empty
        // cached list is returned without a network call.
        if (sharedArrayCategories == null || sharedArrayCategories.isEmpty()) {
            callback.onTaskStarted();
            updateCategories(context, language, new SimpleTaskCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    List<T> value = getCategories(result, type);
                    if (value != null) {
                        callback.onSuccess(value);
                    } else {
                        // canRetry is true only on the first attempt. A failed parse falls back
                        // once to English, and a second failure reports "Can't load" instead of
                        // looping.
                        if (canRetry)
                            getCategories(false, context, WOKLanguages.EN.getId(), callback, type);
                        else
                            callback.onError("Can't load");
                    }
                }

                @Override
                public void onError(String error) {
                    callback.onError(error);
                }
            });

        } else {
            callback.onSuccess(sharedArrayCategories);
        }
    }

    /**
     * private method to fetch categories and save them as String
     *
     * @param context  the core interface helps to give access to context and shared controller
     * @param language the language
     * @param callback the callback to retrun string result
     */
    private static void updateCategories(final CoreInterface context, final int language,  final SimpleTaskCallback<String> callback) {
        if (callback != null) {
            callbackQueue.add(callback);
        }
        // Only one category request runs at a time. While one is pending, later callers are only
        // queued and receive that running request's result, whatever language they asked for.
        if (categoryTask == null || categoryTask.getStatus() == AsyncTask.Status.FINISHED) {
            APIManager apiManager = APIManager.build(CommonAPI.CATEGORIES);
            // Language 0 is requested as English, but the result is still saved under the key for
            // 0, e.g. "Shared_key_0".
            URLUtil.setUrlParam(apiManager, language == 0 ? WOKLanguages.EN.getId() : language, DimenType.getCategorySize(context.getContext()));
            categoryTask = new WOKAsyncTask.WOKAsyncTaskHandler(context, apiManager, new SimpleRequestResult<Void, Void>() {

                @Override
                public boolean onResult(String result) {
                    // A null result is never cached, so the next call with an empty cache fetches
                    // again.
                    if (result != null) {
                        String key = getSharedKey( language);
                        saveSharedData(context.getContext(), key, result);
                    }
                    // Clearing the task first lets the next cache miss, such as the English retry
                    // made while draining, start a new request instead of queueing forever.
                    categoryTask = null;
                    // Drain every callback queued for this request, not just the one that started
                    // the task, so that no waiting caller is left without an answer. A null result
                    // is still delivered; parsing then yields null, which triggers the English
                    // retry, queued behind them for its own request.
                    for (int waiting = callbackQueue.size(); waiting > 0; waiting--) {
                        SimpleTaskCallback<String> callback = callbackQueue.poll();
                        callback.onSuccess(result);
                    }
                    return true;
                }

                @Override
                public void onError(String error) {
                    Timber.d(error);
                    categoryTask = null;
                    for (int waiting = callbackQueue.size(); waiting > 0; waiting--) {
                        SimpleTaskCallback<String> callback = callbackQueue.poll();
                        callback.onError(error);
                    }
                }

            });
        } else {
            Timber.d("Category synchronized call");
        }
    }

    /**
     * method to return the update key per language
     *
     * @param language      the language
     * @return the key
     */
    private static String getSharedKey(int language) {
        // Locale.ENGLISH keeps the digits ASCII on any device locale. For example, language 3
        // gives "Shared_key_3".
        return String.format(Locale.ENGLISH, "Shared_key_%1$d", language);
    }

    /**
     * private method to save the result into SharedPreference
     *
     * @param context the app context
     * @param key     the key used to save the data
     * @param data    the data to save
     */
    private static void saveSharedData(Context context, String key, String data) {
        // This file name must stay identical to the one in getSharedData, or saved categories are
        // never found.
        SharedPreferences.Editor editor = context.getSharedPreferences("Categories" + "_Lang_" + "data" + "_shared_pref", Context.MODE_PRIVATE).edit();
        editor.putString(key, data);
        editor.apply();
    }

    /**
     * private method to get the result from SharedPreference
     *
     * @param context the app context
     * @param key     the key used to save the data
     * @return the data result saved previously with specific key
     */
    private static String getSharedData(Context context, String key) {
        SharedPreferences sharedpReferences;
        sharedpReferences = context.getSharedPreferences("Categories" + "_Lang_" + "data" + "_shared_pref", Context.MODE_PRIVATE);
        return sharedpReferences.getString(key, null);
    }

    /**
     * private method to fetch shared categories and produce list of objects of type the user specifies
     *
     * @param context  the core interface helps to give access to context and shared controller
     * @param type     response param type so different responsed of the same object type 1 box etc.
     * @param <T>      the generic to identfy the result list
     * @param language the language
     * @return the list of categories fetched else null
     */
    private static <T extends NamedItem> List<T> getCategories(CoreInterface context, int language, Type type) {
        try {
            String key = getSharedKey(language);
            return getCategories(getSharedData(context.getContext(), key), type);

        } catch (Exception exc) {
            Timber.i("Get shared category error :" + exc.getMessage());
        }
        return null;
    }

    /**
     * private method to produce list of objects of type the user specifies from a string result
     *
     * @param stringArrayCategories the string result to be converted into categories objects
     * @param type                  response param type so different responsed of the same object type 1 box etc.
     * @param <T>                   the generic to identfy the result list
     * @return a list of the specified type of categories
     */
    private static <T extends NamedItem> List<T> getCategories(String stringArrayCategories, Type type) {
        List<T> sharedArrayCategories = null;
        try {

            // A null string, such as an absent cache entry, parses to null here. Malformed JSON
            // throws and is caught below, so both cases return null.
            BaseHttpResponse<List<T>, Void> baseHttpResponse = new Gson().fromJson(stringArrayCategories, type);
            // Null or empty data returns null rather than an empty list, so callers fall back to
            // the network or to English.
            if (baseHttpResponse != null && baseHttpResponse.getData() != null && !baseHttpResponse.getData().isEmpty()) {
                sharedArrayCategories = baseHttpResponse.getData();

                // Sorts the returned list in place by name. Entries with a null name compare as
                // equal to everything, so their position is left to the sort.
                Collections.sort(baseHttpResponse.getData(), new Comparator<T>() {
                    @Override
                    public int compare(T o1, T o2) {
                        if (o1.getName() != null && o2.getName() != null)
                            return o1.getName().compareTo(o2.getName());
                        else
                            return 0;
                    }
                });
            }

        } catch (Exception exc) {
            Timber.i("Parse category error :" + exc.getMessage());
        }
        return sharedArrayCategories;
    }

}
