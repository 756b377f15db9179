/*
 * Success of UPDATE_SUBSCRIPTION, carrying a Subscription; the constructor fixes the type, so
 * callers pass only the request id and the subscription.
 */
package com.banking.notifications.responses.subscriptions;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.mais.Subscription;
import com.banking.notifications.responses.Response;

public class UpdateSubscriptionResponse extends Response {
    public final Subscription subscription;

    public UpdateSubscriptionResponse(int requestId, Subscription subscription) {
        super(requestId, RequestType.UPDATE_SUBSCRIPTION);
        this.subscription = subscription;
    }
}
