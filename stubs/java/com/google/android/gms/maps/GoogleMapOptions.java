// Stand-in for Google Maps' GoogleMapOptions; the stand-in map's view always follows its fragment's.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    public GoogleMapOptions useViewLifecycleInFragment(boolean useViewLifecycleInFragment) {
        return this;
    }
}
