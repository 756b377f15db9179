/*
 * Holds account-display settings read from JSON, with each field filled from the key named in its
 * @SerializedName annotation and returned by a plain getter. Keys missing from the JSON leave the
 * initial values in place: an empty suppressed-field list, false for both past-due flags and null
 * for the broker URL template.
 */
package com.banking.model.JSON.userConfiguration;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccountsConfiguration implements FeatureConfiguration {

	/**
	 * Public key-name constants for other code to use; nothing in this class reads them.
	 */
	public static final String LOAN_PAYOFF_AMOUNT = "payOffAmount";
    public static final String OVERDRAFT_LIMIT = "overdraftLimit";
    public static final String OVERDRAFT_ACCOUNT_NUM = "overdraftAccountNum";
	public static final String OVERDRAFT_AVAILABLE_AMOUNT = "overdraftAvailableAmount";

	@SerializedName("suppressedFields")
	private List<String> suppressedFields = new ArrayList<String>();
	
	@SerializedName("showPastDue")
	private boolean mShowPastDue;

	@SerializedName("showPastDueWarningIcon")
	private boolean mShowPastDueWarningIcon;

    @SerializedName("externalBrokerUrlTemplate")
    private String externalBrokerUrlTemplate;
    
	public List<String> getSuppressedFields() {
		return suppressedFields;
	}
	
	public boolean shouldShowPastDue() {
		return mShowPastDue;
	}

	public boolean shouldShowPastDueWarningIcon() {
		return mShowPastDueWarningIcon;
	}

    public String getExternalBrokerUrlTemplate() {
        return externalBrokerUrlTemplate;
    }

}
