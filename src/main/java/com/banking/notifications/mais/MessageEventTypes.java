package com.banking.notifications.mais;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The event types that the alerts service offers the FI's customers.
 */
@Root(name = "EventTypes", strict = false)
public class MessageEventTypes {
    @ElementList(entry = "eventType", inline = true, required = false)
    private List<String> eventTypes = new ArrayList<>();

    public List<String> getEventTypes() {
        return eventTypes;
    }

    public void clear() {
        eventTypes.clear();
    }
}
