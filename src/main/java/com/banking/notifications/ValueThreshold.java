package com.banking.notifications;

import android.os.Parcel;

import com.banking.utils.TextFormatter;

/**
 * A notification rule based on a value threshold.
 */
public class ValueThreshold extends SubscriptionThreshold {

    /**
     * Creates a threshold with the given value.
     */
    public ValueThreshold(final String thresholdValue) {
        super(thresholdValue);
    }

    /**
     * Copy constructor.
     */
    public ValueThreshold(SubscriptionCondition condition) {
        super(condition);
    }

    /**
     * Parcelable constructor.
     */
    public ValueThreshold(final Parcel in) {
        super(in);
    }

    @Override
    public final boolean isValueBased() {
        return true;
    }

    @Override
    public final boolean isValid() {
        // Always valid, whatever threshold holds.
        return true;
    }

    @Override
    public final String getDisplayText() {
        return TextFormatter.formatAmount(threshold);
    }

    @Override
    public final void setValue(final String value) {
        // Stores the value converted from display form. getDisplayText converts it back for
        // showing.
        threshold = TextFormatter.fromDisplayText(value);
    }

}
