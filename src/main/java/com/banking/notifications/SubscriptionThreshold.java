/*
 * Base for notification conditions that fire on a threshold value held as a string; subclasses
 * decide whether it is a value threshold and how it is displayed and edited. setProperty takes
 * start date, life type and execution count, and buildEntries sends account, threshold and start
 * date. These conditions never report themselves as recurring. The threshold is written to a
 * Parcel after the base class fields.
 */
package com.banking.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.notifications.mais.Entry;
import com.banking.utils.AppUtils;

import org.dates.time.DateStamp;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification rule based on a threshold.
 */
public abstract class SubscriptionThreshold extends SubscriptionCondition implements Parcelable {

    /**
     * Kept as raw text; subclasses such as ValueThreshold format it for display and store edited
     * text back into it.
     */
    protected String threshold;

    /**
     * Creates a threshold with the given value.
     */
    SubscriptionThreshold(String thresholdValue) {
        // This constructor sets no start date, so buildEntries sends no STARTDATE entry until
        // setProperty supplies one.
        this.threshold = thresholdValue;
    }

    /**
     * Copy constructor.
     */
    SubscriptionThreshold(SubscriptionCondition condition) {
        super(condition);
        // The argument must be a SubscriptionThreshold, or this cast throws ClassCastException.
        final SubscriptionThreshold originalCondition = (SubscriptionThreshold) condition;
        this.threshold = originalCondition.threshold;
    }

    /**
     * Parcelable constructor.
     */
    public SubscriptionThreshold(Parcel in) {
        super(in);

        // read the fields of this class from the parcel
        this.threshold = in.readString();
    }

    @Override
    final void setProperty(final String name, final String value) {
        // Names are compared case-insensitively, and names other than these three are ignored.
        if ("STARTDATE".equalsIgnoreCase(name)) {
            startDate = DateStamp.parse(value, this.zone);
        } else if ("LIFETYPE".equalsIgnoreCase(name)) {
            lifeType = value;
        } else if ("NUMBEROFEXECUTIONS".equalsIgnoreCase(name)) {
            try {
                // Unparsable counts store 0 and trigger the error vibration instead of throwing.
                numberOfExecutions = Integer.parseInt(value);
            } catch (Throwable t) {
                numberOfExecutions = 0;
                AppUtils.vibrateOnError();
            }
        }
    }

    @Override
    final List<Entry> buildEntries(final String accountIdentifier) {
        final List<Entry> entries = new ArrayList<Entry>();
        // Life type and execution count are stored but never sent, unlike in the frequency
        // condition.
        entries.add(new Entry("ACCOUNT", accountIdentifier));
        entries.add(new Entry("THRESHOLD", threshold));
        if (startDate != null) {
            entries.add(new Entry("STARTDATE", startDate.format(zone)));
        }
        return entries;
    }

    public abstract boolean isValueBased();

    @Override
    public final boolean isRecurring() {
        return false;
    }

    /**
     * Threshold is written after the base fields, the same order the Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // write the base class attributes
        super.writeToParcel(dest, flags);

        // write this class' fields
        dest.writeString(threshold);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubscriptionThreshold)) {
            return false;
        }

        final SubscriptionThreshold that = (SubscriptionThreshold) o;
        // Any two SubscriptionThreshold subclasses with equal fields compare equal, because
        // instanceof accepts every subclass.
        if (numberOfExecutions != that.numberOfExecutions) {
            return false;
        }
        if (lifeType != null ? !lifeType.equals(that.lifeType) : that.lifeType != null) {
            return false;
        }
        if (startDate != null ? !startDate.equals(that.startDate) : that.startDate != null) {
            return false;
        }
        if (!threshold.equals(that.threshold)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // threshold is dereferenced without a check, so it must be non-null here and in equals.
        int result = threshold.hashCode();
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + numberOfExecutions;
        result = 31 * result + (lifeType != null ? lifeType.hashCode() : 0);
        return result;
    }
}
