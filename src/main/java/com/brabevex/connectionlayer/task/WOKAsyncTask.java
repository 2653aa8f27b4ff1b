package com.brabevex.connectionlayer.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.R;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.RequestResult;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.UserPrivilege;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.AuthAPI;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.http.WOKHttpConnection;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.util.WOKUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * This Class used to make AsyncTask API Call.
 * <p>
 * The request is described by an {@link APIManager}; its Gson type is used to parse the response.
 *
 * @param D Parsing json data class response.
 * @param M Parsing json more class response.
 */
public abstract class WOKAsyncTask<D, M> extends AsyncTask<APIManager, Void, String> implements RequestResult<D, M> {
    /**
     * These markers are returned from doInBackground in place of a body. onPostExecute compares
     * the result against them before treating it as JSON.
     */
    private static final String CONNECTION_TIME_OUT = "connection_time_out";
    private static final String SOMETHING_GOES_WRONG = "something_goes_wrong";
    private static final String REQUEST_TOKEN = "request_token";
    private final Type jsonParsingType;
    /**
     * Held weakly so a pending request does not keep the caller alive. Most uses check get() for
     * null first.
     */
    final WeakReference<CoreInterface> weakContext;
    private final String TASK_CANCELLED = "cancelled";
    private Call call;


    /**
     * The token is attached before execute so the background request carries it. The task runs as
     * soon as it is constructed.
     */
    private WOKAsyncTask(CoreInterface context, APIManager apiManager) {
        weakContext = new WeakReference<>(context);
        jsonParsingType = apiManager.getGsonType();
        setAPIManagerToken(apiManager);
        execute(apiManager);
    }


    @Override
    protected String doInBackground(APIManager... params) {
        APIManager apiManager = params[0];
        // Returned if anything fails before the body is read.
        String jsonString = SOMETHING_GOES_WRONG;
        try {
            call = WOKHttpConnection.makeHttpRequest(apiManager);

            Response response = call.execute();

            // The body is read and the status captured before close releases the response.
            jsonString = response.body().string();
            boolean isSuccess = response.isSuccessful();
            int code = response.code();
            response.close();
            logJSON(jsonString);


            // Cancellation is checked after reading, so a cancelled task reports "cancelled"
            // whatever the status was.
            if (isCancelled()) {
                return TASK_CANCELLED;
            }

            if (isSuccess) {
                return jsonString;
            } else if (code == 401 || code == 403) {
                return REQUEST_TOKEN;
            } else {
                return SOMETHING_GOES_WRONG;
            }

        } catch (IOException e) {
            Timber.e("%s%s", TASK_CANCELLED, e.getMessage());
            // Tells a cancelled call apart from a network failure. Every other IOException is
            // reported as a connection timeout.
            if (call != null && call.isCanceled()) {
                return TASK_CANCELLED;
            }
            return CONNECTION_TIME_OUT;
        } catch (Exception e) {
            Timber.e("%s", e.getMessage());
            return SOMETHING_GOES_WRONG;
        }
    }


    private void logJSON(String content) {
        Timber.tag("JSON_Response").d(content);
    }


    private void setAPIManagerToken(APIManager apiManager) {

        // Login, signup and token endpoints go out without a token. URLs are compared by identity
        // with the AuthAPI values.
        if (apiManager.getApiURL() == AuthAPI.USER_LOGIN
                || apiManager.getApiURL() == AuthAPI.USER_SIGNUP
                || apiManager.getApiURL() == AuthAPI.USER_SIGNUP_FB
                || apiManager.getApiURL() == AuthAPI.REQUEST_TOKEN
                || apiManager.getApiURL() == AuthAPI.REQUEST_TOKEN_FB) {
            apiManager.setToken(null);
        } else {
            // If the caller is gone, the token already on apiManager is left unchanged.
            if (weakContext.get() != null) {
                apiManager.setToken(weakContext.get().getWOKerToken());
            }
        }
    }

    private void updateRequestToken(String jsonString) {

       // Markers carry no JSON, so only a real body can update the token.
       if(jsonString.equals(TASK_CANCELLED)||
       jsonString.equals(CONNECTION_TIME_OUT)||
       jsonString.equals(SOMETHING_GOES_WRONG)){
        }else {
            try {
                CoreInterface context = weakContext.get();
                JSONObject object = new JSONObject(jsonString);

                if (!object.isNull("head")) {
                    if (!object.getJSONObject("head").isNull("token")) {
                        onTokenUpdated(object.getJSONObject("head").getString("token"));

                        if (!object.isNull("more")) {
                            // "more" is forwarded as raw JSON text, and only when head.token is
                            // also present.
                            context.onTokenUpdated(object.getJSONObject("more").toString());
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is used to update old token into request object
     * also this method will update request with new token
     * if request token already updated.
     * <p>
     * {@link #onTokenUpdated(String)}
     */
    protected void updateRequestToken(APIManager request, String jsonString) {
        // Used by the refresh flow to put the new token on the pending request so the retry sends
        // it. A reply without "head" throws here and is swallowed, leaving the old token on the
        // request.
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            JSONObject headerObject = rootObject.getJSONObject("head");
            if (!headerObject.isNull("token")) {
                String accessToken = headerObject.getString("token");
                onTokenUpdated(accessToken);
                request.setToken(accessToken);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call on token send with server response.
     *
     * @param token new updated token.
     */

    @Override
    public void onTokenUpdated(String token) {
        if (weakContext.get() != null) {
            weakContext.get().updateToken(token);
        }
    }

    /**
     * On Http call request cancelled.
     */
    @Override
    protected void onCancelled() {
        // Both cancel hooks report through onRequestCancelled, which ends in onError("cancelled").
        onRequestCancelled();
    }

    @Override
    protected void onCancelled(String jsonString) {
        onRequestCancelled();
    }


    /**
     * Report the cancelled request as an error.
     */
    @Override
    public boolean onRequestCancelled() {
        onError(TASK_CANCELLED);
        return true;
    }

    /**
     * Cancel the task and OKHttp request also.
     */
    public void cancelRequest() {
        // Cancelling the OkHttp call makes the blocking execute throw, so the worker stops waiting
        // on the network.
        if (call != null) {
            call.cancel();
        }
        cancel(true);
    }

    /**
     * call back on async task finished
     *
     * @param jsonString retrieve json string server response.
     */

    @Override
    protected void onPostExecute(String jsonString) {
        // Each marker goes to its own hook. Only a real body reaches onResult.
        if (jsonString == null) {
            onError("Json is Null");

        } else {
            if (jsonString.equals(TASK_CANCELLED)) {
                onRequestCancelled();
            } else if (jsonString.equals(SOMETHING_GOES_WRONG)) {
                CoreInterface context = weakContext.get();
                if (context != null) {
                    context.onSomeThingGoesWrong();
                }
                onError(SOMETHING_GOES_WRONG);
            } else if (jsonString.equals(CONNECTION_TIME_OUT)) {
                CoreInterface context = weakContext.get();
                if (context != null) {
                    context.onConnectionTimeOut();
                }
                onError(CONNECTION_TIME_OUT);

            } else if (jsonString.equals(REQUEST_TOKEN)) {
                onRequestToken();
            } else {
                onResult(jsonString);
                // The token is saved after the result callbacks have run.
                updateRequestToken(jsonString);
            }
        }
    }

    /**
     * This method used to check json parsed model
     *
     * @param jsonString json from sever api
     */
    private void beautifyResponse(String jsonString) {
        try {
            CoreInterface context = weakContext.get();

            // With the caller gone, only the head is parsed and delivered.
            if (context == null) {
                BaseHttpResponse<Void, Void> baseResponse
                        = new Gson().fromJson(jsonString, new TypeToken<BaseHttpResponse<Void, Void>>() {
                }.getType());
                onResult(baseResponse.getHead());
                return;
            }
            /*
              check if the APIManager given to the constructor had a json parsing type.
             */
            else if (jsonParsingType != null) {

                // The unchecked cast assumes the APIManager's Gson type describes
                // BaseHttpResponse<D, M>.
                BaseHttpResponse<D, M> baseHttpResponse
                        = (BaseHttpResponse<D, M>) new Gson().fromJson(jsonString, jsonParsingType);

                // The head callback always comes first, then either the data or the error path.
                if (baseHttpResponse != null) {
                    /*first callback for head object. */
                    onResult(baseHttpResponse.getHead());
                    /*fireOnTaskFinished checks if activity destroyed.*/
                    if (baseHttpResponse.isSuccess()) {
                        fireOnTaskFinished(baseHttpResponse);

                    } else if (baseHttpResponse.getHead() != null) {

                            String message = baseHttpResponse.getHead().getMessage();
                            // The not-allowed hook runs in addition to the message or error
                            // callback below.
                            if(baseHttpResponse.isNotAllowedNW()) {
                                onNotAllowedNWRequest();
                            }

                            // isPrint decides whether the message is shown through the caller as
                            // well as reported as an error.
                            if(baseHttpResponse.getHead().isPrint()) {
                                onFinishedWithServerMsg(message);
                            } else {
                                onError(message);
                            }


                    } else {
                        /*Server response head is null*/
                        onError("Server response head is null");
                    }

                } else {
                    /*something goes wrong!*/
                    onError(SOMETHING_GOES_WRONG);

                }

            } else {
                /*The APIManager must define a json parsing type.*/
                onError("You must set json parsing TypeToken");
            }
        } catch (Exception e) {
            Timber.e("Exception: %s", e.getMessage());
            /*something goes wrong!*/
            onError(SOMETHING_GOES_WRONG);
        }

    }

    /**
     * call {@link #onResult(BaseHttpResponse)} if activity not finishing
     * or
     * call {@code onActivityDestroyedResponse(BaseHttpResponse)}
     */
    private void fireOnTaskFinished(BaseHttpResponse<D, M> baseHttpResponse) {
        if (!isActivityDestroyed()) {
            onResult(baseHttpResponse);
        } else {
            onActivityDestroyedResponse(baseHttpResponse);
        }
    }

    /**
     * check if activity finishing or destroyed
     */
    private boolean isActivityDestroyed() {

        CoreInterface context = weakContext.get();

        // A null caller counts as destroyed. isDestroyed is only checked on API 17 and up; below
        // that, only isFinishing is.
        if (context == null
                || (context.getContext() instanceof Activity &&
                (
                        ((Activity) context.getContext()).isFinishing()
                                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                && ((Activity) context.getContext()).isDestroyed()))

        )
        ) {
            logJSON("Activity Destroyed");
            return true;
        }
        return false;
    }

    /**
     * This Method Called When JSON response is successfully parsed in a BaseHttpResponse<D, M> model.
     *
     * @param baseHttpResponse callback for parsed json.
     */

    @Override
    public void onResult(BaseHttpResponse<D, M> baseHttpResponse) {
    }

    /**
     * callback when server response with message header.
     *
     * @param message server message.
     */
    @Override
    public boolean onFinishedWithServerMsg(String message) {
        CoreInterface context = weakContext.get();
        if (context != null) {
            context.onShowServerMessage(message);
        }
        // A shown server message is also reported as an error.
        onError(message);
        return true;
    }

    /**
     * This method will call if there is server error or report error.
     *
     * @param message error message
     */
    @Override
    public void onError(String message) {
    }

    /**
     * <p>
     * Call when activity finishes or destroyed
     * <b>But the request was made and data parsed.</b>
     * <p>
     * In this Case You can you successful result for background task purpose.
     * <pre>
     *      eg: Download delete or status posting.
     *
     * </pre>
     * <p>
     *
     * @param baseHttpResponse result of json parsing response.
     */
    @Override
    public void onActivityDestroyedResponse(BaseHttpResponse<D, M> baseHttpResponse) {

    }


    /**
     * Returning true tells overriding handlers that the body was consumed.
     */
    @Override
    public boolean onResult(String jsonString) {
        beautifyResponse(jsonString);
        return true;
    }


    @Override
    public void onResult(BaseHttpResponse.Head head) {
    }

    protected void onNotAllowedNWRequest(){

    }

    protected void onRequestToken() {

    }

    /**
     * Task that forwards its results to a {@link RequestResult} callback
     * and requests a new token once when the server answers 401 or 403.
     */
    public static class WOKAsyncTaskHandler<D, M> extends WOKAsyncTask<D, M> {

        /**
         * True on the token request and on the retry after a refresh. A 401 or 403 then reports
         * an authentication error instead of refreshing again, so at most one refresh happens per
         * request.
         */
        private final boolean onRefreshWOKTokenMode;
        private RequestResult<D, M> callback;
        private APIManager apiManager;

        private WOKAsyncTaskHandler(CoreInterface context, APIManager request, boolean isRequestSignIn, RequestResult<D, M> callback) {
            super(context, request);
            this.callback = callback;
            this.apiManager = request;
            this.onRefreshWOKTokenMode = isRequestSignIn;
        }


        /**
         * @param context    Activity pointer.
         * @param apiManager APIManger for API Call.
         * @param callback   result callback.
         */
        public WOKAsyncTaskHandler(CoreInterface context, APIManager apiManager, RequestResult<D, M> callback) {
            this(context, apiManager, false, callback);

        }

        @Override
        protected void onRequestToken() {

            CoreInterface context = weakContext.get();
            // With no caller, a token failure produces no callback at all.
            if(context == null){
                return;
            }
            WOKerInterface wOKer = context.getLoggedInWOKer();
            if (wOKer == null) {
                onError("Can't update token UserBase is null!");

            } else if (wOKer.getPrivilege() == UserPrivilege.NONE) {
                onError("WOKer not register with server yet!.");
                context.onNoneRegisteredRequest();
            }
             else if (onRefreshWOKTokenMode) {
                onError("Can't refresh WOK token!");
                context.onAuthenticationError(context.getContext()
                        .getString(R.string.authentication_failure_credentials));

            } else {

                // The token request is built from the logged-in user's details.
                APIManager signInAPIManager = URLUtil.getRequestTokenAPI(weakContext.get().getContext(), wOKer);

                // The token request runs in refresh mode, so a 401 or 403 on it ends in an
                // authentication error instead of another token request.
                new WOKAsyncTaskHandler<D, M>(weakContext.get(), signInAPIManager, true, new SimpleRequestResult<D, M>() {
                    @Override
                    public boolean onResult(String jsonString) {
                        // The new token is copied into the original request before it is re-sent.
                        // The retry is a fresh task in refresh mode with the same callback.
                        updateRequestToken(apiManager, jsonString);
                        onLogAnalyticsEvent(jsonString);

                        new WOKAsyncTaskHandler<D, M>(weakContext.get(), apiManager, true, callback);
                        return true;
                    }

                    @Override
                    public void onError(String message) {
                        // A failed token request fails the original request too.
                        WOKAsyncTaskHandler.this.onError(message);
                    }
                });
            }
        }

        private void onLogAnalyticsEvent(String jsonString) {
            try {
                BaseHttpResponse<Void, Void> responseHeader
                        = new Gson().fromJson(jsonString, new TypeToken<BaseHttpResponse<Void, Void>>() {
                }.getType());
                onLogAnalyticsEvent(responseHeader.getHead());
            } catch (Exception e) {

            }
        }

        private void onLogAnalyticsEvent(BaseHttpResponse.Head head) {
            CoreInterface context = weakContext.get();
            if(context != null){
                context.onLogAnalyticsEvent(apiManager, head);
            }
        }


        @Override
        public void onResult(BaseHttpResponse.Head head) {
            callback.onResult(head);
            onLogAnalyticsEvent(head);

        }

        @Override
        public boolean onResult(String jsonString) {
            // Order matters. A cancelled task stops here. If the callback returns true, the
            // default parsing in beautifyResponse is skipped; parsing runs only when the callback
            // returns false.
            return isCancelled() || callback.onResult(jsonString) || super.onResult(jsonString);
        }

        @Override
        public boolean onRequestCancelled() {
            // If the callback returns true, the default onError("cancelled") is not sent.
            return callback.onRequestCancelled() || super.onRequestCancelled();
        }


        @Override
        public void onResult(BaseHttpResponse<D, M> baseHttpResponse) {
            callback.onResult(baseHttpResponse);
        }

        /**
         * callback when server response with message header.
         *
         * @param message server message.
         */
        @Override
        public boolean onFinishedWithServerMsg(String message) {
            // If the callback returns true, the caller's message display and the error report are
            // skipped.
            return callback.onFinishedWithServerMsg(message) || super.onFinishedWithServerMsg(message);
        }


        @Override
        public void onError(String message) {
            // Errors are dropped when the caller or callback is gone. Marker codes are turned into
            // localized text before they reach the callback.
            CoreInterface context = weakContext.get();
            if(context == null || callback == null){
                return;
            }

            else if (CONNECTION_TIME_OUT.equals(message)) {
                callback.onError(WOKUtils.getInternetDownMsg(context.getContext()));

            } else if (SOMETHING_GOES_WRONG.equals(message)) {
                callback.onError(context.getContext().getString(R.string.something_goes_wrong));
            } else {
                callback.onError(message);
            }
        }




        @Override
        public void onActivityDestroyedResponse(BaseHttpResponse<D, M> baseHttpResponse) {
            // Even with the screen gone, parsed data is still delivered. Without data, the head
            // message is used, or the generic error if there is none.
            if ((baseHttpResponse != null && baseHttpResponse.getData() != null)) {
                onResult(baseHttpResponse);
            } else {
                if(baseHttpResponse != null && baseHttpResponse.getHead() != null &&
                        baseHttpResponse.getHead().getMessage() != null) {
                    onError(baseHttpResponse.getHead().getMessage());
                } else {
                    onError(SOMETHING_GOES_WRONG);
                }

            }
        }

        @Override
        protected void onNotAllowedNWRequest(){

            CoreInterface context = weakContext.get();
            if(context == null || apiManager == null){
                return;
            }

            context.onNotAllowedNWRequest(apiManager.getApiURL());

        }

    }
}
