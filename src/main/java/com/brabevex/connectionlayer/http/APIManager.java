/*
 * Holds one request: an API endpoint, a version, form pairs, a URL suffix, a JSON body, tokens, a
 * next-page link and a Gson target Type. URLUtil fills it through addNamedPair and setUrlParam,
 * and getURL joins a base address, the version path and the endpoint name. Equality and hash
 * depend only on the endpoint.
 */
package com.brabevex.connectionlayer.http;

import com.brabevex.connectionlayer.core.API;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class APIManager implements Serializable {

    /**
     * Uses the default version API_2_6 set by the one-argument constructor.
     */
    public static APIManager build(API apiURL) {
        return new APIManager(apiURL);
    }

    public static APIManager build(API apiURL, APIVersion apiVersion) {
        return new APIManager(apiURL, apiVersion);
    }

    private APIVersion apiVersion;
    private final API apiURL;
    /**
     * Created lazily by addNamedPair, so it stays null until the first pair is added or
     * setNameValuePairs is called.
     */
    private Map<String, String> nameValuePairs;
    private String urlParam = "";
    private String bodyJson = "";
    private String token;
    private String submissionToken;
    private String nextPageUrl;
    private Type gsonType;

    private APIManager(API apiURL) {
        this.apiURL = apiURL;
        this.apiVersion = APIVersion.API_2_6;
    }

    private APIManager(API apiURL, APIVersion apiVersion) {
        this.apiURL = apiURL;
        this.apiVersion = apiVersion;
    }

    public String getSubmissionToken() {
        return submissionToken;
    }

    public void setSubmissionToken(String submissionToken) {
        this.submissionToken = submissionToken;
    }

    public String getURL() {
        // The base comes from a system property with a built-in default; API_2_7 with
        // AuthAPI.USER_LOGIN yields base + "/v2.7/user/login". urlParam is not part of this
        // string.
        return System.getProperty("quizking.api.url", "https://api.backend.example") + apiVersion + apiURL.getApiName();
    }

    public Map<String, String> getNameValuePairs() {
        return nameValuePairs;
    }

    public void addNamedPair(String name, Number value) {
        // A null Number becomes the text "null" through String.valueOf.
        addNamedPair(name, String.valueOf(value));
    }

    public void addNamedPair(String name, boolean value) {
        addNamedPair(name, String.valueOf(value));
    }

    public void addNamedPair(String name, String value) {
        if (nameValuePairs == null) {
            nameValuePairs = new HashMap<>();
        }
        // HashMap put: a repeated name replaces the earlier value, and null values are stored as
        // given.
        nameValuePairs.put(name, value);
    }

    public HTTPMethod getMethod() {
        return apiURL.getMethod();
    }

    public String getUrlParam() {
        return urlParam;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public String getBodyJson() {
        return bodyJson;
    }

    public void setBodyJson(String bodyJson) {
        this.bodyJson = bodyJson;
    }

    public void setAPIVersion(APIVersion apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setMethod(HTTPMethod method) {
        // Writes into the API instance itself; for the enum endpoints that changes the method for
        // every manager built on the same constant.
        apiURL.setMethod(method);
    }

    public Type getGsonType() {
        return gsonType;
    }

    public void setGsonType(Type gsonType) {
        this.gsonType = gsonType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public APIVersion getApiVersion() {
        return apiVersion;
    }

    public API getApiURL() {
        return apiURL;
    }

    public void setNameValuePairs(Map<String, String> nameValuePairs) {
        this.nameValuePairs = nameValuePairs;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        APIManager that = (APIManager) o;

        // Only the endpoint is compared, so two managers for the same API with different pairs or
        // versions are equal.
        return apiURL.equals(that.apiURL);
    }

    @Override
    public int hashCode() {
        return apiURL.hashCode();
    }
}
