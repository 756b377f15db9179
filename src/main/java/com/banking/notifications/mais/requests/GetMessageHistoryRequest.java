package com.banking.notifications.mais.requests;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.listeners.RequestListener;

import java.util.Map;

/**
 * The customer's alerts sent since the cursor in url. A forward (refreshing) request may be sent
 * while another is in flight; otherwise the one in flight is waited for.
 */
public class GetMessageHistoryRequest extends Request {
    public final boolean canSend;
    public int requestId;

    public GetMessageHistoryRequest(String url, Map<String, String> headers, RequestListener listener, boolean forward) {
        super(RequestType.GET_MESSAGE_HISTORY, url, headers, listener);
        this.canSend = forward;
    }
}
