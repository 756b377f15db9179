package com.banking.components;

import com.banking.components.cache.DiskImageCache;
import com.banking.utils.AppUtils;

import java.io.File;

/**
 * The app's one cache of downloaded images (e.g. the icons of configured menu links), kept in
 * memory and in the app's cache folder.
 */
public final class BitmapCache extends DiskImageCache {

    private static BitmapCache instance;

    private BitmapCache() {
        super();
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    @Override
    public File getCacheDir() {
        return new File(AppUtils.getContext().getCacheDir(), "bitmaps");
    }
}
