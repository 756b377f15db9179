/*
 * Success of UNSUBSCRIBE, carrying the id of the subscription that was removed.
 */
package com.banking.notifications.responses.subscriptions;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.responses.Response;

public class UnsubscribeResponse extends Response {
    public final String subscriptionId;

    public UnsubscribeResponse(int requestId, String subscriptionId) {
        super(requestId, RequestType.UNSUBSCRIBE);
        this.subscriptionId = subscriptionId;
    }
}
