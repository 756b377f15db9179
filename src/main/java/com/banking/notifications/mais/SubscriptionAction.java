/*
 * Represents one subscription action: a name plus key/value attribute entries wrapped in
 * ActionAttributes for XML mapping. The CONTACTID attribute stores the action's destinations as
 * one comma-separated string, which hasDestination, addDestination and removeDestination split,
 * append to or rebuild. The PROTOCOL attribute holds a channel type name, which isProtocol
 * compares with a NotificationChannel2.ChannelType. Writing an attribute updates the first entry
 * with that key or appends a new one.
 */
package com.banking.notifications.mais;

import android.text.TextUtils;

import com.banking.notifications.destinations.NotificationChannel2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = {"name", "subscriptionActionAttributesMap"})
@Root(name = "subscriptionAction", strict = false)
public class SubscriptionAction {
    // PROTOCOL and CONTACTID are the attribute keys this class reads and writes.
    public static final String SENDMSG = "SENDMSG";
    public static final String PROTOCOL = "PROTOCOL";
    public static final String CONTACTID = "CONTACTID";
    public static final String PRIMARYACCT = "PRIMARYACCT";
    @Element(name = "name", required = false)
    private String mName;
    @Element(name = "subscriptionActionAttributesMap", required = false)
    private ActionAttributes mActionAttributes;

    public SubscriptionAction(String name, List<Entry> values) {
        mName = name;
        mActionAttributes = new ActionAttributes(values);
    }

    // Starts with an empty attribute list, so getAttribute returns null rather than failing.
    public SubscriptionAction() {
        mActionAttributes = new ActionAttributes(null);
    }

    // Gives the copy its own Entry objects, so changing the copy's contact ids leaves the source
    // unchanged.
    public SubscriptionAction(SubscriptionAction action) {
        mName = action.mName;
        mActionAttributes = copyActionAttributes(action.mActionAttributes);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public List<Entry> getAttributes() {
        return (mActionAttributes != null) ? mActionAttributes.getValues() : null;
    }

    public void setAttributes(List<Entry> values) {
        mActionAttributes = new ActionAttributes(values);
    }

    public String getAttribute(String key) {
        return (mActionAttributes != null) ? mActionAttributes.getAttribute(key) : null;
    }

    // Creates the holder when it is null, then updates or appends the entry.
    private void setAttribute(String key, String value) {
        if (mActionAttributes == null) {
            mActionAttributes = new ActionAttributes(null);
        }
        mActionAttributes.addAttribute(key, value);
    }

    // A missing or different PROTOCOL gives false without checking destinations.
    public boolean isChannel(NotificationChannel2.ChannelType channelType, String destination) {
        return isProtocol(channelType) ? hasDestination(destination) : false;
    }

    public boolean isProtocol(NotificationChannel2.ChannelType channelType) {
        String protocol = getAttribute(PROTOCOL);
        // channelType must be non-null; a missing PROTOCOL compares as unequal.
        return channelType.name().equals(protocol);
    }

    // Splits CONTACTID on commas and trims each part before comparing, so "a, b" matches "b".
    // Stops at the first match; a null or empty CONTACTID gives false.
    public boolean hasDestination(String destination) {
        boolean result = false;
        String contactIds = getAttribute(CONTACTID);
        if (!TextUtils.isEmpty(contactIds)) {
            String[] contactIdArray = contactIds.split(",");
            int length = contactIdArray.length;
            for (int i = 0; (!result && (length > i)); i++) {
                result = TextUtils.equals(destination, contactIdArray[i].trim());
            }
        }
        return result;
    }

    public boolean hasNoDestinations() {
        String contactIds = getAttribute(CONTACTID);
        return TextUtils.isEmpty(contactIds);
    }

    // Appends without a duplicate check: adding "a" to "a" gives "a,a". A missing or empty
    // CONTACTID is replaced by the id alone.
    public void addDestination(String contactId) {
        String contactIds = getAttribute(CONTACTID);
        if (TextUtils.isEmpty(contactIds)) {
            contactIds = contactId;
        } else {
            contactIds = contactIds.concat("," + contactId);
        }
        setAttribute(CONTACTID, contactIds);
    }

    //remove contactId where contactIds are separated by commas
    public boolean removeDestination(String contactId) {
        boolean result = false;
        String contactIds = getAttribute(CONTACTID);
        if (!TextUtils.isEmpty(contactIds)) {
            String[] contactIdArray = contactIds.split(",");
            int length = contactIdArray.length;
            for (int i = 0; i < length; i++) {
                if (TextUtils.equals(contactId, contactIdArray[i].trim())) {
                    result = true;
                    contactIdArray[i] = "";
                }
            }
            // The attribute is rewritten only on a match; removing the last id stores an empty
            // string, which hasNoDestinations treats as none.
            if (result) {
                contactIds = buildCommaDelimitedString(contactIdArray);
                setAttribute(CONTACTID, contactIds);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "SubscriptionAction{" +
                "mName='" + mName + '\'' +
                ", mActionAttributes=" + mActionAttributes.toString() +
                '}';
    }

    // Same map shape as the event conditions: entries in the ns2 namespace, never null after
    // construction.
    @Root(name = "subscriptionActionAttributesMap", strict = false)
    private static class ActionAttributes {

        @ElementList(name = "map", required = false)
        @Namespace(prefix = "ns2", reference = "http://schema.intuit.com/fs/common/v2")
        private List<Entry> entries;

        public ActionAttributes(@ElementList(name = "map") List<Entry> entries) {
            this.entries = (entries == null) ? new ArrayList<Entry>() : entries;
        }

        public List<Entry> getValues() {
            return entries;
        }

        @Override
        public String toString() {
            return "ActionAttributes{" +
                    "entries=" + entries.toString() +
                    '}';
        }

        public String getAttribute(String key) {
            Entry result = null;
            Iterator<Entry> iter = entries.iterator();
            while (result == null && iter.hasNext()) {
                Entry entry = iter.next();
                if (entry.getKey().equals(key)) {
                    result = entry;
                }
            }
            return (result != null) ? result.getValue() : null;
        }

        /**
         * Updates the first entry with this key in place or appends a new one, so adding through
         * this method never creates a second entry for a key.
         */
        public void addAttribute(String key, String value) {
            Entry result = null;
            Iterator<Entry> iter = entries.iterator();
            while (result == null && iter.hasNext()) {
                Entry entry = iter.next();
                if (entry.getKey().equals(key)) {
                    result = entry;
                }
            }
            if (result == null) {
                result = new Entry(key, value);
                entries.add(result);
            } else {
                result.setValue(value);
            }
        }
    }

    // Reads the source's entry list directly, so the source holder must be non-null.
    private static ActionAttributes copyActionAttributes(ActionAttributes actionAttributes) {
        List<Entry> newEvents = new ArrayList<Entry>(actionAttributes.entries.size());
        for (Entry entry : actionAttributes.entries) {
            newEvents.add(new Entry(entry.getKey(), entry.getValue()));
        }
        return new ActionAttributes(newEvents);
    }

    // Joins the non-empty strings with commas and drops the trailing comma; all-empty input gives
    // an empty string. Example: "", "b", "c" gives "b,c".
    private static String buildCommaDelimitedString(String[] stringArray) {
        StringBuilder result = new StringBuilder();
        for (String string : stringArray) {
            if (!TextUtils.isEmpty(string)) {
                result.append(string).append(",");
            }
        }
        if (result.length() > 0) {
            return result.substring(0, result.length() - 1);
        }
        return "";
    }
}
