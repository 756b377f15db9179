package com.banking.notifications.destinations;

import android.text.TextUtils;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The customer's destinations at the alerts service, as its destinations list answers them.
 * Guard the list with lock.
 */
@Root(name = "Destinations", strict = false)
public class Destinations {
    public final Object lock = new Object();
    @ElementList(entry = "destination", inline = true, required = false)
    public List<NotificationChannel2> destinations = new ArrayList<>();

    public int count() {
        synchronized (lock) {
            return destinations.size();
        }
    }

    /** The destination of that type with that address (a push token, an e-mail address). */
    public NotificationChannel2 find(NotificationChannel2.ChannelType type, String address) {
        synchronized (lock) {
            for (NotificationChannel2 channel : destinations) {
                if (type == channel.type && TextUtils.equals(address, channel.address)) {
                    return channel;
                }
            }
            return null;
        }
    }

    /** The destination of that type registered for that device. */
    public NotificationChannel2 findByDevice(NotificationChannel2.ChannelType type, String deviceId) {
        synchronized (lock) {
            for (NotificationChannel2 channel : destinations) {
                if (type == channel.type && TextUtils.equals(deviceId, channel.deviceId)) {
                    return channel;
                }
            }
            return null;
        }
    }

    public void remove(String id) {
        synchronized (lock) {
            Iterator<NotificationChannel2> iter = destinations.iterator();
            while (iter.hasNext()) {
                if (TextUtils.equals(id, iter.next().id)) {
                    iter.remove();
                }
            }
        }
    }
}
