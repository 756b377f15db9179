/*
 * Models one profile status entry from JSON: a type string, a validity status and a list of
 * remedies, each with its own type and URL strings. The strings are kept raw and converted again
 * on every getter call. Empty or unknown values come back as null instead of throwing, so
 * ProfileStatusConfiguration can filter entries with null checks.
 */
package com.banking.model.JSON.userConfiguration;

import android.text.TextUtils;

import com.banking.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ProfileStatus implements FeatureConfiguration {
    private static final String TAG = ProfileStatus.class.getSimpleName();

    @SerializedName("type")
    private String mType = "";

    @SerializedName("status")
    private Status mStatus = new Status();

    @SerializedName("remedies")
    private List<Remedy> mRemedies = new ArrayList<>();

    public enum ProfileStatusType {
        EMAIL,
        ESIGN,
        TCPA,
        HOST
    }

    /**
     * valid defaults to true, so an entry with no status object counts as valid and is never
     * actionable.
     */
    public static class Status {
        @SerializedName("valid")
        private boolean mValid = true;

        @SerializedName("reason")
        private String mReason = "";

        public boolean isValid() {
            return mValid;
        }

        public void setValid(boolean isValid) {
            mValid = isValid;
        }

        public String getReason() {
            return mReason;
        }
    }

    public static class Remedy {
        @SerializedName("type")
        private String mType = "";

        @SerializedName("url")
        private String mUrl = "";

        /**
         * An empty type returns null without parsing. Otherwise valueOf needs an exact constant
         * name, so "CONTENT_URL" gives CONTENT_URL, while "content_url" throws; the exception is
         * caught, AppUtils.vibrateOnError is called and null is returned.
         */
        public ProfileStatus.Remedy.RemedyType getType() {
            RemedyType remedyType = null;
            try {
                if (!(TextUtils.isEmpty(mType))) {
                    remedyType = RemedyType.valueOf(mType);
                }
            } catch (IllegalArgumentException e) {
                e.getMessage();
                AppUtils.vibrateOnError();
            }
            return remedyType;
        }

        /**
         * The URL constructor rejects the default empty string, so a remedy with no url key
         * returns null here.
         */
        public URL getUrl() {
            URL url = null;
            try {
                url = new URL(mUrl);
            } catch (MalformedURLException e) {
                e.getMessage();
                AppUtils.vibrateOnError();
            }
            return url;
        }

        public enum RemedyType {
            STANDALONE_SSO,
            CONTENT_URL;
        }
    }

    /**
     * Converts the same way as Remedy.getType: an empty string gives null quietly, and an unknown
     * name such as "PHONE" gives null after AppUtils.vibrateOnError.
     */
    public ProfileStatusType getType() {
        ProfileStatusType profileStatusType = null;
        try {
            if (!(TextUtils.isEmpty(mType))) {
                profileStatusType = ProfileStatusType.valueOf(mType);
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
            AppUtils.vibrateOnError();
        }
        return profileStatusType;
    }

    public Status getStatus() {
        return mStatus;
    }

    public List<Remedy> getRemedies() {
        return mRemedies;
    }
}
