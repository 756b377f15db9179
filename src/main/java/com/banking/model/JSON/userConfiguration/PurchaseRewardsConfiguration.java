package com.banking.model.JSON.userConfiguration;

import com.google.gson.annotations.SerializedName;

/**
 * Whether purchase rewards (offers) are open to the user.
 */
public class PurchaseRewardsConfiguration implements FeatureConfiguration {

    /** An absent key leaves the feature off. */
    @SerializedName("enabled")
    private boolean mEnabled;

    public boolean isEnabled() {
        return mEnabled;
    }
}
