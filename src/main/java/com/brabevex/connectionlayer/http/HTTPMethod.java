/*
 * The four HTTP verbs an endpoint can use.
 */
package com.brabevex.connectionlayer.http;

public enum HTTPMethod {
    GET,
    POST,
    DELETE,
    PUT
}
