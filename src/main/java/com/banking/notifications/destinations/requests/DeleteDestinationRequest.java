/*
 * Sends a DELETE for one destination named in the url; only the method is overridden, so the body
 * is Request's default.
 */
package com.banking.notifications.destinations.requests;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.listeners.RequestListener;

import java.util.Map;

/**
 * Removes a destination of the customer; url names it.
 */
public class DeleteDestinationRequest extends Request {
    /**
     * Kept on the request object only; it is not put into the url or the body here.
     */
    public final String destinationId;

    public DeleteDestinationRequest(String url, Map<String, String> headers, RequestListener listener, String destinationId) {
        super(RequestType.DELETE_DESTINATION, url, headers, listener);
        this.destinationId = destinationId;
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
