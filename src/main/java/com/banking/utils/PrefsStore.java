package com.banking.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file, one per store name (for example per user or per device).
 */
public class PrefsStore {

    public final SharedPreferences preferences;

    public PrefsStore(String name) {
        preferences = AppUtils.getContext().getSharedPreferences("store_" + name, Context.MODE_PRIVATE);
    }

    /** Whether the store of that name holds anything. */
    public static boolean prefsExist(String name) {
        return !new PrefsStore(name).preferences.getAll().isEmpty();
    }

    /** Removes everything from the store. */
    public void clear() {
        preferences.edit().clear().apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /** A boolean that is false until set. */
    public boolean getFlag(String key) {
        return preferences.getBoolean(key, false);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
