/*
 * Asks for the customer's destinations under GET_DESTINATIONS, keeping Request's default method
 * and body.
 */
package com.banking.notifications.destinations.requests;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.listeners.RequestListener;

import java.util.Map;

public class GetDestinationsRequest extends Request {
    public GetDestinationsRequest(String url, Map<String, String> headers, RequestListener listener) {
        super(RequestType.GET_DESTINATIONS, url, headers, listener);
    }
}
