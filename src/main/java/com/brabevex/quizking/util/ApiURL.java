/*
 * Maps every game, user, scoreboard, chat, question and store call to a relative path and an HTTP
 * method. It does this through the API interface, so request builders take a constant instead of a
 * raw path and verb. The path is fixed per constant. The method can be replaced later.
 */
package com.brabevex.quizking.util;

import com.brabevex.connectionlayer.core.API;
import com.brabevex.connectionlayer.http.HTTPMethod;

/**
 * Game endpoints, relative to the version prefix; paging endpoints are GET, those that send a
 * JSON body are not.
 */
public enum ApiURL implements API {
    /**
     * Home data is fetched with GET, like most read-only calls in this list.
     */
    QK_HOME("qk/home", HTTPMethod.GET),
    START_BATTLE("qk/battle/start", HTTPMethod.GET),
    /**
     * POST calls here carry a new record to the server: an answer, a chat message, a tag or
     * purchase data.
     */
    SUBMIT_ANSWER("qk/battle/answer", HTTPMethod.POST),
    GIVE_UP("qk/battle/giveup", HTTPMethod.PUT),
    BATTLE_REVIEW("qk/battle/review", HTTPMethod.GET),
    ROUND_REVIEW("qk/round/review", HTTPMethod.GET),
    BATTLE_CHART("qk/battle/chart", HTTPMethod.GET),
    USER_PROFILE("user/profile", HTTPMethod.GET),
    USER_PROFILE_RAND("user/profile/random", HTTPMethod.GET),
    USER_PROFILE_FB("user/profile/fb", HTTPMethod.GET),
    USER_TOP_BATTLES("user/top/battles", HTTPMethod.GET),
    SEARCH_FRIENDS("user/friends/search", HTTPMethod.GET),
    USER_NEARBY("user/nearby", HTTPMethod.GET),
    SHOW_ON_MAP("user/map", HTTPMethod.PUT),
    HIDE_ON_SCOREBOARD("user/scoreboard/hide", HTTPMethod.PUT),
    USER_LOCATION("user/location", HTTPMethod.GET),
    PLACE_CITIES("tools/places", HTTPMethod.GET),
    SCOREBOARD_WOK_MASTER("qk/scoreboard/master", HTTPMethod.GET),
    SCOREBOARD_YOU_ON_WOK("qk/scoreboard/me", HTTPMethod.GET),
    SCOREBOARD_WOKERS("qk/scoreboard/wokers", HTTPMethod.GET),
    SCOREBOARD_BATTLES("qk/scoreboard/battles", HTTPMethod.GET),
    CHAT("chat", HTTPMethod.GET),
    CHAT_SUBMIT("chat/send", HTTPMethod.POST),
    CHAT_NEW_MESSAGES("chat/new", HTTPMethod.GET),
    UPDATE_QUESTION("question/update", HTTPMethod.PUT),
    ADD_TAG("qk/tag", HTTPMethod.POST),
    SEND_PURCHASE_DATA("qk/purchase", HTTPMethod.POST);

    /**
     * Relative path returned by getApiName; it never changes after the constructor.
     */
    private String apiName;
    /**
     * Not final, because setMethod may replace it.
     */
    private HTTPMethod method;

    /**
     * Runs once per constant when the enum class loads.
     */
    ApiURL(String apiName, HTTPMethod method) {
        this.apiName = apiName;
        this.method = method;
    }

    @Override
    public String getApiName() {
        return apiName;
    }

    @Override
    public HTTPMethod getMethod() {
        return method;
    }

    /**
     * Enum constants are single shared instances, so this changes the method for every later
     * request made through that constant anywhere in the process.
     */
    @Override
    public void setMethod(HTTPMethod method) {
        this.method = method;
    }
}
