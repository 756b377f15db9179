/*
 * Holds one shared image-loading stack: a Volley request queue with a 10 MB disk cache over an
 * Apache HTTP client, plus a tiny in-memory bitmap cache, both wrapped in an ImageLoader. Callers
 * reach the stack through getInstance. The first call builds and starts the queue, picking the
 * cache folder at that moment. evictImage removes one image from disk but empties the whole memory
 * cache.
 */
package com.banking.components;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.banking.utils.AppUtils;
import com.di.mobilesdk.util.StorageUtils;

import java.io.File;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class ImageCacheManager
{

    private static ImageCacheManager		instance;

    public RequestQueue		requestQueue;

    private MemoryBitmapCache	memoryCache;

    public CachingImageLoader		imageLoader;

    /**
     * Singleton accessor method
     */
    public static synchronized ImageCacheManager getInstance() {
	// The instance is created on the first call. Later calls return the same queue, loader and
	// caches.
	if (instance == null) {
	    instance = new ImageCacheManager();
	}
	return instance;
    }

    /**
     * Private Constructor
     */
    private ImageCacheManager() {
	// External cache storage is used only when it is both present and writable. Otherwise the
	// app's internal cache folder holds the images, under a "login" subfolder.
	boolean useExternalCacheDirAvailable = (StorageUtils.isExternalStorageAvailable() && StorageUtils.isExternalStorageWritable());
	final File rootCache = useExternalCacheDirAvailable ? AppUtils.getContext().getExternalCacheDir() : AppUtils.getContext().getCacheDir();
	final File mImageCacheDir = new File(rootCache, "login");
	DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
	final HttpParams mHttpParams = mDefaultHttpClient.getParams();

	// The client is rebuilt around a thread-safe connection manager that keeps the first client's
	// params and scheme registry. The queue's network threads share this one client.
	ThreadSafeClientConnManager mClientConnectionManager = new ThreadSafeClientConnManager(mHttpParams, mDefaultHttpClient.getConnectionManager().getSchemeRegistry());

	mDefaultHttpClient = new DefaultHttpClient(mClientConnectionManager, mHttpParams);
	final HttpClientStack stack = new HttpClientStack(mDefaultHttpClient);
	final BasicNetwork network = new BasicNetwork(stack);
	// 10 MB disk cache
	final DiskBasedCache diskCache = new DiskBasedCache(mImageCacheDir, 10485760);
	requestQueue = new RequestQueue(diskCache, network);
	// start launches the queue's cache and network dispatcher threads, which process the requests
	// the loader adds.
	requestQueue.start();
	memoryCache = new MemoryBitmapCache();
	imageLoader = new CachingImageLoader(requestQueue, memoryCache);

    }

    public void evictImage(String imgId) {
	// Only the disk entry keyed by imgId is removed. evictAll drops every bitmap in memory,
	// including bitmaps for other images.
	requestQueue.getCache().remove(imgId);
	memoryCache.evictAll();
    }

    /**
     * The image loader, with its memory cache open to callers that look for an image already loaded.
     */
    public static final class CachingImageLoader extends ImageLoader {
	/**
	 * This is the same cache instance the superclass stores into, so lookups through this field
	 * see what the loader has cached.
	 */
	public final MemoryBitmapCache imageCache;

	CachingImageLoader(final RequestQueue queue, final MemoryBitmapCache cache) {
	    super(queue, cache);
	    imageCache = cache;
	}
    }

    public static final class MemoryBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	MemoryBitmapCache() {
	    // The default LruCache sizeOf counts entries, so at most two bitmaps stay in memory. A
	    // third put evicts the least recently used one.
	    super(2);
	}

	/**
	 * The bitmap loaded for url at full size (as ImageLoader.get(url, listener) loads it), or null.
	 * The key is the loader's: width, height and scale type, then the url.
	 */
	public Bitmap getCachedImage(final String url) {
	    // The key only matches entries stored with zero maximum width and height and the
	    // CENTER_INSIDE scale type. Requests for a sized image are not found here.
	    return get("#W0#H0#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url);
	}

	/**
	 * Keys arrive already built by ImageLoader and are used unchanged, both here and in putBitmap.
	 */
	@Override
	public Bitmap getBitmap(final String url) {

	    return get(url);

	}

	@Override
	public void putBitmap(final String url, final Bitmap bitmap) {
	    put(url, bitmap);

	}
    }
}
