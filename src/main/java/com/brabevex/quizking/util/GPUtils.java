package com.brabevex.quizking.util;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import timber.log.Timber;

/**
 * Google Play services checks.
 */
public class GPUtils {

    /**
     * Request code of the Play services error dialog; its result reaches onActivityResult.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 4112;

    public static boolean checkPlayServices(Activity activity) {
        return checkPlayServices(activity, true);
    }

    /**
     * True when Play services are usable. Otherwise, if allowed, shows the resolution dialog when
     * the error can be resolved by the user.
     */
    public static boolean checkPlayServices(Activity activity, boolean showErrorDialog) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        Timber.w("Google Play services unavailable: %d", resultCode);
        if (showErrorDialog) {
            Dialog dialog = availability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
            if (dialog != null) {
                dialog.show();
            }
        }
        return false;
    }
}
