/*
 * Starts the main screen activity and the app's background services through Intents. The
 * screen-opening methods all target MainActivityProfileHeader with MAIN_SCREEN as the
 * fragment-type extra; startApp and openMainScreen also set CLEAR_TOP and finish the caller, while
 * openHome keeps the caller and forwards a bundle. The service starters pack the token from
 * UserRealmHelper and values from UserManager's user into extras. The caching starter always
 * queues units but starts ImageCachingService only when no caching pass is running.
 */
package com.brabevex.quizking.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.brabevex.connectionlayer.core.UserPrivilege;
import com.brabevex.connectionlayer.model.WikiUnit;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.realm.UserRealmHelper;
import com.brabevex.connectionlayer.util.Constants;
import com.brabevex.corelibrary.service.AvatarUploaderService;
import com.brabevex.corelibrary.service.BroadcastNotifier;
import com.brabevex.corelibrary.service.FCMUpdaterService;
import com.brabevex.corelibrary.service.ImageCachingService;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivityProfileHeader;

import java.util.List;

public class AppManager {

    public static void startApp(BaseActivity activity, boolean isSignup){
        Intent intent = new Intent(activity, MainActivityProfileHeader.class);
        intent.putExtra("wok_fragment_type", FragmentFactory.WOKFragment.MAIN_SCREEN);
        // Exactly one of the two flags, signup_action or login_action, is put in the extras.
        if(isSignup)
            intent.putExtra("signup_action", true);
        else
            intent.putExtra("login_action", true);
        // If the target activity is already in the task, the activities above it are closed
        // instead of a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // This runs after the main screen is started but while the caller is still alive, since
        // finish comes last.
        PushNotificationManager.openPending(activity);
        activity.finish();
    }

    public static void openMainScreen(final BaseActivity activity, final boolean isback) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, and the switch is deferred until the current message finishes.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                try {
                    // These static BaseActivity flags are set before startActivity, so they are in
                    // place when the new activity starts; a back navigation sets back to true and
                    // stop-transition to false.
                    BaseActivity.setStopTransition(!isback);
                    Intent intent = new Intent(activity, MainActivityProfileHeader.class);
                    intent.putExtra("wok_fragment_type", FragmentFactory.WOKFragment.MAIN_SCREEN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    BaseActivity.setBack(isback);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public static void openHome(BaseActivity activity, Bundle bundle){
        Intent i = new Intent(activity, MainActivityProfileHeader.class);
        i.putExtra("wok_fragment_type", FragmentFactory.WOKFragment.MAIN_SCREEN);
        // The bundle's keys are merged after the fragment type, so a wok_fragment_type key inside
        // it would replace MAIN_SCREEN.
        i.putExtras(bundle);
        activity.startActivity(i);
    }

    public static void startUploadAvatarService(Context context, Uri uri){
        // Falls back to the token currently stored through UserRealmHelper.
        startUploadAvatarService(context, uri, UserRealmHelper.getInstance().getWOKerToken());
    }

    public static void startUploadAvatarService(Context context, Uri uri, String userToken){
        Intent intent = new Intent(context, AvatarUploaderService.class);
        intent.putExtra("image.uri", uri);
        intent.putExtra(BroadcastNotifier.BROADCAST_PATH,
                "com.brabevex.quizking_avatar_uploading_finished");
        intent.putExtra("user_token", userToken);
        context.startService(intent);
    }

    public static void sendRegistrationToServer(Context context) {
        UserBase user = UserManager.getUser();
        // Without a loaded user, or for an anonymous one, no service is started.
        if(user == null || user.getPrivilege() == UserPrivilege.ANONYMOUS){
            return;
        }
        Intent intent = new Intent(context, FCMUpdaterService.class);
        intent.putExtra("user_token", UserRealmHelper.getInstance().getWOKerToken());
        intent.putExtra("wok.id", user.getId());
        intent.putExtra("wok.lang.id", user.getLangId());
        intent.putExtra("gcm_app_id", Constants.GCM_QKA);
        context.startService(intent);
    }

    public static <T extends WikiUnit> void startCachingService(Context context, List<T> photoUnits, int dpSize){
        // Units go into the shared queue whether or not a pass is running; a service starts only
        // when none is, and its image_width comes from this call's dpSize.
        ImageCachingService.addToCacheQueue(photoUnits);
        if(!ImageCachingService.isCachingOnProgress()){
            Intent intent = new Intent(context, ImageCachingService.class);
            intent.putExtra("image_width", dpSize);
            intent.putExtra(BroadcastNotifier.BROADCAST_PATH,
                    "com.brabevex.quizking_image_cached_notify");
            intent.putExtra("notify_status", false);
            context.startService(intent);
        }
    }
}
