package com.brabevex.connectionlayer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Locale;

/**
 * Keeps the app language chosen by the user (an abbreviation such as "en" or "ar") in the default
 * SharedPreferences and applies it to activity contexts. Until one is chosen the device language
 * is used.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "app_language";

    /**
     * For attachBaseContext: the context with the stored language.
     */
    public static Context onAttach(Context context) {
        return setLocale(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Stores the language and returns a context using it. Activities already running keep their
     * language until they are recreated.
     */
    public static Context setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SELECTED_LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return createContext(context, locale);
    }

    public static boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Resources in the given language, whatever the app language is.
     */
    public static Resources getLocalResources(Context context, String language) {
        return createContext(context, new Locale(language)).getResources();
    }

    private static Context createContext(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
