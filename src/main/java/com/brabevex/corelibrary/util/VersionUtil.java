package com.brabevex.corelibrary.util;

import android.app.Activity;

import com.brabevex.connectionlayer.util.WOKUtils;

import timber.log.Timber;

/**
 * Post-login version check. No endpoint or response field delivers the supported / deprecated /
 * removed lists (connectionlayer.util.Versions), so there is nothing to compare against and no
 * update is ever offered; the installed version is only logged.
 */
public class VersionUtil {

    public static void checkUpdate(Activity activity) {
        Timber.d("Installed version %s, no version list to check against", WOKUtils.getAppVersion(activity));
    }
}
