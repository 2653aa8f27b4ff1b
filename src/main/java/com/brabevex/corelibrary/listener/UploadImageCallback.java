package com.brabevex.corelibrary.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Host of the pick / capture / crop flow in ImageUtil; an Activity or a support Fragment.
 */
public interface UploadImageCallback {

    Context getContext();

    void onFinished(Bitmap bitmap);

    void onFinished(Uri uri);

    void setMediaOutputUri(Uri uri);

    Uri getMediaOutputUri();

    void updateAvatar();
}
