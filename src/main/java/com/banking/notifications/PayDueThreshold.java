package com.banking.notifications;

import android.os.Parcel;

/**
 * A number of days before the account's payment due date: the same rule as MatureThreshold's
 * days before maturity.
 */
public class PayDueThreshold extends MatureThreshold {

    public PayDueThreshold(String days) {
        super(days);
    }

    public PayDueThreshold(Parcel in) {
        super(in);
    }
}
