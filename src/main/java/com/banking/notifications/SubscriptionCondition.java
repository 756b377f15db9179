package com.banking.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.notifications.mais.Entry;

import org.dates.time.DateStamp;

import java.util.List;
import java.util.TimeZone;

/**
 * The condition of an alert subscription (an amount, a number of days, a frequency, or none),
 * read from and written to the subscription's condition entries. A parcel holds the kind first,
 * so CREATOR rebuilds the right one.
 */
public abstract class SubscriptionCondition implements Parcelable {

    public static final Creator<SubscriptionCondition> CREATOR = new Creator<SubscriptionCondition>() {
        @Override
        public SubscriptionCondition createFromParcel(Parcel in) {
            String kind = in.readString();
            if (ValueThreshold.class.getName().equals(kind)) {
                return new ValueThreshold(in);
            } else if (PayDueThreshold.class.getName().equals(kind)) {
                return new PayDueThreshold(in);
            } else if (MatureThreshold.class.getName().equals(kind)) {
                return new MatureThreshold(in);
            } else if (SubscriptionFrequencyCondition.class.getName().equals(kind)) {
                return new SubscriptionFrequencyCondition(in);
            }
            return new SubscriptionConditionless(in);
        }

        @Override
        public SubscriptionCondition[] newArray(int size) {
            return new SubscriptionCondition[size];
        }
    };

    protected DateStamp startDate;
    protected TimeZone zone = TimeZone.getDefault();
    protected String lifeType;
    protected int numberOfExecutions;

    SubscriptionCondition() {
    }

    SubscriptionCondition(SubscriptionCondition condition) {
        startDate = condition.startDate;
        zone = condition.zone;
        lifeType = condition.lifeType;
        numberOfExecutions = condition.numberOfExecutions;
    }

    SubscriptionCondition(Parcel in) {
        startDate = DateStamp.parse(in.readString(), zone);
        lifeType = in.readString();
        numberOfExecutions = in.readInt();
    }

    abstract void setProperty(String name, String value);

    abstract List<Entry> buildEntries(String accountIdentifier);

    public abstract boolean isRecurring();

    public abstract boolean isValid();

    public abstract String getDisplayText();

    public abstract void setValue(String value);

    /** Whether the user sets the condition's value (an amount, a number of days). */
    public boolean isConditional() {
        return this instanceof SubscriptionThreshold;
    }

    /** Whether subscribing is all there is: the condition has nothing to show. */
    public boolean isSubscribed() {
        return this instanceof SubscriptionConditionless;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(startDate != null ? startDate.format(zone) : null);
        dest.writeString(lifeType);
        dest.writeInt(numberOfExecutions);
    }

    /** A copy of the condition, of the same kind; null for null. */
    public static SubscriptionCondition copyOf(SubscriptionCondition condition) {
        if (condition == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            condition.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static SubscriptionCondition from(SubscriptionCondition condition) {
        return copyOf(condition);
    }
}
