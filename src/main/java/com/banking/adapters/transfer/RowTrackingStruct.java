package com.banking.adapters.transfer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which row of the transfer sheet is meant (its type and id), with its name for the user; kept
 * across the screen's recreation.
 */
public final class RowTrackingStruct implements Parcelable {

    public final int rowType;
    public final String rowId;
    public final String description;

    public RowTrackingStruct(int rowType, String rowId, String description) {
        this.rowType = rowType;
        this.rowId = rowId;
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(rowType);
        out.writeString(rowId);
        out.writeString(description);
    }

    public static final Creator<RowTrackingStruct> CREATOR = new Creator<RowTrackingStruct>() {
        @Override
        public RowTrackingStruct createFromParcel(Parcel in) {
            return new RowTrackingStruct(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public RowTrackingStruct[] newArray(int size) {
            return new RowTrackingStruct[size];
        }
    };
}
