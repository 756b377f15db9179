// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: facts about the
// installed app, read from the package manager.
package com.di.mobilesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.di.mobilesdk.exception.MobileSdkException;

public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The app's version name, as the manifest gives it.
     *
     * @throws MobileSdkException when there is no context or the package is unknown
     */
    public static String getVersion(Context context) throws MobileSdkException {
        if (context == null) {
            throw new MobileSdkException("No context");
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new MobileSdkException("Package not found: " + context.getPackageName(), e);
        }
    }
}
