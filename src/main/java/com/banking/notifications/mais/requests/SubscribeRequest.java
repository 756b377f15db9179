/*
 * POSTs a new subscription; its body comes from Subscription.serializeSubscription applied to the
 * held subscription when getBody is called, not when the request is built.
 */
package com.banking.notifications.mais.requests;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.listeners.RequestListener;
import com.banking.notifications.mais.Subscription;

import java.util.Map;

/**
 * Adds a subscription of the customer.
 */
public class SubscribeRequest extends Request {
    public final Subscription subscription;

    public SubscribeRequest(String url, Map<String, String> headers, RequestListener listener, Subscription subscription) {
        super(RequestType.SUBSCRIBE, url, headers, listener);
        this.subscription = subscription;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getBody() throws Exception {
        // A serialization failure passes to the caller through getBody's throws clause.
        return Subscription.serializeSubscription(subscription);
    }
}
