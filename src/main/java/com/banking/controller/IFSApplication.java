package com.banking.controller;

import android.app.Application;
import android.content.Context;

import com.banking.R;
import com.banking.pushcampaign.PushCampaign;
import com.banking.pushcampaign.PushCampaignFactory;
import com.banking.utils.AppUtils;

/**
 * The application: gives AppUtils its context, starts the marketing push campaign that
 * PushCampaignFactory chooses and holds the app-wide state the code reads.
 */
public class IFSApplication extends Application {

    /** The session state; 20 while a logged-in session is active. */
    public static int sessionState;
    public static boolean demoMode;
    public static boolean isDemoUser;

    private static Context appContext;

    /** The FI's brand art. */
    public final BrandAssets brandAssets = new BrandAssets();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppUtils.setContext(appContext);
        PushCampaign pushCampaign = PushCampaignFactory.getInstance(this);
        pushCampaign.initialize(this);
        pushCampaign.registerUnauthorizedListener(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The FI's brand art: light art goes on the dark bars of the brand, dark art on light ones. */
    public static final class BrandAssets {
        public boolean assetIsLight() {
            return AppUtils.getBoolean2(R.bool.brand_assets_light);
        }
    }
}
