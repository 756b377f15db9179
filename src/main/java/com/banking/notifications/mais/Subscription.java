/*
 * Models one notification subscription as an object that the Simple XML framework maps to and from
 * XML, using one Persister shared by the static serialize and parse helpers. Event conditions and
 * action attributes are kept as lists of key/value Entry objects. The conditions sit inside a
 * nested EventConditions holder, so they map to a subscriptionEventConditionsMap element.
 * isAccount and hasChannel scan these lists, while removeDestination edits the actions in place
 * and drops any action left with no contact ids. The copy constructor builds fresh Entry and
 * SubscriptionAction objects, so edits to a copy do not reach the source lists.
 */
package com.banking.notifications.mais;

import android.text.TextUtils;

import com.banking.model.datacontainer.BaseDataContainer;
import com.banking.notifications.exceptions.NotificationException;
import com.banking.notifications.request.ParseContext;
import com.banking.notifications.d.XmlWriter;
import com.banking.notifications.destinations.NotificationChannel2;
import com.banking.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * strict = false makes parsing ignore elements not mapped here. The Order annotation fixes the
 * order in which the listed elements are written.
 */
@Root(name = "Subscription", strict = false)
@NamespaceList({@Namespace(reference = "http://schema.intuit.com/domain/banking/messaging/v1"),
        @Namespace(prefix = "ns2", reference = "http://schema.intuit.com/fs/common/v2"),
        @Namespace(prefix = "ns3", reference = "http://schema.intuit.com/domain/banking/Schedule/v1")
})
@Order(elements = {"id", "fiId", "fiCustomerId", "eventTypeId", "createdDateTime", "status",
        "subscriptionEventConditionsMap", "subscriptionActions"})
public class Subscription extends BaseDataContainer {

    // One Persister shared by serializeSubscription and parseXmlSubscription.
    private static Serializer sSerializer = new Persister();

    // Optional: the five-argument constructor leaves it null and setId can fill it later. fiId,
    // fiCustomerId and eventTypeId are required, so parsing fails when any of them is absent.
    @Element(name = "id", required = false)
    private String mId;
    @Element(name = "fiId")
    private String mFiId;
    @Element(name = "fiCustomerId")
    private String mFiCustomerId;
    @Element(name = "eventTypeId")
    private String mEventTypeId;
    @Element(name = "createdDateTime", required = false)
    private String mCreatedDateTime;
    @Element(name = "status", required = false)
    private String mStatus;
    @Element(name = "updateDateTime", required = false)
    private String mUpdateDateTime;
    // Wrapped in EventConditions, whose constructor never leaves its entry list null, so
    // getEventConditions returns null only when this field itself is null.
    @Element(name = "subscriptionEventConditionsMap", required = false)
    private EventConditions mEventConditions;
    @ElementList(name = "subscriptionActions", required = false)
    private List<SubscriptionAction> mActions;
    @Element(name = "fulfillment", required = false)
    private Fulfillment mFulfillment;

    // Creates a subscription without an id by passing null on to the full constructor.
    public Subscription(String fiId, String fiCustomerId, String eventTypeId, List<Entry> eventMap,
                        List<SubscriptionAction> actions) {
        this(null, fiId, fiCustomerId, eventTypeId, eventMap, actions);
    }

    // Starts with an empty action list; the conditions holder stays null until set, so
    // getEventConditions can return null on such an instance.
    @SuppressWarnings("unused")
    public Subscription() {
        mActions = new ArrayList<SubscriptionAction>();
    }

    public Subscription(String id, String fiId, String fiCustomerId, String eventTypeId, List<Entry> eventMap,
                        List<SubscriptionAction> actions) {
        mId = id;
        mFiId = fiId;
        mFiCustomerId = fiCustomerId;
        mEventTypeId = eventTypeId;
        // A null eventMap becomes an empty list inside EventConditions; the actions list is kept
        // by reference, not copied.
        mEventConditions = new EventConditions(eventMap);
        mActions = actions;
    }

    // Copies the id, both FI ids and the event type, and builds new objects for conditions and
    // actions; status, both date fields and fulfillment are not carried over and stay null in the
    // copy.
    public Subscription(Subscription subscription) {
        mId = subscription.mId;
        mFiId = subscription.mFiId;
        mFiCustomerId = subscription.mFiCustomerId;
        mEventTypeId = subscription.mEventTypeId;
        mEventConditions = copyEventConditions(subscription.getEventConditions());
        mActions = copySubscriptionActions(subscription.getSubscriptionActions());
    }

    // Builds a new list holding one copy per action, made with SubscriptionAction's copy
    // constructor, in the same order.
    private static List<SubscriptionAction> copySubscriptionActions(List<SubscriptionAction> actions) {
        List<SubscriptionAction> subscriptionActions
                = new ArrayList<SubscriptionAction>(actions.size());
        for (SubscriptionAction action : actions) {
            subscriptionActions.add(new SubscriptionAction(action));
        }
        return subscriptionActions;
    }

    // Makes a new Entry with the same key and value for each condition, so a later setValue on
    // either side does not reach the other.
    private static EventConditions copyEventConditions(List<Entry> eventConditions) {
        List<Entry> newEventConditions
                = new ArrayList<Entry>(eventConditions.size());
        for (Entry entry : eventConditions) {
            newEventConditions.add(new Entry(entry.getKey(), entry.getValue()));
        }
        return new EventConditions(newEventConditions);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setCreatedDateTime(String createdDateTime) {
        mCreatedDateTime = createdDateTime;
    }

    public String getCreatedDateTime() {
        return mCreatedDateTime;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getFiId() {
        return mFiId;
    }

    public void setFiId(String fiId) {
        mFiId = fiId;
    }

    public String getFiCustomerId() {
        return mFiCustomerId;
    }

    public void setFiCustomerId(String fiCustomerId) {
        mFiCustomerId = fiCustomerId;
    }

    public String getEventTypeId() {
        return mEventTypeId;
    }

    public void setEventType(String eventTypeId) {
        mEventTypeId = eventTypeId;
    }

    // Returns the live entry list, so changes to it change this subscription.
    public List<Entry> getEventConditions() {
        return (mEventConditions != null) ? mEventConditions.getEntries() : null;
    }

    public void setEventConditions(List<Entry> values) {
        mEventConditions = new EventConditions(values);
    }

    public List<SubscriptionAction> getSubscriptionActions() {
        return mActions;
    }

    public void setSubscriptionActions(List<SubscriptionAction> actions) {
        mActions = actions;
    }

    // Maps the stored id through EventTypeEnum.fromString; a null or empty id gives null without
    // calling it.
    public EventTypeEnum getEventType() {
        return !TextUtils.isEmpty(mEventTypeId) ? EventTypeEnum.fromString(mEventTypeId) : null;
    }

    // A missing key and an empty value both come back as an empty string, never null; the lookup
    // runs a second time when it finds a value.
    public String getEventConditionEntry(String key) {
        return (!TextUtils.isEmpty(mEventConditions.getEntry(key))) ? mEventConditions.getEntry(key) : "";
    }

    public Fulfillment getFulfillment() {
        return mFulfillment;
    }

    // Stops at the first ACCOUNT entry whose value equals accountId; a non-matching ACCOUNT entry
    // does not stop the scan. Example: entries ACCOUNT=1 then ACCOUNT=2 with accountId "2" sets
    // false, then true, and returns true. accountId must be non-null whenever an ACCOUNT entry
    // exists.
    public boolean isAccount(String accountId) {
        boolean result = false;
        List<Entry> conditions = getEventConditions();
        if (conditions != null) {
            Iterator<Entry> iter = conditions.iterator();
            while (!result && iter.hasNext()) {
                Entry entry = iter.next();
                if ("ACCOUNT".equals(entry.getKey())) {
                    result = accountId.equals(entry.getValue());
                }
            }
        }
        return result;
    }

    // True when some action has channelType's name as its PROTOCOL attribute and lists destination
    // among its contact ids; the scan stops at the first such action.
    public boolean hasChannel(NotificationChannel2.ChannelType channelType, String destination) {
        boolean result = false;
        List<SubscriptionAction> actions = getSubscriptionActions();
        if (actions != null) {
            Iterator<SubscriptionAction> iter = actions.iterator();
            while (!result && iter.hasNext()) {
                SubscriptionAction action = iter.next();
                result = action.isChannel(channelType, destination);
            }
        }
        return result;
    }

    // Calls removeDestination on every action, OR-ing the results, so all actions lose the contact
    // id, not just the first. Example: actions with CONTACTID "a" and "a,b", removing "a", drops
    // the first action, leaves "b" on the second, and returns true. An action that had no contact
    // ids before the call is also dropped, even when the call returns false.
    public boolean removeDestination(String destination) {
        boolean result = false;
        List<SubscriptionAction> actions = getSubscriptionActions();
        if (actions != null) {
            Iterator<SubscriptionAction> iter = actions.iterator();
            while (iter.hasNext()) {
                SubscriptionAction action = iter.next();
                result |= action.removeDestination(destination);
                //Remove Subscription Actions with no destinations
                if (action.hasNoDestinations()) {
                    iter.remove();
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "mId='" + mId + '\'' +
                ", mFiId='" + mFiId + '\'' +
                ", mFiCustomerId='" + mFiCustomerId + '\'' +
                ", mEventTypeId='" + mEventTypeId + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mCreatedDateTime='" + mCreatedDateTime + '\'' +
                ", mEventConditions=" + mEventConditions +
                ", mActions=" + mActions +
                '}';
    }

    // True only when a fulfillment exists and carries a non-empty nextDate.
    public boolean isNextDateAvailable() {
        return mFulfillment != null && !TextUtils.isEmpty(mFulfillment.getNextDate());
    }

    // Holds the condition entries under a map element in the ns2 namespace.
    @Root(name = "subscriptionEventConditionsMap", strict = false)
    private static class EventConditions {

        @ElementList(name = "map")
        @Namespace(prefix = "ns2", reference = "http://schema.intuit.com/fs/common/v2")
        private List<Entry> entries;

        /**
         * The parameter carries the same annotation as the field so Simple can build the object
         * through this constructor; null becomes an empty list.
         */
        public EventConditions(@ElementList(name = "map") List<Entry> entries) {
            this.entries = entries != null ? entries : new ArrayList<Entry>();
        }

        public List<Entry> getEntries() {
            return entries;
        }

        @Override
        public String toString() {
            return "EventConditions{" +
                    "entries=" + entries +
                    '}';
        }

        /**
         * Returns the value of the first entry whose key equals key, or null when none does. Each
         * entry key must be non-null, since equals is called on it.
         */
        public String getEntry(String key) {
            Entry result = null;
            Iterator<Entry> iter = entries.iterator();
            while (result == null && iter.hasNext()) {
                Entry entry = iter.next();
                if (entry.getKey().equals(key)) {
                    result = entry;
                }
            }
            return result != null ? result.getValue() : null;
        }
    }

    // Optional schedule data from the payload; all three values are kept as raw strings, with no
    // parsing of dates or counts.
    @Root(name = "fulfillment", strict = false)
    public static class Fulfillment {
        @Element(name = "nextDate", required = false)
        private String mNextDate;

        @Element(name = "remainingRuns", required = false)
        private String mRemainingRuns;

        @Element(name = "endDate", required = false)
        private String mEndDate;

        public Fulfillment() {
        }

        public String getNextDate() {
            return mNextDate;
        }

        public void setNextDate(String nextDate) {
            mNextDate = nextDate;
        }

        public String getRemainingRuns() {
            return mRemainingRuns;
        }

        public void setRemainingRuns(String remainingRuns) {
            mRemainingRuns = remainingRuns;
        }

        public String getEndDate() {
            return mEndDate;
        }

        public void setEndDate(String endDate) {
            mEndDate = endDate;
        }
    }

    /**
     * Serialization methods
     */
    public static String serializeSubscription(Subscription model) throws Exception {
        // Any error from the serializer propagates to the caller as a plain Exception.
        XmlWriter out = new XmlWriter();
        sSerializer.write(model, out);
        return out.buffer.toString();
    }

    public static Subscription parseXmlSubscription(ParseContext context, String payload)
            throws NotificationException {
        try {
            // Any read failure, including a missing required element, ends in a
            // NotificationException that carries the given context.
            return sSerializer.read(Subscription.class, payload);
        } catch (Exception e) {
            new StringBuilder("Failed to parse the subscription: ").append(e.getMessage());
            // Called before the wrapped exception is thrown.
            AppUtils.vibrateOnError();
            throw new NotificationException(context, e);
        }

    }

}
