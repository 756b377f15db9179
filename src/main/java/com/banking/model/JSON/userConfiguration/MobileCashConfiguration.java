package com.banking.model.JSON.userConfiguration;

import com.google.gson.annotations.SerializedName;

/**
 * Mobile cash withdrawal: whether it is open to the user, and the amounts allowed.
 */
public class MobileCashConfiguration implements FeatureConfiguration {

    /** An absent key leaves the feature off. */
    @SerializedName("enabled")
    private boolean mEnabled;

    /** Null when the FI sets no amounts, which keeps the feature off. */
    @SerializedName("withdrawalAmount")
    private WithdrawalAmount mWithdrawalAmount;

    public boolean isEnabled() {
        return mEnabled;
    }

    public WithdrawalAmount getWithdrawalAmount() {
        return mWithdrawalAmount;
    }

    public static class WithdrawalAmount {
        /** Whole dollars. */
        @SerializedName("maximum")
        private int mMaximum;

        public int getMaximum() {
            return mMaximum;
        }
    }
}
