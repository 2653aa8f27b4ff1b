/*
 * Supplies the list of languages, or a single language by id or abbreviation, to callbacks. It
 * reads first from a JSON response archived under "wok_languages" and fetches from the LANGUAGE
 * endpoint only when the archive yields nothing usable. initLanguages puts each callback in a
 * shared static queue and starts a request only when none is pending, so concurrent lookups share
 * one request whose outcome drains the whole queue. A successful fetch rewrites the archive; when
 * a fetch fails or has no match, the lookups fall back to the built-in WOKLanguages values.
 * onDestroy cancels a pending request and drops queued callbacks.
 */
package com.brabevex.corelibrary.controller;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.core.UserPrivilege;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.model.Language;
import com.brabevex.connectionlayer.model.More;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.connectionlayer.util.WOKUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import timber.log.Timber;

public class LanguageManager {

    /**
     * Pending or last language request. It is null before the first fetch and after onDestroy, and
     * any status other than FINISHED means a request is still running.
     */
    private static WOKAsyncTask.WOKAsyncTaskHandler<Void, Void> languagesTask;
    /**
     * Callbacks waiting for the current request. Every outcome path of the request polls this
     * queue until it is empty, so each queued callback is answered once per fetch.
     */
    private static final Queue<SimpleTaskCallback<List<Language>>> callbackQueue = new ArrayDeque<>();

    /**
     * Because the queue is cleared here, callbacks added before teardown are never invoked.
     */
    public static void onDestroy() {
        if (languagesTask != null) {
            if (languagesTask.getStatus() != AsyncTask.Status.FINISHED)
                languagesTask.cancelRequest();
            languagesTask = null;
        }
        callbackQueue.clear();
    }

    private static void addCallback(SimpleTaskCallback<List<Language>> callback) {
        callbackQueue.add(callback);
    }

    public static void initLanguages(final CoreInterface coreInterface, final SimpleTaskCallback<List<Language>>
            callback) {
        WOKerInterface woKer = coreInterface.getLoggedInWOKer();
        // A missing logged-in user, token or privilege ends the call at once with an error, and
        // the callback is not queued.
        if (woKer == null || woKer.getToken() == null || woKer.getPrivilege() == UserPrivilege.NONE) {
            if (callback != null)
                callback.onError("Token not valid");
            return;
        }
        if (callback != null) {
            addCallback(callback);
        }
        // A running request is left alone, and the callback queued above is answered by that
        // request's result. Two lookups in quick succession therefore cause one network call and
        // receive the same list.
        if (languagesTask == null || languagesTask.getStatus() == AsyncTask.Status.FINISHED) {
            APIManager apiManger = APIManager.build(CommonAPI.LANGUAGE, APIVersion.API_2_7);
            apiManger.setToken(coreInterface.getWOKerToken());
            languagesTask = new WOKAsyncTask.WOKAsyncTaskHandler<>(coreInterface, apiManger,
                    new SimpleRequestResult<Void, Void>() {
                        @Override
                        public boolean onResult(String result) {
                            try {
                                BaseHttpResponse<List<Language>, More> response = new Gson()
                                        .fromJson(result, new TypeToken<BaseHttpResponse<List<Language>, More>>() {
                                        }.getType());
                                if (response.isDoneData()) {
                                    // Only a response that reports done data is archived, as the
                                    // raw JSON string that getLanguages(CoreInterface) parses
                                    // later.
                                    WOKUtils.archiveItem(coreInterface.getContext(), "wok_languages", result);
                                    Timber.d("Languages Saved!");
                                    while (!callbackQueue.isEmpty())
                                        callbackQueue.poll().onSuccess(response.getData());
                                } else {
                                    // Responses without done data and exceptions while parsing
                                    // both drain the queue with an error message. The handler
                                    // returns true in every case.
                                    while (!callbackQueue.isEmpty())
                                        callbackQueue.poll().onError("Error msg:" + response.getHead().getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                while (!callbackQueue.isEmpty())
                                    callbackQueue.poll().onError("Exception:" + e.getMessage());
                            }
                            return true;
                        }

                        @Override
                        public void onError(String errorMsg) {
                            while (!callbackQueue.isEmpty())
                                callbackQueue.poll().onError("Error msg:" + errorMsg);
                        }
                    });
        }
    }

    public static void getLanguages(CoreInterface coreInterface, final SimpleTaskCallback<List<Language>> callback) {
        getLanguages(coreInterface, false, callback);
    }

    public static void getLanguages(final CoreInterface coreInterface, final boolean onlyActive, final SimpleTaskCallback<List<Language>>
            callBack) {
        if (!getLanguages(onlyActive, callBack, getLanguages(coreInterface))) {

            // Both outcomes become success for callBack: a fetched list is sorted and delivered,
            // and an error delivers the built-in list, so this method never passes onError to
            // callBack.
            initLanguages(coreInterface, new SimpleTaskCallback<List<Language>>() {
                @Override
                public void onSuccess(List<Language> data) {
                    // Only a null fetched list reaches the default list here.
                    if (!getLanguages(onlyActive, callBack, data))
                        callBack.onSuccess(getDefaultLanguages(onlyActive));
                }

                @Override
                public void onError(String error) {
                    //fetch the default one
                    callBack.onSuccess(getDefaultLanguages(onlyActive));
                }
            });
        }
    }

    public static void getLanguages(final CoreInterface coreInterface, final int lngId, final SimpleTaskCallback<Language>
            callBack) {
        // The archived list is searched by id first, and only a miss triggers a fetch. If the
        // fetched list also lacks the id, the matching WOKLanguages value is returned, or EN.
        if (!getLanguage(lngId, callBack, getLanguages(coreInterface))) {

            initLanguages(coreInterface, new SimpleTaskCallback<List<Language>>() {
                @Override
                public void onSuccess(List<Language> data) {
                    if (!getLanguage(lngId, callBack, data))
                        callBack.onSuccess(getWokLanguage(lngId));
                }

                // On error the fallback is posted to the UI thread, and only when the context is
                // an Activity. With any other context callBack is not invoked.
                @Override
                public void onError(String error) {
                    //fetch the default one
                    if (coreInterface.getContext() instanceof Activity) {
                        ((Activity) coreInterface.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(getWokLanguage(lngId));
                            }
                        });
                    }
                }
            });
        }
    }

    public static void getLanguages(CoreInterface coreInterface, final String abbreviation, final SimpleTaskCallback<Language>
            callBack) {
        // Archived entries are matched with case-sensitive equals, while the fallback ignores
        // case. A query that differs only in case from an archived entry misses the archive but
        // can still match a WOKLanguages value.
        if (!getLanguage(abbreviation, callBack, getLanguages(coreInterface))) {
            initLanguages(coreInterface, new SimpleTaskCallback<List<Language>>() {
                @Override
                public void onSuccess(List<Language> data) {
                    if (!getLanguage(abbreviation, callBack, data))
                        callBack.onSuccess(getWokLanguage(abbreviation));
                }

                @Override
                public void onError(String error) {
                    //fetch the default one
                    callBack.onSuccess(getWokLanguage(abbreviation));
                }
            });
        }
    }

    /**
     * Returns true once callBack has received the sorted list. It returns false only for a null
     * list, which leaves the caller to fetch or fall back.
     */
    private static boolean getLanguages(boolean showActiveOnly, SimpleTaskCallback<List<Language>> callBack, List<Language>
            languages) {
        if (languages != null) {
            callBack.onSuccess(getSortedLanguages(languages, showActiveOnly));
            return true;
        }
        return false;
    }

    /**
     * Delivers the first entry with the given id and returns true. A null list or no match returns
     * false without touching callBack.
     */
    private static boolean getLanguage(int langId, SimpleTaskCallback<Language> callBack, List<Language>
            languages) {
        if (languages != null) {
            for (Language lng : languages) {
                if (lng.getId() == langId) {
                    callBack.onSuccess(lng);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean getLanguage(String abbreviation, SimpleTaskCallback<Language> callBack, List<Language>
            languages) {
        if (languages != null) {
            for (Language language : languages) {
                if (language.getAbbreviation().equals(abbreviation)) {
                    callBack.onSuccess(language);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses the archived response. Any exception while reading or parsing yields null, which the
     * lookups treat as a reason to fetch from the server.
     */
    private static List<Language> getLanguages(CoreInterface coreInterface) {
        try {
            BaseHttpResponse<List<Language>, More> response = new Gson()
                    .fromJson(WOKUtils.getArchivedString(coreInterface.getContext(), "wok_languages"),
                            new TypeToken<BaseHttpResponse<List<Language>, More>>() {
                            }.getType());
            return response.getData();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Searches the WOKLanguages values ignoring case. A null or unknown abbreviation yields a
     * Language built from EN, so the result is never null.
     */
    private static Language getWokLanguage(String abbreviation) {
        if (abbreviation != null) {
            for (WOKLanguages wokLng : WOKLanguages.values()) {
                if (wokLng.getAbbreviation().equalsIgnoreCase(abbreviation)) {
                    return new Language(wokLng);
                }
            }
        }
        return new Language(WOKLanguages.EN);
    }

    /**
     * Same lookup by id: null, or an id that no WOKLanguages value carries, also yields EN.
     */
    public static Language getWokLanguage(Integer lngId) {
        if (lngId != null) {
            for (WOKLanguages wokLng : WOKLanguages.values()) {
                if (wokLng.getId() == lngId) {
                    return new Language(wokLng);
                }
            }
        }
        return new Language(WOKLanguages.EN);
    }

    /**
     * Creates the sorted list of the built-in languages.
     */
    public static List<Language> getDefaultLanguages(boolean activeOnly) {
        // Every WOKLanguages value is wrapped and passed through getSortedLanguages, so activeOnly
        // drops inactive entries here too.
        List<Language> defaultLanguages = new ArrayList<>();
        for (WOKLanguages mLng : WOKLanguages.values()) {
            defaultLanguages.add(new Language(mLng));
        }
        return getSortedLanguages(defaultLanguages, activeOnly);
    }

    /**
     * Splits languages on getActive() == 1 and sorts each group by Language's natural ordering. It
     * then returns only the active group, or joins both groups around an item built with new
     * Language(true). Example: active a1, a2 and inactive i1 give sorted [a1, a2] for activeOnly,
     * and otherwise a1, a2, the Language(true) item, then i1.
     */
    private static List<Language> getSortedLanguages(List<Language> allLanguages, boolean activeOnly) {
        List<Language> availableListTmp = new ArrayList<>();
        List<Language> unavailableListTmp = new ArrayList<>();
        List<Language> finalLngList = new ArrayList<>();

        for (Language lng : allLanguages) {
            // Any value other than 1 counts as inactive.
            if (lng.getActive() == 1)
                availableListTmp.add(lng);
            else
                unavailableListTmp.add(lng);
        }
        Collections.sort(availableListTmp);
        Collections.sort(unavailableListTmp);
        if (activeOnly)
            return availableListTmp;
        else {
            finalLngList.addAll(availableListTmp);
            // The item is inserted even when a group is empty, so a full result always has at
            // least one element.
            finalLngList.add(new Language(true));
            finalLngList.addAll(unavailableListTmp);
            return finalLngList;
        }
    }
}
