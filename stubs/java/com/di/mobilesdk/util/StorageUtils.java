// Stand-in for the DI mobile SDK (com.di.mobilesdk), which no registry serves: the state of the
// device's external storage.
package com.di.mobilesdk.util;

import android.os.Environment;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** True when external storage is mounted, read-only or not. */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** True when external storage is mounted for writing. */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
