/*
 * Loads the login background image whose URL arrives in the start intent, records it in AppPrefs
 * and announces it through a local broadcast. onStartCommand passes the URL and startId to
 * ImageLoadHandler, which asks ImageCacheManager's Volley ImageLoader for the image. The listener
 * stores the URL under "current_url", and under "current_publish_url" when mode is 10, evicts the
 * previously stored image if the URL changed, broadcasts "login_image_receiver" and stops with its
 * startId. An empty URL instead evicts the stored image and clears "current_url".
 */
package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.banking.components.ImageCacheManager;
import com.banking.utils.AppPrefs;

public class LoginImageService
extends Service {
    private ImageLoadHandler handler;
    /**
     * 10 when there is no bundle; Bundle.getInt gives 0 for a missing key, so only an explicit or
     * defaulted 10 updates "current_publish_url".
     */
    private int mode;

    public LoginImageService() {
        this.handler = new ImageLoadHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which only stops the service; an intent without
        // a bundle makes mode default to 10.
        if (intent == null) {
            this.stopSelf(startId);
            // 1 is START_STICKY.
            return 1;
        }
        Bundle bundle = intent.getExtras();
        String imageUrl = bundle != null ? bundle.getString("login_image_url") : null;
        this.mode = bundle != null ? bundle.getInt("mode") : 10;
        if (!TextUtils.isEmpty((CharSequence)imageUrl)) {
            Message message = this.handler.obtainMessage();
            message.obj = imageUrl;
            // startId travels in arg1 so the later stopSelf(startId) stops the service only if no
            // newer start has arrived.
            message.arg1 = startId;
            this.handler.sendMessage(message);
        } else {
            String currentUrl = AppPrefs.getString("current_url", "");
            if (!TextUtils.isEmpty((CharSequence)currentUrl)) {
                ImageCacheManager.getInstance().evictImage(currentUrl);
                // Resetting to "" means a later image has no previous URL to evict.
                AppPrefs.putString("current_url", "");
            }
            this.stopSelf(startId);
        }
        return 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class ImageLoadHandler
    extends Handler {
        /**
         * One field serves all loads; the listener stops with the id of the most recently handled
         * message, whichever response arrives.
         */
        private int startId;
        private final ImageLoader.ImageListener listener = new ImageLoader.ImageListener(){

            @Override
            public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                boolean hasImage = container != null && container.getBitmap() != null;
                // An immediate response without an image is followed by the real one
                if (isImmediate && !hasImage) {
                    // An immediate answer without a bitmap is skipped because the loader calls
                    // back again with the finished load.
                    return;
                }
                if (hasImage) {
                    String previousUrl = AppPrefs.getString("current_url");
                    AppPrefs.putString("current_url", container.getRequestUrl());
                    if (LoginImageService.this.mode == 10) {
                        AppPrefs.putString("current_publish_url", container.getRequestUrl());
                    }
                    // The old image is evicted only when the URL changed, so reloading the same
                    // URL keeps it cached.
                    if (!TextUtils.isEmpty((CharSequence)previousUrl) && !previousUrl.equals(container.getRequestUrl())) {
                        ImageCacheManager.getInstance().evictImage(previousUrl);
                    }
                    Intent intent = new Intent("login_image_receiver");
                    intent.putExtra("login_image_url", container.getRequestUrl());
                    LocalBroadcastManager.getInstance(LoginImageService.this).sendBroadcast(intent);
                }
                // Also reached by a final response without a bitmap, which stops the service
                // without a broadcast or a preference change.
                LoginImageService.this.stopSelf(ImageLoadHandler.this.startId);
            }

            @Override
            public final void onErrorResponse(VolleyError error) {
                // On error the preferences and cache stay as they were.
                LoginImageService.this.stopSelf(ImageLoadHandler.this.startId);
            }
        };

        private ImageLoadHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            this.startId = message.arg1;
            String imageUrl = (String)message.obj;
            // The handler was built on the main thread, so the Volley ImageLoader.get call, which
            // requires the main thread, runs there.
            ImageCacheManager.getInstance().imageLoader.get(imageUrl, this.listener);
        }

    }

}
