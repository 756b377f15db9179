package com.banking.components;

import android.content.Context;

import com.banking.utils.AppPrefs;

/**
 * Counts the events (such as logins) after which the user may be asked to rate the app.
 */
public final class AppRater {

    private static AppRater instance;

    private AppRater() {
    }

    public static synchronized AppRater getInstance(Context context) {
        if (instance == null) {
            instance = new AppRater();
        }
        return instance;
    }

    /** Counts one more occurrence of the event. */
    public void logEvent(String event) {
        AppPrefs.putInt("app_rater_" + event, AppPrefs.getInt("app_rater_" + event) + 1);
    }
}
