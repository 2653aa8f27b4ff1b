/*
 * Endpoint table for general requests: each constant pairs a relative path with an HTTP method,
 * and APIManager builds URLs from them. Both fields are mutable through setters, and since enum
 * constants are single instances, a change is seen by every later user of that constant.
 */
package com.brabevex.connectionlayer.http;

import com.brabevex.connectionlayer.core.API;

public enum CommonAPI implements API {
    QUESTION_COUNT("question/count", HTTPMethod.GET),
    /**
     * getApiName returns this text as is; setApiName can replace it before a manager is built.
     */
    GET_API("NEXT_PATH", HTTPMethod.GET),
    CATEGORIES("ww/list/cats", HTTPMethod.GET),
    LANGUAGE("tools/languages", HTTPMethod.GET),
    RESET_PASSWORD("user/forget/password", HTTPMethod.GET),
    USER("user", HTTPMethod.PUT),
    USER_CATEGORY_WB("user/category/wokbits", HTTPMethod.GET),
    ADD_TAG("ww/tag", HTTPMethod.POST),
    CREATE_QUESTION("question", HTTPMethod.POST),
    /**
     * Same path as ADD_TAG; only the method, DELETE versus POST, tells the two apart.
     */
    REMOVE_QUESTION_TAG("ww/tag", HTTPMethod.DELETE),
    QUESTION_HISTORY("Question/history", HTTPMethod.GET),
    QUESTION_GRAPH("question/graph/me", HTTPMethod.GET),
    HEART_QUESTION("question/heart", HTTPMethod.POST),
    /**
     * Same path as HEART_QUESTION, distinguished only by DELETE instead of POST.
     */
    UN_HEART_QUESTION("question/heart", HTTPMethod.DELETE),
    ALERT_QUESTION("question/alert/me", HTTPMethod.PUT),
    ALERT_DISABLE("question/alert", HTTPMethod.DELETE),
    UPDATE_USER_IMAGE("user/update/pic/me", HTTPMethod.POST),
    SEARCH_WOKERS("user/search", HTTPMethod.GET),
    RANDOM_WOKERS("ww/users/random", HTTPMethod.GET),
    ONLINE_WOKERS("user/online", HTTPMethod.GET),
    ONLINE_COUNT("user/online/count", HTTPMethod.GET),
    RPT_INVITE("Stats/invite/me", HTTPMethod.POST),
    RPT_SHARE("Stats/share/me", HTTPMethod.POST),
    AWARDS_LINKS("tools/compressed/badges", HTTPMethod.GET),
    SUB_CATEGORIES("tools/sc", HTTPMethod.GET),
    SEARCH_CATEGORIES("tools/category/search", HTTPMethod.GET),
    UPLOAD_RESOURCE("pic/me", HTTPMethod.POST),
    QUESTION_DISTRIBUTION_GRAPH("wf/graph", HTTPMethod.GET);


    private String apiName;
    private HTTPMethod method;

    CommonAPI(String apiName, HTTPMethod method) {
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
