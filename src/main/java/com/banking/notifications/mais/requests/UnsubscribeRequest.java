/*
 * Sends a DELETE for one subscription named in the url, overriding only the method; subscriptionId
 * is kept on the request and is not put into the url or the body here.
 */
package com.banking.notifications.mais.requests;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.listeners.RequestListener;

import java.util.Map;

/**
 * Removes a subscription of the customer; url names it.
 */
public class UnsubscribeRequest extends Request {
    public final String subscriptionId;

    public UnsubscribeRequest(String url, Map<String, String> headers, RequestListener listener, String subscriptionId) {
        super(RequestType.UNSUBSCRIBE, url, headers, listener);
        this.subscriptionId = subscriptionId;
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
