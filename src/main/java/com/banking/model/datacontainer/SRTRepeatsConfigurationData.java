/*
 * Holds the repeats-on and repeats-and strings of a schedule as a Parcelable nested in
 * SRTConfigurationData, compared by value over both.
 */
package com.banking.model.datacontainer;

import android.os.Parcel;
import android.os.Parcelable;

public class SRTRepeatsConfigurationData implements Parcelable {

    /**
     * Both values start as empty strings, so a default-constructed instance hands out no null
     * until a setter or a parcel supplies one.
     */
    private String mRepeatsOnValue = "";

    private String mRepeatsAndValue = "";

    /**
     * There is no constructor taking values; callers fill the fields through the setters.
     */
    public SRTRepeatsConfigurationData() {
        super();
    }

    /**
     * Reads in the same order writeToParcel writes; a null written by the other side comes back as
     * null, replacing the empty default.
     */
    private SRTRepeatsConfigurationData(Parcel in) {
        mRepeatsOnValue = in.readString();
        mRepeatsAndValue = in.readString();
    }

    public static final Creator<SRTRepeatsConfigurationData> CREATOR = new Creator<SRTRepeatsConfigurationData>() {
        @Override
        public final SRTRepeatsConfigurationData createFromParcel(Parcel in) {
            return new SRTRepeatsConfigurationData(in);
        }

        @Override
        public final SRTRepeatsConfigurationData[] newArray(int size) {
            return new SRTRepeatsConfigurationData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mRepeatsOnValue);
        dest.writeString(mRepeatsAndValue);
    }

    public String getRepeatsOnValue() {
        return mRepeatsOnValue;
    }

    public void setRepeatsOnValue(final String repeatsOnValue) {
        mRepeatsOnValue = repeatsOnValue;
    }

    public String getRepeatsAndValue() {
        return mRepeatsAndValue;
    }

    public void setRepeatsAndValue(final String repeatsAndValue) {
        mRepeatsAndValue = repeatsAndValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SRTRepeatsConfigurationData)) {
            return false;
        }

        SRTRepeatsConfigurationData that = (SRTRepeatsConfigurationData) o;

        // Null-safe: two nulls count as equal, a null against a non-null as different.
        if (mRepeatsOnValue != null ? !mRepeatsOnValue.equals(that.mRepeatsOnValue) : that.mRepeatsOnValue != null) {
            return false;
        }
        return mRepeatsAndValue != null ? mRepeatsAndValue.equals(that.mRepeatsAndValue) : that.mRepeatsAndValue == null;
    }

    @Override
    public int hashCode() {
        // Two empty strings hash to 0, as do two nulls, so a fresh instance hashes to 0.
        int result = mRepeatsOnValue != null ? mRepeatsOnValue.hashCode() : 0;
        result = 31 * result + (mRepeatsAndValue != null ? mRepeatsAndValue.hashCode() : 0);
        return result;
    }
}
