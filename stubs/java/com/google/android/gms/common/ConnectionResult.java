// Stand-in for Play services' ConnectionResult: the outcome code of a services connection.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
