/*
 * Reports share and invite counts to the server without using the results. Each public method
 * builds an APIManager for its endpoint, sets a BaseHttpResponse<Void, Void> Gson type and hands
 * it to executeAPI, which only logs errors.
 */
package com.brabevex.corelibrary.controller;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.task.WOKAsyncTask;

import timber.log.Timber;

public class RPTManager {

    public static void updateShareCounter(CoreInterface coreInterface) {
        APIManager apiManager = APIManager.build(CommonAPI.RPT_SHARE, APIVersion.API_2_7);
        apiManager.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {
        }.getType());
        executeAPI(coreInterface, apiManager);

    }

    public static void updateInviteCounter(CoreInterface coreInterface) {
        updateInviteCounter(coreInterface, 1);
    }

    /**
     * invitedFriends is set as the URL parameter; the one-argument overload sends 1.
     */
    public static void updateInviteCounter(CoreInterface coreInterface, int invitedFriends) {
        APIManager apiManager = APIManager.build(CommonAPI.RPT_INVITE, APIVersion.API_2_7);
        URLUtil.setUrlParam(apiManager, invitedFriends);
        apiManager.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {
        }.getType());
        executeAPI(coreInterface, apiManager);
    }

    /**
     * The handler is created and not kept, so callers cannot cancel or await it. A result returns
     * true without being read, and an error is only written to the debug log.
     */
    private static void executeAPI(CoreInterface coreInterface, APIManager apiManager) {
        new WOKAsyncTask.WOKAsyncTaskHandler<>(coreInterface, apiManager,
                new SimpleRequestResult<Void, Void>() {
                    @Override
                    public boolean onResult(String response) {
                        return true;
                    }

                    @Override
                    public void onError(String error) {
                        Timber.d(error);
                    }
                });
    }
}
