// Stand-in for com.google.firebase.iid.FirebaseInstanceId: no Firebase server here; the token is
// a random id made once per process and anew on each refresh.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /**
     * Firebase's side of a token refresh (not an SDK call): a new token, then the app's services
     * for INSTANCE_ID_EVENT are started, as the SDK does.
     */
    public static void refreshToken(Context context) {
        INSTANCE.token = UUID.randomUUID().toString();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(event, 0)) {
            context.startService(new Intent(event).setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
        }
    }
}
