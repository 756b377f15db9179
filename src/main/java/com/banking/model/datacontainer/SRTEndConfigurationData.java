/*
 * Holds the key and value that describe how a schedule ends, as a Parcelable nested inside
 * SRTConfigurationData, with value equality over both strings.
 */
package com.banking.model.datacontainer;

import android.os.Parcel;
import android.os.Parcelable;

public class SRTEndConfigurationData implements Parcelable {

    private String mEndConfigKey;
    private String mEndConfigValue;

    /**
     * Leaves key and value null until the setters run.
     */
    public SRTEndConfigurationData() {
        super();
    }

    public SRTEndConfigurationData (final String endConfigKey, final String endConfigValue) {
        mEndConfigKey = endConfigKey;
        mEndConfigValue = endConfigValue;
    }

    /**
     * Reads key then value, the order writeToParcel writes them; swapping either side swaps the
     * two fields.
     */
    private SRTEndConfigurationData(Parcel in) {
        mEndConfigKey = in.readString();
        mEndConfigValue = in.readString();
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the private parcel constructor.
     */
    public static final Creator<SRTEndConfigurationData> CREATOR = new Creator<SRTEndConfigurationData>() {
        @Override
        public final SRTEndConfigurationData createFromParcel(Parcel in) {
            return new SRTEndConfigurationData(in);
        }

        @Override
        public final SRTEndConfigurationData[] newArray(int size) {
            return new SRTEndConfigurationData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mEndConfigKey);
        dest.writeString(mEndConfigValue);
    }

    public String getEndsConfigKey() {
        return mEndConfigKey;
    }

    public void setEndsConfigKey(final String endKey) {
        mEndConfigKey = endKey;
    }

    public String getEndsConfigValue() {
        return mEndConfigValue;
    }

    public void setEndsConfigValue(final String endValue) {
        mEndConfigValue = endValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SRTEndConfigurationData)) {
            return false;
        }

        SRTEndConfigurationData that = (SRTEndConfigurationData) o;

        // Null-safe: two nulls count as equal, a null against a non-null as different.
        if (mEndConfigKey != null ? !mEndConfigKey.equals(that.mEndConfigKey) : that.mEndConfigKey != null) {
            return false;
        }
        return mEndConfigValue != null ? mEndConfigValue.equals(that.mEndConfigValue) : that.mEndConfigValue == null;
    }

    @Override
    public int hashCode() {
        // For example key "a" (hash 97) with a null value gives 97 * 31 = 3007; both null give 0.
        int result = mEndConfigKey != null ? mEndConfigKey.hashCode() : 0;
        result = 31 * result + (mEndConfigValue != null ? mEndConfigValue.hashCode() : 0);
        return result;
    }
}
