package com.banking.notifications;

import android.content.Context;
import android.text.TextUtils;

import com.banking.R;
import com.banking.notifications.listeners.RequestListener;
import com.banking.notifications.mais.requests.GetMessageHistoryRequest;
import com.banking.notifications.model.AccountViewModel;
import com.banking.notifications.request.ParseContext;
import com.banking.notifications.request.ResponseStatus;
import com.banking.notifications.responses.ErrorResponse;
import com.banking.notifications.responses.Response;
import com.banking.notifications.responses.subscriptions.MessageHistoryResponse;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The messages list's link to the alerts service for the signed-in customer: it hears the answers
 * of the message history requests that the list tracks and hands them to the list. Answers of
 * requests no longer tracked (the list went away) are dropped.
 */
public final class NotificationController implements RequestListener {
    public static final AtomicInteger requestCounter = new AtomicInteger();
    private static NotificationController instance;

    /** The FI id and the customer id that the alerts service knows the customer by. */
    public final String requestContext;
    public final String subscriberId;
    public final NotificationSender sender;
    public final List<Integer> trackedRequests = new ArrayList<>();
    /** The history request in flight, or null. */
    public GetMessageHistoryRequest activeRequest;
    private NotificationListener listener;

    private NotificationController(Context context, String fiId, String customerId) {
        requestContext = fiId;
        subscriberId = customerId;
        sender = new NotificationSender(context);
    }

    /** The controller of the signed-in customer, now telling listener; null when nobody is signed in. */
    public static synchronized NotificationController getInstance(Context context, NotificationListener listener) {
        String customerId = AppSession.getInstance().customerId;
        if (TextUtils.isEmpty(customerId)) {
            return null;
        }
        if (instance == null || !customerId.equals(instance.subscriberId)) {
            reset();
            instance = new NotificationController(context,
                    AppUtils.normalizeDiPrefix(AppUtils.resolveStringId(R.string.fiid)), customerId);
        }
        instance.listener = listener;
        return instance;
    }

    /** 0 while the session that the requests are signed with is open. */
    public int getState() {
        return AppSession.getInstance().isLoggedIn ? 0 : 1;
    }

    public void detach() {
        listener = null;
        synchronized (trackedRequests) {
            trackedRequests.clear();
        }
    }

    /** Drops the controller and its requests; the next getInstance makes a new one. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.detach();
            instance.sender.cancelAll();
            instance = null;
        }
    }

    /** Waits again for the request in flight, whose answer then comes to the listener. */
    public void resumeActiveRequest() {
        synchronized (trackedRequests) {
            if (activeRequest != null && !trackedRequests.contains(activeRequest.requestId)) {
                trackedRequests.add(activeRequest.requestId);
            }
        }
    }

    private boolean untrack(int requestId) {
        if (activeRequest != null && activeRequest.requestId == requestId) {
            activeRequest = null;
        }
        synchronized (trackedRequests) {
            return trackedRequests.remove(Integer.valueOf(requestId));
        }
    }

    @Override
    public void onEvent(Response event) {
        if (untrack(event.requestId) && listener != null && event instanceof MessageHistoryResponse) {
            listener.onMessagesReceived(((MessageHistoryResponse) event).messages);
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        if (untrack(error.getRequestId()) && listener != null) {
            listener.onNotificationError(new AccountViewModel(error.getRequestId(), ParseContext.GET_MESSAGES, error.message,
                    error.status != null ? ResponseStatus.SERVICE_ERROR : ResponseStatus.UNKNOWN_ERROR, error.cause));
        }
    }
}
