/*
 * Declares what the connection layer asks of its host: the logged-in user and token, an Android
 * Context, an isFinishing check, a user transaction hook, and callbacks for failures, server
 * messages, authentication errors, timeouts, token updates, permission requests and analytics.
 * executeAPI takes a built APIManager plus a RequestResult and returns a WOKAsyncTask, linking
 * request building to result delivery.
 */
package com.brabevex.connectionlayer.core;

import android.content.Context;

import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.model.WOKerBase;
import com.brabevex.connectionlayer.model.WOKerCallback;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.task.WOKAsyncTask;

public interface CoreInterface {

    WOKerInterface getLoggedInWOKer();

    String getWOKerToken();

    boolean isFinishing();

    Context getContext();

    void executeWOKerTransaction(WOKerCallback callback);

    void updateToken(String token);

    WOKerBase getWOKerBaseCopy();

    String getScreenName();

    void onSomeThingGoesWrong();

    void onSomeThingGoesWrong(String message);

    void openWikiCommonLicense(String url);

    void onNoneRegisteredRequest();

    void onNotAllowedNWRequest(API api);

    void onShowServerMessage(String msg);

    void onAuthenticationError(String token);

    void onConnectionTimeOut();

    void onTokenUpdated(String token);

    <D, M> WOKAsyncTask executeAPI(APIManager manager, RequestResult<D, M> result);

    void showCentralProgress(boolean show);

    void requestPermission(String permission, String description, int requestCode);

    void onLogAnalyticsEvent(APIManager apiManager, BaseHttpResponse.Head head);
}
