/*
 * Sends a PUT whose body is a caller-built NotificationChannel2 written as XML by Simple's
 * Persister; unlike the create request, it takes a whole destination rather than filling one in.
 */
package com.banking.notifications.destinations.requests;

import com.banking.notifications.core.Request;
import com.banking.notifications.core.RequestType;
import com.banking.notifications.destinations.NotificationChannel2;
import com.banking.notifications.listeners.RequestListener;

import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;
import java.util.Map;

/**
 * Changes a destination of the customer (its address, after a new push token).
 */
public class UpdateDestinationRequest extends Request {
    /**
     * The constructor stores the caller's object as given, so changes the caller makes before
     * getBody runs show up in the body.
     */
    public final NotificationChannel2 destination;

    public UpdateDestinationRequest(String url, Map<String, String> headers, RequestListener listener, NotificationChannel2 destination) {
        super(RequestType.UPDATE_DESTINATION, url, headers, listener);
        this.destination = destination;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getBody() throws Exception {
        StringWriter out = new StringWriter();
        new Persister().write(destination, out);
        return out.toString();
    }
}
