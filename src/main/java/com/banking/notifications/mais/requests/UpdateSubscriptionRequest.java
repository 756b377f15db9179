/*
 * PUTs a changed subscription through the same serializer as SubscribeRequest, so both send the
 * same body form; only the HTTP method and the request type differ.
 */
package com.banking.notifications.mais.requests;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.listeners.RequestListener;
import com.banking.notifications.mais.Subscription;

import java.util.Map;

/**
 * Changes a subscription of the customer (its conditions, its destinations).
 */
public class UpdateSubscriptionRequest extends Request {
    public final Subscription subscription;

    public UpdateSubscriptionRequest(String url, Map<String, String> headers, RequestListener listener, Subscription subscription) {
        super(RequestType.UPDATE_SUBSCRIPTION, url, headers, listener);
        this.subscription = subscription;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getBody() throws Exception {
        // The body is serialized when it is read, so edits made to the held subscription before
        // then are included.
        return Subscription.serializeSubscription(subscription);
    }
}
