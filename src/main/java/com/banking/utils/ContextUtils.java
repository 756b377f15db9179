package com.banking.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.banking.R;
import com.banking.controller.IFSApplication;

/**
 * Facts about the device and the app's mode, and themed contexts for dialogs.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static Context getThemedContext(Context context) {
        return new ContextThemeWrapper(context, R.style.AppTheme);
    }

    /** The theme attribute of the icon that alert dialogs show. */
    public static int getDialogIconAttr() {
        return android.R.attr.alertDialogIcon;
    }

    /** The context dialogs are built in: the activity in the app's theme. */
    public static Context getDialogContext(Context context) {
        return getThemedContext(context);
    }

    public static boolean isTablet() {
        return AppUtils.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Android 2.3 (API 10) and older, which have their own dialog styles. */
    public static boolean isLegacyOsVersion() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /** Html reads the <b> tag on the supported versions, so bold text is marked with it. */
    public static boolean useBoldTag() {
        return true;
    }

    public static boolean canMakePhoneCalls() {
        return AppUtils.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isChromeInstalled() {
        try {
            AppUtils.getContext().getPackageManager().getPackageInfo("com.android.chrome", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasCamera() {
        return AppUtils.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isDemoMode() {
        return IFSApplication.demoMode;
    }

    /** Whether the device has no home-screen widgets. */
    public static boolean isWidgetUnavailable() {
        return !AppUtils.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS);
    }

    public static boolean isAppLinksDisabled() {
        return AppUtils.getBoolean2(R.bool.app_links_disabled);
    }
}
