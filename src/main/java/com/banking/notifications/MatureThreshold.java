/*
 * Holds a count of days as text, trimmed when set, and valid only when it parses as a whole number
 * above zero.
 */
package com.banking.notifications;

import android.os.Parcel;

import com.banking.R;
import com.banking.utils.AppUtils;

/**
 * A number of days before the account's maturity date.
 */
public class MatureThreshold extends SubscriptionThreshold {

    public MatureThreshold(String days) {
        super(days);
    }

    public MatureThreshold(Parcel in) {
        super(in);
    }

    @Override
    public boolean isValueBased() {
        // The threshold is a count of days, not an amount.
        return false;
    }

    @Override
    public boolean isValid() {
        try {
            // For example, " 5 " trims to 5 and is valid, while "0" and "-3" are not. Text like
            // "abc" throws NumberFormatException and is caught below as invalid.
            return threshold != null && Integer.parseInt(threshold.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String getDisplayText() {
        // The days text is put into the days-before string resource.
        return AppUtils.getString2(R.string.notification_days_before, threshold);
    }

    @Override
    public void setValue(String value) {
        // Null stays null, so isValid then returns false.
        threshold = value != null ? value.trim() : null;
    }
}
