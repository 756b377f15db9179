/*
 * Success of SUBSCRIBE, carrying a Subscription; the constructor fixes the type, so only the id
 * and the subscription are passed.
 */
package com.banking.notifications.responses.subscriptions;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.mais.Subscription;
import com.banking.notifications.responses.Response;

public class SubscribeResponse extends Response {
    public final Subscription subscription;

    public SubscribeResponse(int requestId, Subscription subscription) {
        super(requestId, RequestType.SUBSCRIBE);
        this.subscription = subscription;
    }
}
