/*
 * Success of GET_SUBSCRIPTIONS, carrying the Subscriptions object; the constructor fixes the type,
 * so callers supply only the id and the payload.
 */
package com.banking.notifications.responses.subscriptions;

import com.banking.notifications.core.RequestType;
import com.banking.notifications.mais.Subscriptions;
import com.banking.notifications.responses.Response;

public class GetSubscriptionsResponse extends Response {
    public final Subscriptions subscriptions;

    public GetSubscriptionsResponse(int requestId, Subscriptions subscriptions) {
        super(requestId, RequestType.GET_SUBSCRIPTIONS);
        this.subscriptions = subscriptions;
    }
}
