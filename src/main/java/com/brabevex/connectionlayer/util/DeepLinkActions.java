/*
 * String values for deep-link actions, kept as constants so callers compare against one shared
 * value.
 */
package com.brabevex.connectionlayer.util;

public class DeepLinkActions {

    // Deep link Actions
    public static final String DEEP_LINK_SIGNUP = "signup";

    public static final String DEEP_LINK_WIKIPEDIA = "wiki";

    public static final String DEEP_LINK_HOME = "home";

    public static final String DEEP_LINK_PROFILE = "profile";

    public static final String DEEP_LINK_SETTINGS = "settings";

    public static final String DEEP_LINK_SCOREBOARD = "scoreboard";

    /**
     * The values mix cases, from "home" to "ME" and "TakeQuiz", so an equals comparison must match
     * them exactly as written.
     */
    public static final String DEEP_LINK_ME = "ME";

    public static final String DEEP_LINK_CQ1 = "CreateQuestion";

    public static final String DEEP_LINK_APP_UPDATE = "AppUpdate";

    public static final String DEEP_LINK_APP_RATE = "AppRate";

    public static final String DEEP_LINK_TQ = "TakeQuiz";
}
