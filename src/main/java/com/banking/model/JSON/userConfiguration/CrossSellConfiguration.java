package com.banking.model.JSON.userConfiguration;

import com.google.gson.annotations.SerializedName;

/**
 * Whether cross-selling of the FI's products is open to the user.
 */
public class CrossSellConfiguration implements FeatureConfiguration {

    /** An absent key leaves the feature off. */
    @SerializedName("enabled")
    private boolean mEnabled;

    public boolean isEnabled() {
        return mEnabled;
    }
}
