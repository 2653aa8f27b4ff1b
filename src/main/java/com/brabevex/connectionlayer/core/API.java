/*
 * Contract for an endpoint: constant name, relative path and an HTTP method that can be replaced.
 */
package com.brabevex.connectionlayer.core;

import com.brabevex.connectionlayer.http.HTTPMethod;

public interface API {

    String name();

    String getApiName();

    HTTPMethod getMethod();

    void setMethod(HTTPMethod method);
}
