package com.banking.notifications.destinations;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One destination of the customer at the alerts service: where alerts go (a device's push token,
 * an e-mail address), under the id that subscriptions name in their CONTACTID.
 */
@Root(name = "destination", strict = false)
public class NotificationChannel2 {

    public enum ChannelType {
        PUSH, EMAIL
    }

    @Element(name = "id", required = false)
    public String id;
    @Element(name = "type", required = false)
    public ChannelType type;
    @Element(name = "address", required = false)
    public String address;
    @Element(name = "deviceId", required = false)
    public String deviceId;
    @Element(name = "deviceDetails", required = false)
    public String deviceDetails;
    @Element(name = "platform", required = false)
    public String platform;

    public NotificationChannel2() {
    }

    @Override
    public String toString() {
        return "NotificationChannel2{id='" + id + "', type=" + type + ", deviceId='" + deviceId + "'}";
    }
}
