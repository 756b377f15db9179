package com.banking.model.JSON.userConfiguration;

import com.google.gson.annotations.SerializedName;

/**
 * Whether person-to-person payments are open to the user.
 */
public class P2PConfiguration implements FeatureConfiguration {

    /** An absent key leaves the feature off. */
    @SerializedName("enabled")
    private boolean mEnabled;

    public boolean isEnabled() {
        return mEnabled;
    }
}
