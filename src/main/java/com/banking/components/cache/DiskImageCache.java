/*
 * Two-level bitmap cache: a byte-bounded in-memory LruCache in front of a DiskLruCache stored in
 * the folder a subclass supplies. The constructor opens the disk cache on a background task. Until
 * that attempt ends, disk readers and writers wait on lock while opening is true. getBitmap checks
 * memory first, then disk, and copies disk hits into memory. DownloadTask fetches a URL's bytes,
 * writes them to disk under an MD5 hex key unless already present, and puts the decoded bitmap in
 * memory. Errors trigger a vibration and are not thrown to callers.
 */
package com.banking.components.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import com.banking.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DiskImageCache {
    /**
     * Stays null until OpenCacheTask finishes, and remains null if opening failed. In that case
     * every disk read misses and no download is written to disk.
     */
    DiskLruCache diskCache;
    /**
     * sizeOf is overridden to count bitmap bytes, so maxSize limits the total bytes held,
     * not the number of bitmaps.
     */
    LruCache<String, Bitmap> memoryCache;
    /**
     * The same limit serves both tiers: 10 MB of bitmap bytes in memory and a 10 MB size passed to
     * the disk cache.
     */
    final int maxSize = 10 * 1024 * 1024; // 10MB

    /**
     * Guards diskCache and opening. Waiters loop on opening, so a spurious wake-up simply waits
     * again.
     */
    final Object lock = new Object();
    /**
     * True from construction until the open attempt ends, whether it succeeded or failed.
     */
    boolean opening = true;

    public DiskImageCache() {

        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Example: a 100x100 ARGB_8888 bitmap has 400 row bytes and counts 40,000 bytes
                // toward the 10 MB limit.
                return value.getRowBytes() * value.getHeight();
            }
        };

        OpenCacheTask openCacheTask = new OpenCacheTask();
        // getCacheDir runs inside the base constructor, before a subclass's field initializers
        // run, so its result must not depend on subclass fields.
        File folder = getCacheDir();
        // The constructor returns before the disk cache is ready. Disk access blocks until the
        // background open completes.
        openCacheTask.execute(folder);
    }

    public abstract File getCacheDir();

    public final Bitmap getBitmap(String url)
    {
        Bitmap bitmap = null;
        // A null url skips the memory cache, and readFromDisk also returns null for it.
        if (null != url && null != memoryCache)
        {
            bitmap = memoryCache.get(url);
        }
        if (null == bitmap)
        {
            // This can block on lock until the open finishes, so a call made on the main thread
            // may stall here.
            bitmap = readFromDisk(url);
            // Disk hits are stored in memory, so the next call for the same url skips the disk.
            if (null != bitmap && null != url && null != bitmap && null != memoryCache)
            {
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    private class OpenCacheTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... dirs)
        {
            synchronized (lock) {
                File folder = dirs[0];
                try {
                    // When this throws, execution still falls through to clear opening and wake
                    // waiters, leaving diskCache null.
                    diskCache = DiskLruCache.open(folder, maxSize);
                } catch (IOException e) {
                    new StringBuilder("Exception while opening DiskLruCache : ").append(e.getMessage());
                    AppUtils.vibrateOnError();
                } catch (IllegalArgumentException e) {
                    new StringBuilder("Exception while opening DiskLruCache : ").append(e.getMessage());
                    AppUtils.vibrateOnError();
                }
                opening = false;
                // Wakes every thread blocked in readFromDisk or DownloadTask waiting for the open
                // to end.
                lock.notifyAll();
            }
            return null;
        }
    }

    /**
     * Downloads the image at the given URL and stores it in the disk and memory caches.
     */
    public class DownloadTask extends AsyncTask<URL, Void, Void> {
        @Override
        protected Void doInBackground(URL... urls)
        {
            try {
                URL url = urls[0];
                // The whole response is read into memory before any lock is taken, so a slow
                // download does not hold up cache readers.
                InputStream connectionStream = url.openConnection().getInputStream();
                byte[] data;
                try {
                    data = org.apache.commons.io.IOUtils.toByteArray(connectionStream);
                } finally {
                    connectionStream.close();
                }
                if (data != null) {
                    String urlString = url.toString();
                    if (urlString != null && data != null) {
                        synchronized (lock) {
                            // Writes wait until the open attempt has ended, whether it succeeded
                            // or failed.
                            while (opening) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    new StringBuilder("Exception while waiting for DiskLruCache : ").append(e.getMessage());
                                    AppUtils.vibrateOnError();
                                }
                            }
                            if (diskCache != null) {
                                // readFromDisk uses the same hash of the full URL string, so
                                // getBitmap(url.toString()) finds this entry.
                                String key = hashKey(urlString);
                                OutputStream outputStream = null;
                                try {
                                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                                    // An existing entry is left as it is; its stream and snapshot
                                    // are only closed to release them.
                                    if (snapshot != null) {
                                        // Already cached on disk
                                        snapshot.streams[0].close();
                                        snapshot.close();
                                    } else {
                                        DiskLruCache.Editor editor = diskCache.edit(key);
                                        // A null editor means this download is not written to
                                        // disk, though it still reaches the memory cache below.
                                        if (editor != null) {
                                            outputStream = editor.newOutputStream();
                                            outputStream.write(data);
                                            outputStream.close();
                                            editor.commit();
                                            diskCache.flush();
                                        }
                                    }
                                } catch (IOException e) {
                                    new StringBuilder("IOException while writing to DiskLruCache : ").append(e.getMessage());
                                    AppUtils.vibrateOnError();
                                } catch (Exception e) {
                                    new StringBuilder("IOException while writing to DiskLruCache : ").append(e.getMessage());
                                    AppUtils.vibrateOnError();
                                } finally {
                                    // Closes the stream again in case a write threw before the
                                    // explicit close.
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (IOException e) {
                                            new StringBuilder("IOException while closing DiskLruCache OutputStream data : ").append(e.getMessage());
                                            AppUtils.vibrateOnError();
                                        }
                                    }
                                }
                            }
                            lock.notifyAll();
                        }
                        // Decoding happens outside the lock. Bytes that are not a decodable image
                        // are still kept on disk but never reach memory.
                        if (memoryCache != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap != null) {
                                memoryCache.put(urlString, bitmap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while connecting, reading or caching ends the task after the error
                // vibration, and nothing is thrown.
                new StringBuilder("Exception - ").append(e.toString());
                AppUtils.vibrateOnError();
            }
            return null;
        }
    }

    private Bitmap readFromDisk(String url) {
        Bitmap bitmap = null;
        // A null url returns null without taking the lock.
        if (null != url) {
            synchronized (lock) {
                while (opening) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        new StringBuilder("Exception while waiting for DiskLruCache : ").append(e.getMessage());
                        AppUtils.vibrateOnError();
                    }
                }
                // If the open failed, diskCache is null and every read misses.
                if (diskCache != null) {
                    String key = hashKey(url);
                    InputStream inputStream = null;
                    DiskLruCache.Snapshot snapshot = null;
                    try {
                        snapshot = diskCache.get(key);
                        if (null != snapshot) {

                            // The entry's first stream holds the raw image bytes that DownloadTask
                            // wrote.
                            inputStream = snapshot.streams[0];

                            byte[] data = org.apache.commons.io.IOUtils.toByteArray(inputStream);
                            // decodeByteArray returns null for bytes that are not an image, so a
                            // corrupt entry reads as a miss.
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            snapshot.close();
                        }
                    } catch (IOException e) {
                        new StringBuilder("Exception while reading from DiskLruCache : ").append(e.getMessage());
                        AppUtils.vibrateOnError();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                new StringBuilder("IOException while closing DiskLruCache InputStream data : ").append(e.getMessage());
                                AppUtils.vibrateOnError();
                            }
                        }
                    }
                }
                lock.notifyAll();
            }
        }
        return bitmap;
    }

    /**
     * Builds a file-safe key from the lowercase hex of the string's MD5 digest, always 32
     * characters. If MD5 is unavailable, the decimal String.hashCode is used instead, which may
     * carry a minus sign.
     */
    static String hashKey(String key) {
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so keys for non-ASCII strings depend on
            // it.
            digest.update(key.getBytes());
            byte[] bytes = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i=0; i<bytes.length; ++i) {
                String hex = Integer.toHexString(0xFF & bytes[i]);
                // Bytes below 0x10 are padded to two digits, so 0x0A becomes "0a" rather than "a",
                // keeping every key the same length.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            hash = String.valueOf(key.hashCode());
        }
        return hash;
    }

}
