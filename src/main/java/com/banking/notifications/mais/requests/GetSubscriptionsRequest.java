/*
 * Asks for the customer's subscriptions as a GET_SUBSCRIPTIONS request, keeping Request's default
 * method and body.
 */
package com.banking.notifications.mais.requests;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.listeners.RequestListener;

import java.util.Map;

public class GetSubscriptionsRequest extends Request {
    public GetSubscriptionsRequest(String url, Map<String, String> headers, RequestListener listener) {
        super(RequestType.GET_SUBSCRIPTIONS, url, headers, listener);
    }
}
