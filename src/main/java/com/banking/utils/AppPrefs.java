package com.banking.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preferences, read and written through static calls.
 */
public final class AppPrefs {

    private static final String NAME = "app_prefs";

    private AppPrefs() {
    }

    private static SharedPreferences prefs() {
        return AppUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The user name as the server knows it: without surrounding blanks, in lower case; null stays null. */
    public static String normalizeUserName(String userName) {
        return userName != null ? userName.trim().toLowerCase(java.util.Locale.US) : null;
    }

    /** Opens the preferences ahead of their first use (a service that starts on its own calls it). */
    public static void init() {
        prefs();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
