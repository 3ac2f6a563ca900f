/*
 * Wraps the app's default SharedPreferences with typed getters and setters, plus a pair for the
 * now-playing title under its own key. Getters give false or an empty string when a key is absent.
 * Setters use apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a get right after a set sees the new value.
 */
package com.melbedex.radiolite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class SharedPrefsUtils {

    private static final String NOW_PLAYING_TITLE = "now_playing_title";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringPreference(Context context, String key) {
        // The empty-string default is what LocaleHelper.onAttach checks for before it falls back
        // to the device language.
        return getPreferences(context).getString(key, "");
    }

    public static void setStringPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getNowPlayingTitle(Context context) {
        return getStringPreference(context, NOW_PLAYING_TITLE);
    }

    public static void setNowPlayingTitle(Context context, String title) {
        setStringPreference(context, NOW_PLAYING_TITLE, title);
    }
}
