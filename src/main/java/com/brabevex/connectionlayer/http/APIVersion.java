/*
 * API versions; each renders through toString as the path segment that getURL inserts.
 */
package com.brabevex.connectionlayer.http;

import java.io.Serializable;

public enum APIVersion implements Serializable {
    API_2_6("/v2.6/"),
    API_2_7("/v2.7/");

    private String path;

    APIVersion(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
