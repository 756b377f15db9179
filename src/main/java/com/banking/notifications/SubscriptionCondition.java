package com.banking.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.notifications.mais.Entry;

import org.dates.time.DateStamp;

import java.util.List;
import java.util.TimeZone;

/**
 * A rule of an alert or scheduled subscription: when it starts and how long it lives (its life
 * type and number of runs). Subclasses read it from and write it to the subscription's entries.
 */
public abstract class SubscriptionCondition implements Parcelable {

    protected DateStamp startDate;
    protected TimeZone zone = TimeZone.getDefault();
    protected String lifeType;
    protected int numberOfExecutions;

    protected SubscriptionCondition() {
    }

    protected SubscriptionCondition(SubscriptionCondition condition) {
        startDate = condition.startDate;
        zone = condition.zone;
        lifeType = condition.lifeType;
        numberOfExecutions = condition.numberOfExecutions;
    }

    protected SubscriptionCondition(Parcel in) {
        String start = in.readString();
        startDate = start != null ? DateStamp.parse(start, zone) : null;
        lifeType = in.readString();
        numberOfExecutions = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startDate != null ? startDate.format(zone) : null);
        dest.writeString(lifeType);
        dest.writeInt(numberOfExecutions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Takes the value of one of the subscription's entries. */
    abstract void setProperty(String name, String value);

    /** The subscription's entries for the account. */
    abstract List<Entry> buildEntries(String accountIdentifier);

    public abstract boolean isRecurring();

    public abstract boolean isValid();

    public abstract String getDisplayText();

    public abstract void setValue(String value);
}
