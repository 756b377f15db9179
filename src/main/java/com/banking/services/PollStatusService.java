/*
 * Polls the MFA status by sending client-credential requests through NetworkService until a final
 * answer arrives, registering this service as the callback for each request. requestStatus sends a
 * request and restarts the SessionTimer. onMessage reads the reply, and handleStatus either
 * schedules the next request through pollHandler after pollingDelay milliseconds or reports the
 * final status and calls finishPolling. The listener is looked up again in AppSession under the
 * MFAPollStatusFragment tag on every reply.
 */
package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.banking.R;
import com.banking.activities.fragment.MFAPollStatusFragment;
import com.banking.callbacks.MessageHandler;
import com.banking.callbacks.PollStatusListener;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.ClientCredentialDataContainer;
import com.banking.model.request.beans.ClientCredentialInfoObj;
import com.banking.utils.SessionTimer;
import com.banking.utils.AppUtils;

public class PollStatusService extends Service implements MessageHandler {

	private int pollingDelay = AppUtils
			.getInteger2(R.integer.mfa_polling_delay);

	private PollStatusListener listener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// listener is only assigned in onMessage, so the first request of a start never calls
		// onRequestStarted.
		requestStatus();
		super.onStart(intent, startId);
	}

	@Override
	public final void onMessage(final Message msg) {
		final AppSession appSession = AppSession.getInstance();
		// If the fragment is not registered when a reply arrives, listener is null and status
		// updates for that reply are skipped.
		listener = (PollStatusListener) appSession
				.getCallback(MFAPollStatusFragment.FRAGMENT_TAG);
		switch (msg.arg1) {
		case 2002:
			if (listener != null)
				listener.setStatus("ACCEPTED");
			finishPolling();
			break;
		case 2008:
			// arg2 keys the error stored in AppSession; only a 401 that carries an MFA status is
			// handled as a status answer, and any other error goes to the listener and ends
			// polling.
			Object error = appSession.getError(msg.arg2);
			ClientCredentialDataContainer responseBean = error instanceof ClientCredentialDataContainer
					? (ClientCredentialDataContainer) error : null;
			if (responseBean != null
					&& responseBean.getHttpStatusCode() == 401
					&& responseBean.getMFAStatus() != null) {
				handleStatus(responseBean);
			} else {
				if (listener != null) {
					listener.onMessageReceived(msg);
					finishPolling();
				}
			}
			break;
		case 2009:
			handleStatus(null);
			break;
		default:
			if (listener != null) {
				listener.onMessageReceived(msg);
				finishPolling();
			}
			break;
		}
	}

	private void handleStatus(ClientCredentialDataContainer responseBean) {
		if (responseBean != null) {
			// INITIATED keeps polling; a positive attempt count first reports INVALID, so with 1
			// attempt the listener sees INVALID and another request follows after pollingDelay.
			if (responseBean.getMFAStatus().equalsIgnoreCase(
					"INITIATED")) {
				if (responseBean.getAttemptCount() > 0 && listener != null) {
					listener.setStatus("INVALID");
				}
				pollHandler.sendEmptyMessageDelayed(
						1001,
						pollingDelay);
			} else {
				if (listener != null) {
					listener.setStatus(responseBean.getMFAStatus());
				}
				// Any other status is final: scheduled polls are dropped so no request fires after
				// the service stops.
				pollHandler
						.removeMessages(1001);
				finishPolling();
			}
		} else {
			// Reached from code 2009, which polls again without updating the status.
			pollHandler.sendEmptyMessageDelayed(
					1001,
					pollingDelay);
		}
	}

	private long requestId;

	private Handler pollHandler = new Handler() {
		@Override
		public final void handleMessage(Message mesg) {
			requestStatus();
		}
	};

	private void finishPolling() {
		final SessionTimer sessionTimer = SessionTimer.getInstance();
		sessionTimer.lastInteractionTime = System.currentTimeMillis();
		sessionTimer.stop();
		stopSelf();
	}

	private void requestStatus() {
		// Create Instance of RequestObject
		final ClientCredentialInfoObj clientCredInfoObj = new ClientCredentialInfoObj();
		AppSession appSession = AppSession.getInstance();
		appSession.requestType = clientCredInfoObj.getRequestType();
		appSession.storeRequest(clientCredInfoObj,
				clientCredInfoObj.getRequestId());
		SessionTimer sessionTimer = SessionTimer.getInstance();
		sessionTimer.start();
		sessionTimer.reset();
		// Each poll gets a new request id and only the latest is kept, so onDestroy removes only
		// the last request's callback.
		requestId = clientCredInfoObj.getRequestId();
		appSession.registerCallback(requestId, this);
		if (listener != null) {
			listener.onRequestStarted(clientCredInfoObj.getRequestType());
		}
		// Redirect the request to NetworkService
		Intent serviceIntent = new Intent(getApplicationContext(),
				NetworkService.class);
		serviceIntent.putExtra("requestId",
				clientCredInfoObj.getRequestId());
		startService(serviceIntent);
	}

	@Override
	public void onDestroy() {
		// Cancels a scheduled poll so requestStatus does not run after the service is gone.
		if (pollHandler.hasMessages(1001))
			pollHandler
					.removeMessages(1001);
		AppSession.getInstance().removeCallback(requestId);
		listener = null;
		super.onDestroy();
	}

}
