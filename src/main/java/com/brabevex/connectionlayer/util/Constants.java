/*
 * Shared constants: string keys and action names, service endpoints and links, hashtag text,
 * numeric country, language and push codes, and character counts. Every field is a static final
 * primitive or String set from a literal, so javac inlines the values into the classes that use
 * them. Changing one therefore takes effect only after those classes are recompiled. The class
 * holds no state or logic.
 */
package com.brabevex.connectionlayer.util;

public class Constants {

    public static final String TOKEN_UPDATED = "token_updated";

    /////////////////////////////////////////////////////////////////////////

    // API HOST NAME
    public static final String API_HOSTNAME = "https://api.studio.example";

    ////////////////////////////////////////////////////////////////////////

    // ANDROID
    public static final String ANDROID = "android";

    public static final String GCM_APP_NUM = "gcm_app_id";

    public static final int GCM_WMA = 5;

    public static final int GCM_QKA = 1;

    public static final String QKA_FB_LINK = "https://fb.me/000000000000001";

    public static final String WMA_FB_LINK = "https://fb.me/000000000000002";

    public static final String WFA_FB_LINK = "https://fb.me/000000000000003";

    public static final String WMA_LOGO_LINK = "https://quizsite.example/images/banners/WM_GP_top_Cover_1200x630.png";

    /**
     * Space-separated hashtags in one string, each with its leading '#'.
     */
    public static final String TWITTER_HASH_TAGS = "#wikiflip #wikimaster #wikipedia";

    public static final String TWITTER_HASH_TAG_QKA = "#quizking #wikipedia";

    public static final String LOGOUT = "com.brabevex.logout";

    public static final String SNAPSHOT_KEY = "com.brabevex.snapshot";

    ///////////////////////////////////////////////////////////////////////////////

    public static final int NIGERIA_COUNTRY = 181;

    public static final int USA_COUNTRY = 254;

    public static final int WOK_LAND_COUNTRY = 276;

    public static final int DEFAULT_LANGUAGE_ID = 901;

    /**
     * Format pattern that takes one integer: String.format(WOK_CATEGORY_SHARED_KEY, 7) gives
     * "Shared_key_7".
     */
    public static final String WOK_CATEGORY_SHARED_KEY = "Shared_key_%1$d";

    public static final String WOK_CATEGORY_LANG_DATA = "Categories_Lang_data_shared_pref";

    public static final String WOK_LANGUAGES = "wok_languages";

    public static final String WOK_ID = "wok.id";

    public static final String WOK_LANG_ID = "wok.lang.id";

    public static final String COUNTRY = "country";

    public static final String CITY = "city";

    public static final String FB_INVITED_FRIENDS = "fb_invited_friends";

    public static final String ARCHIVED_SHARED_PREF = "archived_shared_pref";

    public static final String WOK_SHARED_PREF = "wok_shared_pref";

    public static final String USER_TOKEN = "user_token";

    public static final String USER_AVATAR_URL = "avatar_url";

    public static final String IMAGE_URI = "image.uri";


    public static final int SEARCH_LAZY_DELAY = 500;

    public static final String OPEN_HELP_ACTION = "help_action_extra";

    public static final String LOGIN_ACTION = "login_action";

    public static final String SINGUP_ACTION = "signup_action";

    public static final String NEWS_URL = "https://www.quizsite.example/news";


    public static final String WOK_SUPPORT_EMAIL = "support@studio.example";

    public static final String WOK_POLICY = "http://studio.example/privacy-policy";

    public static final String WOK_TERMS = "http://studio.example/terms-of-service";


    public static final String NEXT_PAGE = "api_next_page";

    public static final String UPDATE_PAGE = "api_update_page";


    public static final String RESOURCE_PATH = "resource_path";

    public static final String NW_JOIN = "nw_join";

    public static final String WIKIPEDIA_LICENSE = "https://creativecommons.org/licenses/by-sa/3.0";

    public static final String WIKIPEDIA_CONTENT_LICENSE = "https://en.m.wikipedia.org/wiki/Wikipedia:Text_of_Creative_Commons_Attribution-ShareAlike_3.0_Unported_License";

    /**
     * Takes two %s arguments in order, language then page title: "de" and "Berlin" put "de" in the
     * host and "Berlin" in the path.
     */
    public static final String WIKIPEDIA_URL = "https://%s.m.wikipedia.org/wiki/%s";

    // Notification constants
    public static final String NOTIFICATION_RECEIVED = "notification_received";

    /**
     * Bare scheme names, lowercase and without "://".
     */
    public static final String WM_SCHEMA = "wikimaster";

    public static final String WF_SCHEMA = "wikiflip";

    public static final String QK_SCHEMA = "quizking";

    /**
     * The two push-type codes are consecutive ints, 10 and 11, and they must stay different for
     * the two types to be told apart.
     */
    public static final int UPDATE_APP_PUSH_TYPE = 10;

    public static final int UPDATE_LANGUAGES_PUSH_TYPE = 11;

    // Chat Constants
    public static final String MSG_ID = "chat_msg_id";

    public static final String MSG = "MSG";

    public static final int QUESTION_CHARACTER_COUNT = 105;

    public static final int ANSWER_CHARACTER_COUNT = 50;


}
