/*
 * Endpoint table for token, login, signup and join requests, each a relative path plus HTTP
 * method; URLUtil builds most of them with API_2_7. Path and method are mutable per constant, and
 * since each enum constant is a single instance, a change is seen by every later use of it.
 */
package com.brabevex.connectionlayer.http;

import com.brabevex.connectionlayer.core.API;

public enum AuthAPI implements API {
    REQUEST_TOKEN("user/token", HTTPMethod.POST),
    REQUEST_TOKEN_FB("user/token/fb", HTTPMethod.POST),
    REQUEST_TOKEN_GOOGLE("user/token/google", HTTPMethod.POST),
    USER_LOGIN("user/login", HTTPMethod.POST),
    USER_SIGNUP("user/signup", HTTPMethod.POST),
    USER_JOIN_SIGN_UP("user/join", HTTPMethod.POST),
    USER_JOIN_FB("user/join/FB", HTTPMethod.POST),
    USER_JOIN_GOOGLE("user/join/Google", HTTPMethod.POST),
    USER_SIGNUP_FB("user/signup/FB", HTTPMethod.POST),
    USER_SIGNUP_GOOGLE("user/signup/Google", HTTPMethod.POST),
    /**
     * Unlike the other constants, this uses PUT and a path outside the user/ prefix.
     */
    ACCESS_TOKEN("QK/access/token", HTTPMethod.PUT);

    private String apiName;
    private HTTPMethod method;

    AuthAPI(String apiName, HTTPMethod method) {
        this.apiName = apiName;
        this.method = method;
    }

    @Override
    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    @Override
    public HTTPMethod getMethod() {
        return method;
    }

    @Override
    public void setMethod(HTTPMethod method) {
        this.method = method;
    }
}
