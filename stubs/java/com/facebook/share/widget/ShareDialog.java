// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. There is no Facebook to
// post to: showing content counts as a completed share, reported to the activity's
// onActivityResult as the SDK's share screen does, and from there to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK)
                            callback.onSuccess(new Sharer.Result());
                        else
                            callback.onCancel();
                    }
                });
    }

    public void show(ShareContent content) {
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_OK, new Intent());
    }
}
