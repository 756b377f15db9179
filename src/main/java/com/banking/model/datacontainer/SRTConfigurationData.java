/*
 * Carries one schedule setup between Android components: a start date string, a repeat frequency,
 * and nested repeats and end settings that are themselves Parcelable. The parcel constructor must
 * read fields in the order writeToParcel writes them: start date, frequency as a Serializable,
 * then repeats and end configs. equals and hashCode use the same four fields.
 */
package com.banking.model.datacontainer;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.notifications.SubscriptionFrequencyCondition.Frequency;

public class SRTConfigurationData implements Parcelable {

    private String mStartDate;

    private Frequency mRepeatFrequency;

    private SRTRepeatsConfigurationData mRepeatsConfig;

    private SRTEndConfigurationData mEndConfig;

    public SRTConfigurationData() {
        super();
    }

    public SRTConfigurationData(final Frequency repeatFrequency, final String startDate, final SRTRepeatsConfigurationData repeatsConfig, final SRTEndConfigurationData endConfig) {
        mStartDate = startDate;
        mEndConfig = endConfig;
        mRepeatsConfig = repeatsConfig;
        mRepeatFrequency = repeatFrequency;
    }

    /**
     * Reads mirror writeToParcel one for one; a new field must go at the same position in both, or
     * every later value is read from the wrong slot.
     */
    private SRTConfigurationData(Parcel in) {
        mStartDate = in.readString();
        mRepeatFrequency = (Frequency) in.readSerializable();
        // The nested types' class loaders are passed so readParcelable can find their CREATOR
        // fields.
        mRepeatsConfig = in.readParcelable(SRTRepeatsConfigurationData.class.getClassLoader());
        mEndConfig = in.readParcelable(SRTEndConfigurationData.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances and typed arrays from a parcel.
     */
    public static final Creator<SRTConfigurationData> CREATOR = new Creator<SRTConfigurationData>() {
        @Override
        public final SRTConfigurationData createFromParcel(Parcel in) {
            return new SRTConfigurationData(in);
        }

        @Override
        public final SRTConfigurationData[] newArray(int size) {
            return new SRTConfigurationData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mStartDate);
        dest.writeSerializable(mRepeatFrequency);
        dest.writeParcelable(mRepeatsConfig, flags);
        dest.writeParcelable(mEndConfig, flags);
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(final String startDate) {
        mStartDate = startDate;
    }

    public Frequency getRepeatFrequency() {
        return mRepeatFrequency;
    }

    public void setRepeatFrequency(final Frequency repeatFrequency) {
        mRepeatFrequency = repeatFrequency;
    }

    public SRTRepeatsConfigurationData getRepeatsConfig() {
        return mRepeatsConfig;
    }

    public void setRepeatsConfig(final SRTRepeatsConfigurationData repeatsConfig) {
        mRepeatsConfig = repeatsConfig;
    }

    public SRTEndConfigurationData getEndConfig() {
        return mEndConfig;
    }

    public void setEndConfig(final SRTEndConfigurationData endConfig) {
        mEndConfig = endConfig;
    }

    @Override
    public String toString() {
        // Expects frequency, repeats and end configs to be set; any of them null makes this throw
        // NullPointerException, while a null start date prints as null.
        String result = "Frequency : " + mRepeatFrequency.toString() + "\n"
                + "Starts : " + mStartDate + "\n"
                + "Repeats(On : " + mRepeatsConfig.getRepeatsOnValue()
                + " | And : " + mRepeatsConfig.getRepeatsAndValue() + ")\n"
                + "Ends(Key : " + mEndConfig.getEndsConfigKey()
                + " | Value : " + mEndConfig.getEndsConfigValue() + ")";

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SRTConfigurationData)) {
            return false;
        }

        SRTConfigurationData that = (SRTConfigurationData) o;

        if (mStartDate != null ? !mStartDate.equals(that.mStartDate) : that.mStartDate != null) {
            return false;
        }
        // Frequency is compared by identity with !=, not with equals.
        if (mRepeatFrequency != that.mRepeatFrequency) {
            return false;
        }
        if (mEndConfig != null ? !mEndConfig.equals(that.mEndConfig) : that.mEndConfig != null) {
            return false;
        }
        return mRepeatsConfig != null ? mRepeatsConfig.equals(that.mRepeatsConfig) : that.mRepeatsConfig == null;
    }

    @Override
    public int hashCode() {
        // Fields combine with factor 31 in a fixed order; for example start date "a" (hash 97)
        // with the rest null gives 97 * 31^3 = 2889727, and all null gives 0.
        int result = mStartDate != null ? mStartDate.hashCode() : 0;
        result = 31 * result + (mRepeatFrequency != null ? mRepeatFrequency.hashCode() : 0);
        result = 31 * result + (mEndConfig != null ? mEndConfig.hashCode() : 0);
        result = 31 * result + (mRepeatsConfig != null ? mRepeatsConfig.hashCode() : 0);
        return result;
    }
}
