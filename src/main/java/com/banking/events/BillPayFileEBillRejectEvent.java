/*
 * A Parcelable event with no fields; its parcelled form is empty, so each copy read from a Bundle
 * or Intent is simply a new instance.
 */
package com.banking.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user kept the e-bill unfiled. Posted on the app's bus by the confirmation dialog.
 */
public class BillPayFileEBillRejectEvent implements Parcelable {

    public BillPayFileEBillRejectEvent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * The framework finds this creator through the static CREATOR field; it reads nothing from the
     * parcel, mirroring the empty writeToParcel.
     */
    public static final Parcelable.Creator<BillPayFileEBillRejectEvent> CREATOR = new Parcelable.Creator<BillPayFileEBillRejectEvent>() {
        @Override
        public BillPayFileEBillRejectEvent createFromParcel(Parcel in) {
            return new BillPayFileEBillRejectEvent();
        }

        @Override
        public BillPayFileEBillRejectEvent[] newArray(int size) {
            return new BillPayFileEBillRejectEvent[size];
        }
    };
}
