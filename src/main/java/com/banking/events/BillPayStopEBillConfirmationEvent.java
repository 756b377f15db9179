/*
 * A Parcelable event with no fields that can be stored in a Bundle or Intent; since it carries no
 * data, parcelling writes nothing and unparcelling builds a new instance.
 */
package com.banking.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user confirmed stopping the payee's e-bills. Posted on the app's bus by the confirmation dialog.
 */
public class BillPayStopEBillConfirmationEvent implements Parcelable {

    public BillPayStopEBillConfirmationEvent() {
    }

    /**
     * Zero, because the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<BillPayStopEBillConfirmationEvent> CREATOR = new Parcelable.Creator<BillPayStopEBillConfirmationEvent>() {
        @Override
        public BillPayStopEBillConfirmationEvent createFromParcel(Parcel in) {
            // Returns a new instance without reading anything, since nothing was written.
            return new BillPayStopEBillConfirmationEvent();
        }

        @Override
        public BillPayStopEBillConfirmationEvent[] newArray(int size) {
            return new BillPayStopEBillConfirmationEvent[size];
        }
    };
}
