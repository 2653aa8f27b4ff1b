// Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog: showing an invite
// counts as sent, reported like ShareDialog's share.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    /**
     * Holds no data, unlike the SDK's result, which returns a Bundle from getData.
     */
    public static final class Result {
    }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // Never calls onError, through which the SDK reports failures.
                        if (resultCode == Activity.RESULT_OK)
                            callback.onSuccess(new Result());
                        else
                            callback.onCancel();
                    }
                });
    }

    public void show(AppInviteContent content) {
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.APP_INVITE_REQUEST_CODE, Activity.RESULT_OK, new Intent());
    }
}
