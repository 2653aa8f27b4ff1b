/*
 * Registers this device's Firebase messaging token with the backend for the user named in the
 * intent. It picks a device id, preferring the advertising id and falling back to the Android id.
 * It then builds a JSON body with the user, device, token, language and app type, and posts it to
 * the access-token endpoint with the user token. Every failure is logged and swallowed, so callers
 * get no result.
 */
package com.brabevex.corelibrary.service;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.AuthAPI;
import com.brabevex.connectionlayer.http.WOKHttpConnection;
import com.brabevex.connectionlayer.util.WOKLanguages;

import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

public class FCMUpdaterService extends IntentService {

    public FCMUpdaterService(){
        super("FCMUpdater");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if(intent == null){
            return;
        }

        String deviceId = null;
        // Reading the advertising id can throw, for example when Play services are unavailable.
        // The error is ignored and deviceId stays null, which triggers the Android id fallback
        // below.
        try {
            deviceId = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
        } catch (Exception ignored) {}

        try {

            if (deviceId == null) {
                deviceId = getAndroidId();
            }

            APIManager apiManager = APIManager.build(AuthAPI.ACCESS_TOKEN);
            String token = intent.getStringExtra("user_token");
            apiManager.setToken(token);

            // Defaults when the extras are missing: the user id is -1, and both the language id
            // and the app id fall back to the English language id.
            long userId = intent.getLongExtra("wok.id", -1);
            int langId = intent.getIntExtra("wok.lang.id", WOKLanguages.EN.getId());
            int appId = intent.getIntExtra("gcm_app_id", WOKLanguages.EN.getId());

            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Timber.d("Token: %s", refreshedToken);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", userId);
            jsonObject.put("did", deviceId);
            jsonObject.put("device_token", refreshedToken);
            jsonObject.put("lngid", langId);
            jsonObject.put("device_type", "android");
            jsonObject.put("app_type", appId);

            apiManager.setBodyJson(jsonObject.toString());
            Response response = WOKHttpConnection.makeHttpRequest(apiManager).execute();
            // Only a successful reply is read and logged, and its body is consumed before the
            // response is closed.
            if (response.isSuccessful()) {
                Timber.d(response.body().string());
                response.close();
            }
        } catch (Exception e) {
            Timber.e("Exception: %s", e.getMessage());
        }
    }


    private String getAndroidId() {
        return Settings.Secure.getString(
                this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
