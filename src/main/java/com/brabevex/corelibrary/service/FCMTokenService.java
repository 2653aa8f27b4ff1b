package com.brabevex.corelibrary.service;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Tells the open screens that the push token changed, so they send it to the server.
 */
public class FCMTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        sendBroadcast(new Intent("token_updated"));
    }
}
