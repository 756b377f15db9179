/*
 * Reads one alert message from XML; the root is not strict, so unknown elements are skipped, and
 * every field is optional, so a bare message element yields all nulls.
 */
package com.banking.notifications.mais;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * One alert the service sent the customer: when, whether it was read, and its content as JSON
 * (alertType, data, defaultText).
 */
@Root(name = "message", strict = false)
public class Message {
    @Element(name = "id", required = false)
    private String id;
    @Element(name = "sentDateTime", required = false)
    private String sentDateTime;
    @Element(name = "status", required = false)
    private String status;
    /**
     * data=true makes Simple write the JSON text as a CDATA section.
     */
    @Element(name = "value", required = false, data = true)
    private String value;

    public boolean isUnread() {
        // Only a status equal to READ, case ignored, counts as read; null or any other value
        // counts as unread.
        return !"READ".equalsIgnoreCase(status);
    }

    public JSONObject getJsonValue() throws JSONException {
        // A missing value parses as an empty object; malformed text throws JSONException.
        return new JSONObject(value != null ? value : "{}");
    }

    public String getSentDateTime() {
        return sentDateTime;
    }

    /** The message history answer. */
    @Root(name = "Messages", strict = false)
    public static class History {
        /**
         * The list is inline, so message elements sit directly under Messages; when there are
         * none, the initial empty list stays.
         */
        @ElementList(entry = "message", inline = true, required = false)
        public List<Message> messages = new ArrayList<>();
    }
}
