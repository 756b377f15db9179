/*
 * Fetches the unsecured FI configuration through NetworkService, then refreshes the cached
 * configuration and login image before passing the reply to the ConfigListener registered under
 * AgentTypes.CONFIG_AGENT. Each onStart sends one request with this service as its callback and
 * counts it in pendingReplies; onMessage decrements the count and stops the service at zero.
 */
package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.banking.callbacks.ConfigListener;
import com.banking.callbacks.MessageHandler;
import com.banking.components.ImageCacheManager;
import com.banking.config.ServiceLocator;
import com.banking.controller.IFSApplication;
import com.banking.session.AppSession;
import com.banking.model.JSON.fiConfiguration.UnSecureLoginImageConfiguration;
import com.banking.model.request.beans.UnSecureConfigInfoObj;
import com.banking.utils.AgentTypes;
import com.banking.utils.AppPrefs;
import com.banking.utils.ConfigCache;

public class UnSecuredConfigService extends Service implements MessageHandler {

	private long requestId;
	private ConfigListener configListener;
	private int pendingReplies;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Create Instance of RequestObject
		UnSecureConfigInfoObj unSecureConfigInfoObj = new UnSecureConfigInfoObj();
		AppSession appSession = AppSession.getInstance();
		appSession.requestType = unSecureConfigInfoObj.getRequestType();
		appSession.storeRequest(unSecureConfigInfoObj,
				unSecureConfigInfoObj.getRequestId());

		requestId = unSecureConfigInfoObj.getRequestId();
		// Counted per start, so two starts before any reply need two replies before stopSelf runs,
		// while requestId keeps only the newest id.
		pendingReplies++;
		appSession.registerCallback(requestId, this);
		// Redirect the request to NetworkService
		Intent serviceIntent = new Intent(getApplicationContext(),
				NetworkService.class);
		serviceIntent.putExtra("requestId",
				unSecureConfigInfoObj.getRequestId());
		startService(serviceIntent);
	}

	@Override
	public final void onMessage(final Message msg) {
		final AppSession appSession = AppSession.getInstance();
		MessageHandler callback = appSession
				.getCallback(AgentTypes.CONFIG_AGENT);
		if (callback != null && callback instanceof ConfigListener) {
			// If a later lookup finds no ConfigListener, the listener found on an earlier reply is
			// kept.
			configListener = (ConfigListener) appSession
					.getCallback(AgentTypes.CONFIG_AGENT);
		}

		switch (msg.arg1) {
        case 2002:
            // The cached configuration is dropped before the new image configuration is read.
            ConfigCache.clear();
            final UnSecureLoginImageConfiguration imgConfig = ServiceLocator
                    .get(UnSecureLoginImageConfiguration.class);
            String imageUrl = imgConfig.getBrandingImage().getUrl();
            String currentUrl = AppPrefs.getString("current_publish_url",
					"");
            // Reload the login image when the url changed or it is not cached
            if (!currentUrl.equalsIgnoreCase(imageUrl)
                    || ImageCacheManager.getInstance().imageLoader.imageCache
                    .getCachedImage(imageUrl) == null) {

				// The login image reload is skipped while the session state equals 20. A null
				// branding URL fails the comparison above, so it takes this branch and is sent as
				// an empty string.
				if (IFSApplication.sessionState != 20) {
					Intent intent = new Intent(this, LoginImageService.class);
					intent.putExtra("mode", 10);
					intent.putExtra("login_image_url",
							imageUrl == null ? ""
									: imageUrl);
					startService(intent);
				}
			}
			break;
		default:
			// Every reply code other than 2002 resets the stored "lastTimeStamp" to 0.
			AppPrefs.putLong("lastTimeStamp", 0);
			break;
		}
		if (configListener != null) {
			configListener.onMessage(msg);
		}

		// The service stops once every started request has had a reply, whatever its outcome; the
		// listener has already been notified.
		pendingReplies--;
		if (pendingReplies <= 0) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		AppSession.getInstance().removeCallback(requestId);
		configListener = null;
		super.onDestroy();
	}

}
