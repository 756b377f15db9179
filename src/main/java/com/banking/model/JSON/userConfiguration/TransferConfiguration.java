/*
 * Holds transfer settings read from JSON as a tree of nested sections: success and confirmation
 * labels, loan overpayment, intraFI, memo, contextual messages and scheduled recurring transfers.
 * Field initializers create each top-level section, so those getters never return null. Fields
 * inside the nested classes have no initializers, so they are null or false when their keys are
 * missing. Only ContextualMessageConfiguration holds logic, turning an account type into a
 * localized message.
 */
package com.banking.model.JSON.userConfiguration;

import android.text.TextUtils;

import com.banking.model.JSON.LocalizationLabel;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class TransferConfiguration implements FeatureConfiguration {

    @SerializedName("successMessage")
    private LocalizationLabel mSuccessMessage = new LocalizationLabel();
    @SerializedName("loanOverpayment")
    private LoanOverPaymentConfiguration mLoanOverPayment = new LoanOverPaymentConfiguration();
    @SerializedName("intraFI")
    private IntraFITransferConfiguration mIntraFI = new IntraFITransferConfiguration();
    @SerializedName("memo")
    private TransferMemoConfiguration mTransferMemoConfiguration = new TransferMemoConfiguration();
    @SerializedName("contextualMessages")
    private ContextualMessageConfiguration mContextualMessageConfiguration = new ContextualMessageConfiguration();
    @SerializedName("scheduledRecurringTransfers")
    private ScheduledRecurringTransfersConfiguration mScheduledRecurringTransfersConfiguration = new ScheduledRecurringTransfersConfiguration();
    @SerializedName("confirmationMessage")
    private LocalizationLabel mConfirmationMessage = new LocalizationLabel();

    public LocalizationLabel getSuccessMessage() {
        return mSuccessMessage;
    }

    public LoanOverPaymentConfiguration getLoanOverPayment() {
        return mLoanOverPayment;
    }

    public IntraFITransferConfiguration getIntraFITransfer() {
        return mIntraFI;
    }

    public TransferMemoConfiguration getTransferMemoConfiguration() {
        return mTransferMemoConfiguration;
    }

    public ContextualMessageConfiguration getContextualMessageConfiguration() {
        return mContextualMessageConfiguration;
    }

    public ScheduledRecurringTransfersConfiguration getScheduledRecurringTransfersConfiguration() {
        return mScheduledRecurringTransfersConfiguration;
    }

    public LocalizationLabel getConfirmationMessage() {
        return mConfirmationMessage;
    }

    /**
     * The overpayment options map links an account-type key to an Integer. It is null when the key
     * is missing, so callers must check it before looking anything up.
     */
    public static class LoanOverPaymentConfiguration {
        @SerializedName("enabled")
        private boolean enabled;
        @SerializedName("overpaymentOptionsByAccountType")
        private Map<String, Integer> overpaymentOptionsByAccountType;

        public Map<String, Integer> getOverpaymentOptionsByAccountType() {
            return overpaymentOptionsByAccountType;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class IntraFITransferConfiguration {

        @SerializedName("enabled")
        private boolean enabled;

        @SerializedName("providerType")
        private String providerType;

        @SerializedName("addRecipients")
        private RecipientsURLConfiguration addRecipients;

        public boolean isEnabled() {
            return enabled;
        }

        public String getProviderType() {
            return providerType;
        }

        /**
         * Returns null when the addRecipients object is missing instead of throwing. A present
         * object with no url key also gives null.
         */
        public String getAddRecipientURL() {
            return addRecipients != null ? addRecipients.getUrl() : null;
        }
    }

    public static class RecipientsURLConfiguration {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * The validators list is null when missing, and each entry pairs a pattern string with an
     * error label. Unlike the bill-pay memo, nothing here checks the pattern or falls back to a
     * default.
     */
    public static class TransferMemoConfiguration {
        @SerializedName("enabled")
        private boolean transferMemoEnabled;
        @SerializedName("scheduledEnabled")
        private boolean scheduledTransferMemoEnabled;
        @SerializedName("validators")
        private List<ValidatorConfiguration> validators;

        public boolean isTransferMemoEnabled() {
            return transferMemoEnabled;
        }

        public boolean isScheduledTransferMemoEnabled() {
            return scheduledTransferMemoEnabled;
        }

        public List<ValidatorConfiguration> getValidators() {
            return validators;
        }
    }

    /**
     * frequencies is an unparsed list of strings and is null when the key is missing.
     */
    public static class ScheduledRecurringTransfersConfiguration {
        @SerializedName("enabled")
        private boolean enabled;
        @SerializedName("shouldVerifyFees")
        private boolean verifyFees;
        @SerializedName("frequencies")
        private List<String> frequencies;

        public boolean isSRTEnabled() {
            return enabled;
        }

        public boolean shouldVerifyFees() {
            return verifyFees;
        }

        public List<String> getFrequencies() {
            return frequencies;
        }
    }

    public static class ValidatorConfiguration {
        @SerializedName("pattern")
        private String validatorPattern;
        @SerializedName("label")
        private ValidatorErrorMessages validatorErrorMessages;

        public String getValidatorPattern() {
            return validatorPattern;
        }

        public ValidatorErrorMessages getValidatorErrorMessages() {
            return validatorErrorMessages;
        }
    }

    /**
     * Reads only the en_US key of the label object, so any other locales in the JSON are dropped.
     */
    public static class ValidatorErrorMessages {
        @SerializedName("en_US")
        private String englishErrorMessage;

        public String getEnglishErrorMessage() {
            return englishErrorMessage;
        }
    }

    public static class ContextualMessageConfiguration {
        @SerializedName("enabled")
        private boolean contextMessageEnabled;

        @SerializedName("toAccountMessagesByAccountType")
        private Map<String, ContextualMessageAccountConfiguration> toAccountMessagesByAccountType;

        /**
         * Returns null when the map is missing, when the account type is not a key, or when the
         * localized message is null or empty, so callers need only one null check. For example, if
         * "SAVINGS" maps to a label with empty text, both "SAVINGS" and "CHECKING" return null.
         */
        public String getContextualMessagesByAccountType(String accountType) {
            String message = null;
            if (toAccountMessagesByAccountType != null && toAccountMessagesByAccountType.containsKey(accountType)) {
                message = toAccountMessagesByAccountType.get(accountType).getSupportedLocaleMessage();
                message = TextUtils.isEmpty(message) ? null : message;
            }
            return message;
        }

        /**
         * This flag is separate from the lookup, and getContextualMessagesByAccountType never
         * checks it.
         */
        public boolean isContextMessageEnabled() {
            return contextMessageEnabled;
        }
    }
}
