/*
 * Keeps a payee's recurring payment frequency, read from XML and carried through a Parcel as a
 * single string.
 */
package com.banking.model.datacontainer.payee;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A payee's recurring payment as the payee record carries it: its frequency.
 */
@Root(name = "recurringPayment", strict = false)
public class RecurringPayment implements Parcelable {

    @Element(name = "frequency", required = false)
    private String mFrequency;

    public RecurringPayment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The frequency is the only value written, so createFromParcel reads exactly one string; a
        // null frequency travels as null.
        dest.writeString(mFrequency);
    }

    public static final Creator<RecurringPayment> CREATOR = new Creator<RecurringPayment>() {
        @Override
        public RecurringPayment createFromParcel(Parcel source) {
            // Built through the no-argument constructor, the same one Simple XML uses.
            RecurringPayment payment = new RecurringPayment();
            payment.mFrequency = source.readString();
            return payment;
        }

        @Override
        public RecurringPayment[] newArray(int size) {
            return new RecurringPayment[size];
        }
    };
}
