/*
 * Carries bill-pay settings read from JSON: scalar flags, nested registration, add-payee,
 * payment-limit and memo sections, and a list of automatic payment amount types. Field
 * initializers create each nested section, so their getters return an object even when the JSON
 * leaves the section out. The Boolean capability flags stay null until a key supplies them.
 * isCompleteConfigurationReceived reports whether every required value arrived, and
 * postDeSerialization swaps a memo pattern that fails AppUtils.isValidRegex for the built-in
 * default.
 */
package com.banking.model.JSON.userConfiguration;

import android.text.TextUtils;

import com.banking.model.JSON.LocalizationLabel;
import com.banking.model.JSON.PostConversionAdapterFactory;
import com.banking.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BillPayConfiguration implements PostConversionAdapterFactory.IPostConvertible, FeatureConfiguration {

	private static final String TAG = BillPayConfiguration.class.getSimpleName();

	/**
	 * String constants for payment amount types; nothing in this class compares values against
	 * them.
	 */
	public static final String PAYMENT_AMOUNT_TYPE_FIXED_AMOUNT = "FIXED";
	public static final String PAYMENT_AMOUNT_TYPE_DUE_AMOUNT = "DUE";
	public static final String PAYMENT_AMOUNT_TYPE_PAY_FULL = "FULL_BALANCE";
    public static final String PAYMENT_AMOUNT_TYPE_PAY_MINIMUM = "MINIMUM_DUE";
    public static final String PAYMENT_AMOUNT_TYPE_CUSTOM_RULE = "CUSTOM_RULE";

    @SerializedName("successMessage")
    private LocalizationLabel mSuccessMessage = new LocalizationLabel();

	@SerializedName("shutOffSwitch")
	private boolean mShutOffSwitch;

	@SerializedName("paymentDateModel")
	private String mPaymentDateModel;

	@SerializedName("eBillEnrollmentScriptURL")
	private String mEBillEnrollmentScriptURL;

    @SerializedName("registration")
    private BillPayRegistrationConfig mRegistration = new BillPayRegistrationConfig();

    @SerializedName("addPayee")
    private BillPayAddPayeeConfig mAddPayee = new BillPayAddPayeeConfig();

    @SerializedName("payment")
    private BillPaymentRulesConfig mRules = new BillPaymentRulesConfig();

    @SerializedName("memo")
    private MemoConfiguration mMemoConfiguration = new MemoConfiguration();

    /**
     * Starts empty, so a missing key makes isCompleteConfigurationReceived return false.
     */
    @SerializedName("automaticPaymentAmountTypes")
    private List<String> mAutomaticPaymentAmountTypes = new ArrayList<>();

    /**
     * These flags are Boolean wrappers rather than primitives so that a missing key stays null.
     * The matching getters return that null, and a caller that unboxes it gets a
     * NullPointerException.
     */
    @SerializedName("requiresPayeePhoneNumber")
    private Boolean mRequiresPayeePhoneNumber;

    @SerializedName("supportsDifferentLastPaymentAmount")
    private Boolean mSupportsDifferentLastPaymentAmount;

    @SerializedName("supportsFixedNumberOfPayments")
    private Boolean mSupportsFixedNumberOfPayments;

    @SerializedName("supportsMultiplePaymentRules")
    private Boolean mSupportsMultiplePaymentRules;

    @SerializedName("supportsEditablePaymentRuleEmail")
    private Boolean mSupportsEditablePaymentRuleEmail;

    @SerializedName("supportsPaymentDateBeforeDueDate")
    private Boolean mSupportsPaymentDateBeforeDueDate;

    @SerializedName("supportsPaymentDateOnDueDate")
    private Boolean mSupportsPaymentDateOnDueDate;

    @SerializedName("supportsPaymentEndDate")
    private Boolean mSupportsPaymentEndDate;

    @SerializedName("supportsExpeditedPaymentOptions")
    private Boolean mSupportsExpeditedPaymentOptions;

    public LocalizationLabel getSuccessMessage() {
        return mSuccessMessage;
    }

	public boolean isShutOffSwitch() {
		return mShutOffSwitch;
	}

    public BillPayRegistrationConfig getRegistration() {
        return mRegistration;
    }

    public BillPayAddPayeeConfig getAddPayee() {
        return mAddPayee;
    }

    public BillPaymentRulesConfig getRules() {
        return mRules;
    }

    public String getPaymentDateModel() {
        return mPaymentDateModel;
    }

	/**
	 * Parses the stored string again on each call. When the URL constructor rejects it, the
	 * exception is caught, AppUtils.vibrateOnError is called and null is returned, so callers must
	 * check for null.
	 */
	public URL getEBillEnrollmentScriptURL() {
		URL eBillEnrollmentScriptURL = null;
		try {
            eBillEnrollmentScriptURL = new URL(mEBillEnrollmentScriptURL);
		} catch (MalformedURLException e) {
			e.getMessage();
			AppUtils.vibrateOnError();
		}
		return eBillEnrollmentScriptURL;
	}

    /**
     * Reads through MemoConfiguration to its Validator. After postDeSerialization this is either
     * the received pattern, if it passed AppUtils.isValidRegex, or the built-in default.
     */
    public String getMemoValidatorPattern() {
        return mMemoConfiguration.getValidators().getPattern();
    }

    public List<String> getAutomaticPaymentAmountTypes() {
        return mAutomaticPaymentAmountTypes;
    }

    public Boolean requiresPayeePhoneNumber() {
        return mRequiresPayeePhoneNumber;
    }

    public Boolean supportsDifferentLastPaymentAmount() {
        return mSupportsDifferentLastPaymentAmount;
    }

    public Boolean supportsFixedNumberOfPayments() {
        return mSupportsFixedNumberOfPayments;
    }

    public Boolean supportsMultiplePaymentRules() {
        return mSupportsMultiplePaymentRules;
    }

    public Boolean supportsEditablePaymentRuleEmail() {
        return mSupportsEditablePaymentRuleEmail;
    }

    public Boolean supportsPaymentEndDate() {
        return mSupportsPaymentEndDate;
    }

    public Boolean supportsDaysBeforeDueDate() {
        return mSupportsPaymentDateBeforeDueDate;
    }

    public Boolean supportsOnDueDate() {
        return mSupportsPaymentDateOnDueDate;
    }

    public Boolean supportsExpeditedPaymentOptions() {
        return mSupportsExpeditedPaymentOptions;
    }

    /**
     * True only when the payment date model is non-empty, all nine Boolean flags are non-null and
     * at least one automatic payment amount type is listed. For example, a payload that leaves out
     * only supportsPaymentEndDate gives false.
     */
    public boolean isCompleteConfigurationReceived() {
		return  !TextUtils.isEmpty(mPaymentDateModel) &&
                mRequiresPayeePhoneNumber != null &&
                mSupportsDifferentLastPaymentAmount != null &&
                mSupportsFixedNumberOfPayments != null &&
                mSupportsMultiplePaymentRules != null &&
                mSupportsEditablePaymentRuleEmail != null &&
                mSupportsPaymentDateBeforeDueDate != null &&
                mSupportsPaymentDateOnDueDate != null &&
                mSupportsPaymentEndDate != null &&
                !mAutomaticPaymentAmountTypes.isEmpty() &&
                mSupportsExpeditedPaymentOptions != null;
	}

    /**
     * The payment date model is stored as a String, and this class never converts it to this enum.
     */
    public enum BillPayPaymentModel {
        DELIVER_BY,
        SEND_ON,
    }

    /**
     * Private wrapper that follows the JSON nesting memo, then validators, then pattern.
     */
    private static class MemoConfiguration{
        @SerializedName("validators")
        private Validator mValidators = new Validator();

        public Validator getValidators() {
            return mValidators;
        }

        static class Validator {
            /**
             * The default allows a memo of at most 50 characters drawn from a fixed set of
             * letters, digits, spaces and punctuation. postDeSerialization writes the same
             * literal, so any change here must also be made there.
             */
            @SerializedName("pattern")
            private String mPattern = "^[a-zA-Z0-9-)(.$ %=+]{0,50}$";

            public String getPattern() {
                return mPattern;
            }

            public void setPattern(String pattern) {
                mPattern = pattern;
            }
        }
    }

    /**
     * Keeps the registration URL as an unparsed string, which is null when the key is missing.
     */
    public static class BillPayRegistrationConfig {

        @SerializedName("url")
        private String url;

        BillPayRegistrationConfig() {
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Shut-off flag for adding payees, false when missing and separate from the top-level
     * mShutOffSwitch.
     */
    public static class BillPayAddPayeeConfig {

        @SerializedName("shutOffSwitch")
        private boolean shutOffSwitch;

        BillPayAddPayeeConfig() {
        }

        public boolean isShutOffSwitch() {
            return shutOffSwitch;
        }
    }

    public static class BillPaymentRulesConfig {

        @SerializedName("maximum")
        private String maximum;

        @SerializedName("minimum")
        private String minimum;

        {
            // The instance initializer sets string defaults of "99999.99" for the maximum and
            // "1.00" for the minimum, and JSON values replace them when present. Both amounts stay
            // strings and are not parsed here.
            maximum = "99999.99";
            minimum = "1.00";
        }

        BillPaymentRulesConfig() {
        }

        public String getMaximum() {
            return maximum;
        }

        public String getMinimum() {
            return minimum;
        }
    }

    /**
     * Implements the IPostConvertible hook, checking the memo pattern with AppUtils.isValidRegex
     * so that later readers of getMemoValidatorPattern get a pattern that passed that check.
     */
    @Override
    public void postDeSerialization() {
        // Fall back to the default memo pattern when the received one is not a valid regex.
        if(!AppUtils.isValidRegex(getMemoValidatorPattern())){
            mMemoConfiguration.getValidators().setPattern("^[a-zA-Z0-9-)(.$ %=+]{0,50}$");
        }
    }

}
