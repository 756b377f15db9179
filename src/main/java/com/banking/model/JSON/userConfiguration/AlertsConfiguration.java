package com.banking.model.JSON.userConfiguration;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The FI's balance alerts: which event types each customer category and each account type offers,
 * and the alerts a deposit account gets when push alerts are first turned on.
 */
public class AlertsConfiguration implements FeatureConfiguration {

    @SerializedName("defaultEventTypes")
    private List<String> mDefaultEventTypes;

    /** Event types by account category (DEPOSIT, LOAN, ...). */
    @SerializedName("alertsByCategory")
    private Map<String, List<String>> mAlertsByCategory;

    /** Event types by the FI's account type. */
    @SerializedName("alertsByAccountType")
    private Map<String, List<String>> mAlertsByAccountType;

    public boolean hasDefaults() {
        return mDefaultEventTypes != null && !mDefaultEventTypes.isEmpty();
    }

    public List<String> getDefaultEventTypes() {
        return mDefaultEventTypes;
    }

    public Map<String, List<String>> getAlertsByCategory() {
        return mAlertsByCategory;
    }

    public Map<String, List<String>> getAlertsByAccountType() {
        return mAlertsByAccountType;
    }
}
