package com.banking.model.JSON.userConfiguration;

import com.google.gson.annotations.SerializedName;

/**
 * The quick-balance gateway's settings for this app.
 */
public class ApigeeConfiguration implements FeatureConfiguration {

    /** The app's Basic credentials for the gateway's token request. */
    @SerializedName("applicationToken")
    private String mApplicationToken;

    public String getApplicationToken() {
        return mApplicationToken;
    }
}
