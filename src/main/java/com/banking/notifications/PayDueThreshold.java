package com.banking.notifications;

import android.os.Parcel;

import com.banking.R;
import com.banking.utils.AppUtils;

/**
 * A number of days before the account's payment due date.
 */
public class PayDueThreshold extends SubscriptionThreshold {

    public PayDueThreshold(String days) {
        super(days);
    }

    public PayDueThreshold(Parcel in) {
        super(in);
    }

    @Override
    public boolean isValueBased() {
        return false;
    }

    @Override
    public boolean isValid() {
        try {
            return Integer.parseInt(threshold.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String getDisplayText() {
        return AppUtils.getString2(R.string.notification_days_before, threshold);
    }

    @Override
    public void setValue(String value) {
        threshold = value != null ? value.trim() : null;
    }
}
