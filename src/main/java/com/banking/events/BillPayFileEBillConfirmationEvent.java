/*
 * A Parcelable event with no fields, so it can travel in a Bundle or Intent; writing it stores
 * nothing, and reading it back just builds a new instance.
 */
package com.banking.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user confirmed filing the e-bill as paid. Posted on the app's bus by the confirmation dialog.
 */
public class BillPayFileEBillConfirmationEvent implements Parcelable {

    public BillPayFileEBillConfirmationEvent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no bytes, which matches createFromParcel reading none; any field must be written and
     * read in the same order on both sides.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<BillPayFileEBillConfirmationEvent> CREATOR = new Parcelable.Creator<BillPayFileEBillConfirmationEvent>() {
        @Override
        public BillPayFileEBillConfirmationEvent createFromParcel(Parcel in) {
            return new BillPayFileEBillConfirmationEvent();
        }

        @Override
        public BillPayFileEBillConfirmationEvent[] newArray(int size) {
            return new BillPayFileEBillConfirmationEvent[size];
        }
    };
}
