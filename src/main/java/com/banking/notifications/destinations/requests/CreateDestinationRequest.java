/*
 * Builds the POST that registers a device as a notification destination: the constructor copies
 * the device id, details, address, channel type and platform into a fresh NotificationChannel2,
 * and getBody writes that object out as the XML request body.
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
 * Registers a new destination (this device's push token) for the customer.
 */
public class CreateDestinationRequest extends Request {
    /**
     * The reference is final but the channel's fields are not, and the body is written when
     * getBody runs, so a field changed before then is what gets sent.
     */
    public final NotificationChannel2 destination = new NotificationChannel2();

    public CreateDestinationRequest(String url, Map<String, String> headers, RequestListener listener, String deviceId,
                                    String deviceDetails, String address, NotificationChannel2.ChannelType type, String platform) {
        super(RequestType.CREATE_DESTINATION, url, headers, listener);
        destination.deviceId = deviceId;
        destination.deviceDetails = deviceDetails;
        destination.address = address;
        destination.type = type;
        destination.platform = platform;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getBody() throws Exception {
        StringWriter out = new StringWriter();
        // A new Persister per call writes the destination as XML into the buffer; a serialization
        // failure leaves through the Exception that getBody declares.
        new Persister().write(destination, out);
        return out.toString();
    }
}
