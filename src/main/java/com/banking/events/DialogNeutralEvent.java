/*
 * Neutral-button dialog event whose single int value can be flattened into a Parcel and rebuilt
 * through CREATOR.
 */
package com.banking.events;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogNeutralEvent implements Parcelable {

    /*
     * Value of the button pressed
     */
    public final int value;

    /**
     * Creates an event with the value 1.
     */
    public DialogNeutralEvent(byte flag) {
        value = 1;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Exactly one int is written, and the Parcel constructor reads exactly one back, so the
        // two must change together.
        out.writeInt(value);
    }

    public static final Parcelable.Creator<DialogNeutralEvent> CREATOR = new Parcelable.Creator<DialogNeutralEvent>() {
        public DialogNeutralEvent createFromParcel(Parcel in) {
            return new DialogNeutralEvent(in);
        }

        public DialogNeutralEvent[] newArray(int size) {
            return new DialogNeutralEvent[size];
        }
    };

    public DialogNeutralEvent(Parcel in) {
        value = in.readInt();
    }

    public DialogNeutralEvent() {
        // The no-argument form leaves value at 0, unlike the byte constructor, which sets 1.
        value = 0;
    }

}
