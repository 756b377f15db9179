package com.banking.components;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.m;
import com.android.volley.toolbox.a_2;
import com.android.volley.toolbox.c;
import com.android.volley.toolbox.d;
import com.android.volley.toolbox.h;
import com.banking.utils.AppUtils;
import com.di.mobilesdk.util.StorageUtils;

import java.io.File;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class ImageCacheManager
{

    private static ImageCacheManager		instance;

    public m		requestQueue;

    private MemoryBitmapCache	memoryCache;

    public h		imageLoader;

    /**
     * Singleton accessor method
     */
    public static synchronized ImageCacheManager getInstance() {
	// The method is synchronized, so concurrent first calls build only one instance.
	if (instance == null) {
	    instance = new ImageCacheManager();
	}
	return instance;
    }

    /**
     * Private Constructor
     */
    private ImageCacheManager() {
	// The external cache dir is used only when storage is both present and writable; otherwise the
	// internal cache dir is used.
	boolean useExternalCacheDirAvailable = (StorageUtils.isExternalStorageAvailable() && StorageUtils.isExternalStorageWritable());
	final File rootCache = useExternalCacheDirAvailable ? AppUtils.getContext().getExternalCacheDir() : AppUtils.getContext().getCacheDir();
	final File mImageCacheDir = new File(rootCache, "login");
	DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
	final HttpParams mHttpParams = mDefaultHttpClient.getParams();

	// A thread-safe connection manager lets the queue's worker threads share one HTTP client.
	ThreadSafeClientConnManager mClientConnectionManager = new ThreadSafeClientConnManager(mHttpParams, mDefaultHttpClient.getConnectionManager().getSchemeRegistry());

	mDefaultHttpClient = new DefaultHttpClient(mClientConnectionManager, mHttpParams);
	final d stack = new d(mDefaultHttpClient);
	final a_2 network = new a_2(stack);
	// 10 MB disk cache
	final c diskCache = new c(mImageCacheDir, 10485760);
	requestQueue = new m(diskCache, network, (byte) 0);
	requestQueue.a();
	memoryCache = new MemoryBitmapCache();
	imageLoader = new h(requestQueue, memoryCache);

    }

    public void evictImage(String imgId) {
	requestQueue.d.b(imgId);
	// Clears every bitmap held in memory, not only the one for imgId.
	memoryCache.evictAll();
    }

    private final class MemoryBitmapCache extends LruCache<String, Bitmap> implements h.b_2 {

	public MemoryBitmapCache() {
	    // LruCache counts each entry as 1 by default, so at most two bitmaps are kept in memory.
	    super(2);
	}

	@Override
	public Bitmap a(final String url) {

	    return get(url);

	}

	@Override
	public void a(final String url, final Bitmap bitmap) {
	    put(url, bitmap);

	}
    }
}
