/*
 * Holds the subscriptions parsed from a Subscriptions XML payload and offers lookups and edits on
 * that list. Every method that reads or edits the list, except getSubscriptions, does so while
 * holding MUTEX; getSubscriptions hands out the list itself. Lookups walk the list and return the
 * first subscription that matches by id, or by event type and account. The error flag is a
 * separate unannotated field, so it is not part of the XML mapping.
 */
package com.banking.notifications.mais;

import com.banking.model.datacontainer.BaseDataContainer;
import com.banking.notifications.exceptions.NotificationException;
import com.banking.notifications.request.ParseContext;
import com.banking.notifications.destinations.NotificationChannel2;
import com.banking.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "Subscriptions", strict = false)
public class Subscriptions extends BaseDataContainer {

    private static Serializer sSerializer = new Persister();
    /**
     * Inline: each subscription element sits directly under the root with no wrapping element;
     * optional, so a payload with none still parses.
     */
    @ElementList(entry = "subscription", inline = true, required = false)
    private List<Subscription> mSubscriptions;
    /**
     * Per-instance lock for the subscription list.
     */
    private final Object MUTEX = new Object();
    private boolean mError = false;

    public Subscriptions() {
        mSubscriptions = new ArrayList<Subscription>();
    }

    public List<Subscription> getSubscriptions() {
        // Substitutes an empty list when the field is null.
        if (mSubscriptions == null) mSubscriptions = new ArrayList<Subscription>(0);
        return mSubscriptions;
    }

    public String[] getSubscriptionIds() {
        synchronized (MUTEX) {
            String[] subsIds = new String[mSubscriptions.size()];
            int i = 0;
            for (Subscription subscription : mSubscriptions) {
                subsIds[i++] = subscription.getId();
            }
            return subsIds;
        }
    }

    /**
     * Compares eventType's name case-insensitively with each event type id and requires an ACCOUNT
     * condition equal to accountNumber; returns the first match or null. Each subscription's event
     * type id must be non-null.
     */
    public Subscription getSubscription(String accountNumber, EventTypeEnum eventType) {
        Subscription result = null;
        final String name = eventType.name();

        synchronized (MUTEX) {
            Iterator<Subscription> iter = mSubscriptions.iterator();
            while ((result == null) && iter.hasNext()) {
                result = iter.next();
                if (!result.getEventTypeId().equalsIgnoreCase(name) || !result.isAccount(accountNumber)) {
                    result = null;
                }
            }
            return result;
        }
    }

    /**
     * Returns the first subscription whose id equals id, or null; every id checked must be
     * non-null.
     */
    public Subscription getSubscriptionById(String id) {
        Subscription result = null;
        synchronized (MUTEX) {
            Iterator<Subscription> iter = mSubscriptions.iterator();
            while ((result == null) && iter.hasNext()) {
                result = iter.next();
                if (!result.getId().equals(id)) {
                    result = null;
                }
            }
            return result;
        }
    }

    /**
     * Removes only the first subscription with this id; later ones with the same id stay.
     */
    public void removeSubscription(String id) {
        Subscription result = null;
        synchronized (MUTEX) {
            Iterator<Subscription> iter = mSubscriptions.iterator();
            while ((result == null) && iter.hasNext()) {
                result = iter.next();
                if (result.getId().equals(id)) {
                    iter.remove();
                } else {
                    result = null;
                }
            }
        }
    }

    //remove this destination from all Subscriptions and return the ones that changed
    public List<Subscription> removeDestination(String contactId) {
        List<Subscription> modifiedSubscriptions = new ArrayList<Subscription>();
        synchronized (MUTEX) {
            for (Subscription subscription : mSubscriptions) {
                if (subscription.removeDestination(contactId)) {
                    modifiedSubscriptions.add(subscription);
                }
            }
            return modifiedSubscriptions;
        }
    }

    /**
     * Removes the first subscription with the same id and appends the new one at the end, so order
     * changes; with no match the new one is simply added.
     */
    public void update(Subscription updateSubscription) {
        String id = updateSubscription.getId();
        synchronized (MUTEX) {

            final Iterator<Subscription> iter = mSubscriptions.iterator();
            Subscription subscription = null;

            while ((subscription == null) && iter.hasNext()) {
                subscription = iter.next();
                if (!subscription.getId().equals(id)) {
                    subscription = null;
                } else {
                    iter.remove();
                }
            }

            mSubscriptions.add(updateSubscription);
        }
    }

    /**
     * Each subscription counts once, however many of its actions have this protocol and
     * destination.
     */
    public int getSubscriptionCountForDestination(NotificationChannel2.ChannelType channelType, String destination) {
        int result = 0;
        synchronized (MUTEX) {
            for (Subscription subscription : mSubscriptions) {
                if (subscription.hasChannel(channelType, destination)) {
                    ++result;
                }
            }
            return result;
        }
    }

    public int size() {
        synchronized (MUTEX) {
            return mSubscriptions.size();
        }
    }

    public void clear() {
        synchronized (MUTEX) {
            mSubscriptions.clear();
        }
    }

    @Override
    public String toString() {
        synchronized (MUTEX) {
            return "Subscriptions{" +
                    "mSubscriptions=" + mSubscriptions.toString() +
                    '}';
        }
    }

    /**
     * Serialization methods
     */
    public static Subscriptions parseXmlSubscriptions(ParseContext context, String payload)
            throws NotificationException {
        try {
            // Any read failure is wrapped in a NotificationException with the given context, after
            // AppUtils.vibrateOnError is called.
            return sSerializer.read(Subscriptions.class, payload);
        } catch (Exception e) {
            new StringBuilder("Failed to parse the subscriptions: ").append(e.getMessage());
            AppUtils.vibrateOnError();
            throw new NotificationException(context, e);
        }
    }

    /**
     * Set and read by callers only; no method here checks it.
     */
    public boolean isError() {
        return mError;
    }

    public void setError(boolean error) {
        mError = error;
    }
}
