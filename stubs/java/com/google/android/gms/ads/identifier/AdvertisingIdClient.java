// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient: there are no Google
// Play services here, so the id is never available and callers take their own fallback.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static final class Info {

        private String id;

        public String getId() {
            return id;
        }
    }
}
