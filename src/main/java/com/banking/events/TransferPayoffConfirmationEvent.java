/*
 * A Parcelable event with no fields: it carries no amount, so a handler must already know the
 * payoff or paydown amount, and parcelling writes nothing.
 */
package com.banking.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user confirmed a loan payoff or paydown of the amount the server gave.
 */
public class TransferPayoffConfirmationEvent implements Parcelable {

    public TransferPayoffConfirmationEvent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * The read side of the empty parcel: createFromParcel consumes no bytes and returns a new
     * instance.
     */
    public static final Parcelable.Creator<TransferPayoffConfirmationEvent> CREATOR = new Parcelable.Creator<TransferPayoffConfirmationEvent>() {
        @Override
        public TransferPayoffConfirmationEvent createFromParcel(Parcel in) {
            return new TransferPayoffConfirmationEvent();
        }

        @Override
        public TransferPayoffConfirmationEvent[] newArray(int size) {
            return new TransferPayoffConfirmationEvent[size];
        }
    };
}
