/*
 * Event for a rejected dialog that holds the pressed button's value; it implements Parcelable so
 * it can pass through a Bundle or Intent and be recreated by CREATOR.
 */
package com.banking.events;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogRejectionEvent implements Parcelable {

    /*
     * Value of the button pressed
     */
    public final int value;

    /**
     * @param value
     *            : value of the button pressed
     */
    public DialogRejectionEvent(int value) {
        this.value = value;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Must mirror the Parcel constructor: one int goes out here and one int is read back
        // there.
        out.writeInt(value);
    }

    public static final Parcelable.Creator<DialogRejectionEvent> CREATOR = new Parcelable.Creator<DialogRejectionEvent>() {
        public DialogRejectionEvent createFromParcel(Parcel in) {
            return new DialogRejectionEvent(in);
        }

        public DialogRejectionEvent[] newArray(int size) {
            return new DialogRejectionEvent[size];
        }
    };

    public DialogRejectionEvent(Parcel in) {
        value = in.readInt();
    }

    public DialogRejectionEvent() {
        // The value defaults to 0 when no button value is given.
        value = 0;
    }

}
