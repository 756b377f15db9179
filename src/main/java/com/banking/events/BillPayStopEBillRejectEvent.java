/*
 * A Parcelable event with no fields; parcelling it writes nothing, so any instance restored from a
 * Bundle or Intent is a new object with no state to lose.
 */
package com.banking.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user kept the payee's e-bills. Posted on the app's bus by the confirmation dialog.
 */
public class BillPayStopEBillRejectEvent implements Parcelable {

    public BillPayStopEBillRejectEvent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<BillPayStopEBillRejectEvent> CREATOR = new Parcelable.Creator<BillPayStopEBillRejectEvent>() {
        @Override
        public BillPayStopEBillRejectEvent createFromParcel(Parcel in) {
            return new BillPayStopEBillRejectEvent();
        }

        // Sizes a typed array for the framework when it reads arrays of this event from a parcel.
        @Override
        public BillPayStopEBillRejectEvent[] newArray(int size) {
            return new BillPayStopEBillRejectEvent[size];
        }
    };
}
