/*
 * Callback that receives the first location found by LocationManager.
 */
package com.brabevex.quizking.controller;

import android.location.Location;

public interface OnUserLocationChanged {

    void onLocationChanged(Location currentLocation);
}
