/*
 * Uploads an image as the user's avatar on the service's worker thread and reports the result by
 * broadcast to the action named in the intent. The image is re-encoded as PNG, wrapped as Base64
 * into a JSON body and sent with the user token. Success broadcasts the new avatar_url; any other
 * outcome broadcasts the bare action.
 */
package com.brabevex.corelibrary.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.WOKHttpConnection;
import com.brabevex.corelibrary.util.ImageUtil;

import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

public class AvatarUploaderService extends IntentService{

    /**
     * Static so other components can check whether an upload is running. It is set just before the
     * request and reset both in the finally block and in onDestroy.
     */
    public static boolean avatarUploadOnProgress;
    private String broadcastPath;

    public AvatarUploaderService() {
        super("AvatarUploaderService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (intent == null) {
            return;
        }
        try {
            this.broadcastPath = intent.getStringExtra(BroadcastNotifier.BROADCAST_PATH);
            String userToken = intent.getStringExtra("user_token");
            APIManager apiManager = APIManager.build(CommonAPI.UPDATE_USER_IMAGE);
            apiManager.setToken(userToken);

            Uri imageUri = intent.getParcelableExtra("image.uri");
            byte[] imageData = ImageUtil.getEncodedPNGImage(this, imageUri);
            // NO_WRAP keeps line breaks out of the encoded text, and the Base64 alphabet has no
            // quotes or backslashes, so it can be spliced into the JSON string below without
            // escaping.
            String base64 = Base64.encodeToString(imageData, Base64.NO_WRAP);

            String json = "{ \"img\": \"" + base64 + "\" }";

            avatarUploadOnProgress = true;
            apiManager.setBodyJson(json);
            Response response = WOKHttpConnection.makeHttpRequest(apiManager).execute();
            if(response.isSuccessful()) {
                // The body is read into a string before the response is closed, because a closed
                // body can no longer be read.
                String responseStr = response.body().string();
                response.close();
                Timber.d("Upload avatar %s", responseStr);
                // Expects a reply shaped like {"data":{"avatar_url":...}}. A missing key throws
                // JSONException, which the catch turns into a bare broadcast.
                String avatarUrl = new JSONObject(responseStr).getJSONObject("data").getString("avatar_url");
                Timber.d("Upload avatar %s", avatarUrl);
                Bundle messageBundle = new Bundle(1);
                messageBundle.putString("avatar_url", avatarUrl);
                BroadcastNotifier.notifyAction(this, broadcastPath, messageBundle);
            } else {
                Timber.d("Upload avatar %s", response.message());
                BroadcastNotifier.notifyAction(this, broadcastPath);
            }

        } catch (Exception e) {
            Timber.d("Upload avatar exception %s", e.getMessage());
            // On an exception, as on an error status, the broadcast goes to the same path but
            // carries no extras, so it has no avatar_url.
            BroadcastNotifier.notifyAction(this, broadcastPath);
        } finally {
            avatarUploadOnProgress = false;
        }
    }

    @Override
    public void onDestroy() {
        avatarUploadOnProgress = false;
        super.onDestroy();
    }

}
