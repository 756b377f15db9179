package com.banking.model.JSON.fiConfiguration;

import com.google.gson.annotations.SerializedName;

/**
 * How the login form shows the FI's credentials: the mask of a saved user id.
 */
public class CredentialConfiguration implements FIConfiguration {

    @SerializedName("userId")
    private UserId mUserId = new UserId();

    public UserId getUserId() {
        return mUserId != null ? mUserId : new UserId();
    }

    public static class UserId {
        @SerializedName("mask")
        private Mask mMask = new Mask();

        public Mask getMask() {
            return mMask != null ? mMask : new Mask();
        }
    }

    /** For example length 4, "*" and leading: "alice" shows as "****e". */
    public static class Mask {
        @SerializedName("length")
        private int mLength = 4;
        @SerializedName("character")
        private String mCharacter = "*";
        @SerializedName("leading")
        private boolean mLeading = true;

        public int getLength() {
            return mLength;
        }

        public String getCharacter() {
            return mCharacter;
        }

        public boolean isLeading() {
            return mLeading;
        }
    }
}
