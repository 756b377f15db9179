/*
 * Carries the int value of a pressed confirm button, and can be written to and rebuilt from a
 * Parcel so it can travel inside a Bundle or Intent.
 */
package com.banking.events;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogConfirmationEvent implements Parcelable {

    /*
     * Value of confirm button pressed
     */
    public final int value;

    /**
     * @param value
     *            : value of the button pressed
     */
    public DialogConfirmationEvent(int value) {
        this.value = value;
    }

    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor reads back this one int, so what is written here and what is read
        // there must stay the same in order and type.
        out.writeInt(value);
    }

    public static final Parcelable.Creator<DialogConfirmationEvent> CREATOR = new Parcelable.Creator<DialogConfirmationEvent>() {
        public DialogConfirmationEvent createFromParcel(Parcel in) {
            return new DialogConfirmationEvent(in);
        }

        public DialogConfirmationEvent[] newArray(int size) {
            return new DialogConfirmationEvent[size];
        }
    };

    public DialogConfirmationEvent(Parcel in) {
        value = in.readInt();
    }

    public DialogConfirmationEvent() {
        value = 0;
    }

}
