// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of the signed-in account with
// its granted permissions; it expires 60 days after login.
package com.facebook;

import java.io.Serializable;
import java.util.Set;

public final class AccessToken implements Serializable {

    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;
    private final long expires = System.currentTimeMillis() + LIFETIME_MS;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expires;
    }
}
