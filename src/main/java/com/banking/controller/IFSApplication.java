package com.banking.controller;

import android.app.Application;
import android.content.Context;

import com.banking.utils.AppUtils;

/**
 * The application: gives AppUtils its context and holds the app-wide state the code reads.
 */
public class IFSApplication extends Application {

    /** The session state; 20 while a logged-in session is active. */
    public static int sessionState;
    public static boolean demoMode;
    public static boolean isDemoUser;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppUtils.setContext(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
