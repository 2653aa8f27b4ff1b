/*
 * Shared names for the keys of network API parameters and JSON fields, plus a few fixed values,
 * grouped by feature under line comments. Every member is a public static final constant set from
 * a literal, so javac copies the value into each class that reads it, and changing one means
 * recompiling its users. Several keys hold the same string under different constant names, so the
 * string, not the constant name, decides which field is addressed.
 */
package com.brabevex.connectionlayer.util;

/**
 * Serialized Names for Network APi
 */

public class SerializedNames {

    public static final String ANDROID = "android";
    /**
     * The one int member among String constants; like the rest, its value is copied into callers
     * at compile time.
     */
    public static final int DEFAULT_CATEGORY_ID = 121;
    /**
     * The three archive keys are distinct strings with a common _key suffix, so each one addresses
     * a different key.
     */
    public static final String ARCHIVE_EQ_KEY = "eq_archive_key";
    public static final String ARCHIVE_FOOTER_DATA_KEY = "archive_footer_data_key";
    public static final String ARCHIVE_FOOTER_BACKUP_KEY = "archive_footer_backup_key";

    //OS
    public static final String PLATFORM = "platform";
    public static final String DEVICE_TYPE = "device_type";
    /**
     * These three hold upper-case two-letter values rather than lower-case key names; the same WW
     * letters return as a lower-case prefix in QUIZ_LIMIT and WW_TASK_LEVEL.
     */
    public static final String PLATFORM_WW = "WW";
    public static final String PLATFORM_WF = "WF";
    public static final String PLATFORM_QK = "QK";
    public static final String OS = "os";

    //GCM
    public static final String GCM_TOKEN = "device_token";
    /**
     * None of the keys in this group contain the group's name, and PUSH_NOTIFICATION_TYPE uses the
     * bare key type.
     */
    public static final String GCM_msg = "message";
    public static final String GCM_TYPE = "app_type";
    public static final String GCM_TITLE = "title";
    public static final String PUSH_NOTIFICATION_TYPE = "type";

    //user data
    public static final String USER_ID = "uid";
    /**
     * USER_FIRST_NAME and USER_LAST_NAME use the short keys fn and ln, while FIRST_NAME and
     * LAST_NAME further down carry first_name and last_name; the two pairs are not
     * interchangeable.
     */
    public static final String USER_FIRST_NAME = "fn";
    public static final String USER_LAST_NAME = "ln";
    public static final String USER_ALIAS = "alias";
    public static final String USER_EMAIL = "email";
    /**
     * Same string as AVATAR in the avatar group, so both constants address one key.
     */
    public static final String USER_AVATAR = "avatar";
    public static final String USER_FB_ID = "fbid";
    public static final String USER_GOOGLE_ID = "googleid";
    /**
     * Same string cp as PERCENTAGE in the challenge group; TAG_CORRECT_PERCENTAGE adds a tag_
     * prefix to it.
     */
    public static final String USER_CORRECT_PERCENTAGE = "cp";
    public static final String USER_PASSWORD = "password";
    public static final String USER_PASSWORD_HINT = "password_hint";
    /**
     * Same lngid string as LANG_ID in the feedback group.
     */
    public static final String USER_LNG_ID = "lngid";
    public static final String FB_BUSINESS_TOKEN = "bt";
    /**
     * Password changes use the separate keys pwdo and pwdn rather than the password key above.
     */
    public static final String USER_OLD_PASSWORD = "pwdo";
    public static final String USER_NEW_PASSWORD = "pwdn";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String USER_LOGIN_ACCESS_TOKEN = "ac";
    public static final String USER_PERCENTAGE = "user_percentage";
    public static final String USER_WOKBITS = "wokbits";

    //QUIZ
    public static final String QUIZ_NAME = "qzn";
    public static final String QUIZ_ID = "qzid";
    public static final String PLACE_TYPE = "place_type";
    public static final String CONTINENT_ID = "continent_id";
    public static final String COUNTRY_ID = "country_id";
    /**
     * Same cid string as TAG_CID in the tag group.
     */
    public static final String CATEGORY_ID = "cid";
    public static final String QUESTION_CLASS = "question_class";
    public static final String QUESTION_TEXT = "qtext";
    public static final String TAKEN_QUESTIONS = "taken_questions";
    public static final String WOKER_FLAG = "woker";
    /**
     * WOKER_FLAG and WOKER_ID are different keys, woker and wid.
     */
    public static final String WOKER_ID = "wid";
    public static final String QUIZ_PERCENTAGE = "quiz_percentage";
    public static final String QUIZ_TOTAL_TAKEN = "quiz_total_taken";
    public static final String CORRECT_ANSWERS = "correct_answers";
    public static final String INCORRECT_ANSWERS = "incorrect_answers";
    public static final String POSITION_IN_QUIZ = "position_in_quiz";
    public static final String TOTAL_QUESTION_IN_TAG = "tqt";
    public static final String TOTAL_ANSWER_QUESTION_BY_USER_IN_TAG = "taquqz";
    public static final String TOTAL_USERS_IN_TAG = "tut";
    /**
     * Same tk string as ACA_USER_TAKEN in the achievement group.
     */
    public static final String TOTAL_TAKEN = "tk";
    public static final String POSITION = "pos";
    public static final String STUDY_MODE = "study_mode";
    public static final String HISTORY_MODE = "history_mode";

    //QUESTION
    public static final String QUESTION_ID = "qid";
    public static final String TOTAL_QUESTIONS_WITH_IMAGE = "total_questions_with_pic";
    public static final String TOTAL_QUESTIONS = "total_questions";
    public static final String QUESTION_COUNT = "qc";
    public static final String ANSWERS = "ans";
    public static final String CREATED_QUESTIONS = "created_questions";
    public static final String QUESTION_EDITABLE = "edit_permission";

    //TAG
    public static final String TAG_STID = "stid";
    public static final String TAG_CITID = "citid";
    public static final String TAG_CID = "cid";
    /**
     * CREATE_DATE and CREATED_DATE differ by one letter in name but send create_date and cd, two
     * unrelated keys.
     */
    public static final String CREATE_DATE = "create_date";
    public static final String UPDATE_DATE = "update_date";
    public static final String TAG_ID = "tid";
    public static final String TAG_NAME = "tag_name";
    public static final String TAG_NAME_SHORT = "tn";
    public static final String CREATED_DATE = "cd";
    public static final String POSITION_IN_TAG = "position_in_tag";
    public static final String TAG_COUNTRIES = "tag_countries";
    public static final String RESOURCE_PATH = "resource_path";
    /**
     * The key is sub_header_title, so the constant name leaves out part of the wire string.
     */
    public static final String HEADER_TITLE = "sub_header_title";
    public static final String TAG_CORRECT_PERCENTAGE = "tag_cp";
    public static final String TAG_PERCENTAGE = "tag_percentage";
    public static final String TAG_TOTAL_TAKEN = "tag_total_taken";
    public static final String CREATED_TAGS = "created_tags";
    public static final String TAGS_ADDED = "added_tags";
    public static final String TAG_WIKI_ICON = "th";

    //IMAGE
    public static final String IMAGE_DESC = "img_desc";
    public static final String IMAGE_URL = "img_url";
    public static final String RECEIVED_HEARTS = "received_hearts";
    public static final String HEARTS_COUNT = "hearts_count";
    public static final String CREATED_HEARTS = "created_hearts";

    //AVATAR
    public static final String BUDGE = "badge";
    public static final String AVATAR = "avatar";

    //CHALLENGE
    public static final String CHALLENGE = "ch";
    public static final String AVAILABLE_CHALLENGE = "ach";
    public static final String CHALLENGE_REVIEW = "rch";
    public static final String OPP_NAME = "oppn";
    public static final String QUIZ_LIMIT = "ww_quiz_limit";
    public static final String LQWC = "lqwc";
    /**
     * Reuses the cp key of USER_CORRECT_PERCENTAGE; either constant yields the same field.
     */
    public static final String PERCENTAGE = "cp";
    public static final String TIME = "t";
    public static final String WC_STATUS = "chs";
    public static final String ME = "me";
    public static final String OPP_ID = "oppid";
    public static final String SW_OPTION = "sw_option";
    public static final String CHALLENGE_ID = "chid";
    public static final String CHALLENGE_QUIZ_ID = "chqzid";
    public static final String PENDING_CHALLENGES = "pending_challenges";

    //ACHIEVEMENT
    public static final String ACA_USER_TAKEN = "tk";
    public static final String ACA_USER_OLD_POS = "user_old_pos";
    public static final String ACA_USER_POS = "user_pos";
    public static final String ACA_USER_WIN = "user_win";
    public static final String ACA_USER_SCORE = "user_score";
    public static final String ACA_OPP_WIN = "opp_win";
    public static final String ACA_OPP_SCORE = "opp_score";
    public static final String ACA_USER_TAG_SCORE = "user_tag_score";
    public static final String ACA_USER_QUIZ_SCORE = "user_quiz_score";
    public static final String ACA_OPP_POS = "opp_pos";
    public static final String ACA_OPP_OLD_POS = "opp_old_pos";

    //Profile
    public static final String PROFILE_100 = "profile_100";
    public static final String PROFILE_FOLLOWERS = "profile_followers";
    public static final String PROFILE_WIKI_MASTER = "profile_wiki_master";
    public static final String PROFILE_CHALLENGES = "profile_challenges";

    //SPECIFIC FEATURE DATA
    public static final String TOTAL_TIME = "total_time";
    public static final String WW_TASK_LEVEL = "ww_user_level";
    public static final String WW_TASK_ACHIEVED = "achieved_tasks";
    public static final String OPEN_MEN = "open_men";

    //MISC
    public static final String STATUS = "status";
    public static final String APP_VERSION = "appv";
    public static final String WEB_VIEW_URL = "webview_url";
    public static final String ANSWER_ID = "aid";
    public static final String ANSWER_TEXT = "atext";
    public static final String LOGIN_HASH_KEY = "hash";
    /**
     * The device id key did is separate from device_type and device_token, which sit in other
     * groups.
     */
    public static final String DEVICE_UID = "did";

    //Feedback
    public static final String USER_CONVERSATION_OBJ = "user_conversation";
    public static final String USER_OBJ = "user_obj";
    /**
     * Duplicates the lngid value of USER_LNG_ID.
     */
    public static final String LANG_ID = "lngid";
    public static final String CHALLENGE_STATS = "challenge_stats";
    /**
     * The challenge totals use total_win and total_lose, distinct from the per-result user_win and
     * opp_win keys in the achievement group.
     */
    public static final String CHALLENGE_TOTAL_WON = "total_win";
    public static final String CHALLENGE_TOTAL_LOSE = "total_lose";

}
