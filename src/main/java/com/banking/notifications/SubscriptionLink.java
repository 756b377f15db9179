/*
 * Links an account and an event type to a notification condition, a subscription id and a push
 * flag, and carries the bundle between Android components as a Parcelable. Account and event type
 * form the key. Both are final, matchesKey compares just those two, and copyFrom updates the id,
 * the condition and the push flag. Sorting goes by event type through compareTo. equals and
 * hashCode use id, event type, account and primary flag, but not the condition or the push flag.
 */
package com.banking.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.notifications.mais.EventTypeEnum;

/**
 * A link between a notification subscription and an account.
 */
public class SubscriptionLink implements Parcelable, Comparable {

    /**
     * Parcelable boilerplate code.
     */
    public static final Creator<SubscriptionLink> CREATOR = new Creator<SubscriptionLink>() {
        @Override
        public SubscriptionLink createFromParcel(Parcel in) {
            return new SubscriptionLink(in);
        }

        @Override
        public SubscriptionLink[] newArray(int size) {
            return new SubscriptionLink[size];
        }
    };

    /**
     * Not final, so copyFrom can refresh the id of a link whose key stays fixed.
     */
    public String subscriptionId;
    public final EventTypeEnum eventType;
    public final String accountIdentifier;
    final boolean isPrimaryAcct;
    public SubscriptionCondition subscriptionCondition;
    public boolean isPushOn;

    @Override
    public int compareTo(Object another) {
        // Orders links by the declaration order of their event types, and a null link sorts first.
        // An argument that is not a SubscriptionLink throws ClassCastException.
        SubscriptionLink link = (SubscriptionLink)another;
        if (null == link) {
            return 1;
        }
        else {
            return eventType.ordinal() - link.eventType.ordinal();
        }
    }

    /**
     * Standard constructor that sets all fields individually.
     */
    public SubscriptionLink(final String id, final EventTypeEnum eventType,
                            SubscriptionCondition condition,
                            final String accountIdentifier,
                            boolean primaryAcct) {
        // Push starts off for every link built this way; only the copy paths and the Parcel
        // restore a true value.
        this.subscriptionId = id;
        this.eventType = eventType;
        this.subscriptionCondition = condition;
        this.accountIdentifier = accountIdentifier;
        this.isPrimaryAcct = primaryAcct;
        this.isPushOn = false;
    }

    /**
     * Copy constructor.
     */
    public SubscriptionLink(final SubscriptionLink originalLink) {
        this.subscriptionId = originalLink.subscriptionId;
        this.eventType = originalLink.eventType;
        // The condition goes through SubscriptionCondition.copyOf instead of being assigned,
        // unlike the other fields.
        this.subscriptionCondition = SubscriptionCondition.copyOf(originalLink.subscriptionCondition);
        this.accountIdentifier = originalLink.accountIdentifier;
        this.isPrimaryAcct = originalLink.isPrimaryAcct;
        this.isPushOn = originalLink.isPushOn;
    }

    /**
     * Parcelable constructor.
     */
    public SubscriptionLink(final Parcel in) {
        // read the fields of this class from the parcel
        this.subscriptionId = in.readString();
        // Reads back the name written by writeToParcel, so EventTypeEnum.fromString has to accept
        // those names.
        this.eventType = EventTypeEnum.fromString(in.readString());
        this.accountIdentifier = in.readString();
        // Booleans travel as single bytes, and only 1 reads back as true.
        this.isPrimaryAcct = 1 == in.readByte();
        this.isPushOn = 1 == in.readByte();

        // read the subscription condition through the parcelable constructor, to get the right subclass
        this.subscriptionCondition = SubscriptionCondition.CREATOR.createFromParcel(in);
    }

    /**
     * Copies the subscription id, condition and push setting from the supplied link.
     */
    public final void copyFrom(final SubscriptionLink fromLink) {
        // Account, event type and primary flag are left as they are, so the link keeps its key.
        this.subscriptionId = fromLink.subscriptionId;
        this.subscriptionCondition = SubscriptionCondition.copyOf(fromLink.subscriptionCondition);
        this.isPushOn = fromLink.isPushOn;
    }

    /**
     * Tells if the supplied a link matches the key fields from this link.
     */
    public final boolean matchesKey(final SubscriptionLink otherLink) {
        // Uses only the key fields, so two links for the same account and event type match even
        // with different ids or conditions.
        return accountIdentifier.equals(otherLink.accountIdentifier) &&
                eventType.equals(otherLink.eventType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The field order here must match the Parcel constructor, with the condition last because
        // it is read through its own creator.
        dest.writeString(this.subscriptionId);
        dest.writeString(this.eventType.name());
        dest.writeString(this.accountIdentifier);
        dest.writeByte(this.isPrimaryAcct ? (byte) 1 : 0);
        dest.writeByte(this.isPushOn ? (byte) 1 : 0);

        // write condition as a parcelable
        subscriptionCondition.writeToParcel(dest, flags);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SubscriptionLink that = (SubscriptionLink) o;

        // Condition and push flag are left out of this comparison, so toggling push does not
        // change equality.
        if (isPrimaryAcct != that.isPrimaryAcct) {
            return false;
        }
        if (!accountIdentifier.equals(that.accountIdentifier)) {
            return false;
        }
        if (eventType != that.eventType) {
            return false;
        }
        if (subscriptionId != null ? !subscriptionId.equals(that.subscriptionId) : that.subscriptionId != null) {
            return false;
        }

        // "subscriptionCondition" is not used in comparing links

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, with subscriptionId hashed as 0 when
        // null.
        int result = subscriptionId != null ? subscriptionId.hashCode() : 0;
        result = 31 * result + eventType.hashCode();
        result = 31 * result + accountIdentifier.hashCode();
        result = 31 * result + (isPrimaryAcct ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SubscriptionLink{" +
                "mSubscriptionId='" + subscriptionId + '\'' +
                ", mEventType=" + eventType +
                ", mSubscriptionCondition=" + subscriptionCondition +
                ", mAccountIdentifier='" + accountIdentifier + '\'' +
                ", mIsPrimaryAcct=" + isPrimaryAcct +
                ", mIsPushOn=" + isPushOn +
                '}';
    }
}
