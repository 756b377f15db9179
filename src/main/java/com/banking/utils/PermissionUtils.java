package com.banking.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.banking.R;

/**
 * Runtime permissions. One request at a time: a request made while another waits for the user's
 * answer is not sent, until the screen that gets the answer calls resetRequestState.
 */
public final class PermissionUtils {

    /** The scheme of the app's own settings page (package:NAME). */
    public static final String PACKAGE_SCHEME = "package";

    private static boolean requestPending;

    private PermissionUtils() {
    }

    /** Before Android 6 permissions are granted at install, so there is nothing to ask. */
    public static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean needsPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission; the answer goes to the activity's onRequestPermissionsResult.
     *
     * @return true when the permission is granted already, so nothing was asked
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        if (!needsPermission(activity, permission)) {
            return true;
        }
        if (!requestPending) {
            requestPending = true;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }

    /**
     * Asks for the permission; the answer goes to the fragment's onRequestPermissionsResult.
     *
     * @return true when the permission is granted already, so nothing was asked
     */
    public static boolean requestPermission(Fragment fragment, String permission, int requestCode) {
        if (!needsPermission(fragment.getContext(), permission)) {
            return true;
        }
        if (!requestPending) {
            requestPending = true;
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
        return false;
    }

    /** Called with the user's answer: the next request may be sent. */
    public static void resetRequestState() {
        requestPending = false;
    }

    /** Whether the user granted what was asked; an empty answer (the request was cancelled) is no. */
    public static boolean isGranted(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /** Tells the user that the feature needs the permission that was denied. */
    public static void showPermissionDeniedDialog(Activity activity, int titleId, int messageId) {
        new AlertDialog.Builder(ContextUtils.getThemedContext(activity)).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(R.string.AlertButton_OK, null).show();
    }
}
