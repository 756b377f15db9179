/*
 * Gson-bound configuration for a financial institution, split into one nested holder class per
 * feature, such as contact details, website, MFA terms, quick balance, biometrics and credential
 * recovery. The constructor pre-creates every section and each section's label, so sections and
 * labels absent from the JSON are empty objects rather than null. Scalar fields like urls and
 * numbers are not pre-set and stay null or false when absent. Error-code messages are a separate
 * map looked up by code, each resolved to text through LocalizationLabel.
 */
package com.banking.model.JSON.fiConfiguration;

import android.text.TextUtils;

import com.banking.model.JSON.LocalizationLabel;
import com.banking.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class FISpecificConfiguration implements FIConfiguration {
    private static final String TAG = "FISpecificConfiguration";
    /**
     * Not initialised in the constructor, so it is null unless the JSON supplies
     * "errorCodeMessages"; the lookup below checks for that.
     */
    @SerializedName("errorCodeMessages")
    private Map<String, LocalizationLabel> mErrorCodeMessages;
    private Phone phone;
    private Email email;
    @SerializedName("website")
    private Website website;
    @SerializedName("mfa")
    private MFA mfa;
    @SerializedName("privacyPolicy")
    private PrivacyPolicy privacyPolicy;
    @SerializedName("mobileRegistration")
    private MobileRegistration mobileRegistration;
    @SerializedName("adaptiveConversion")
    private AdaptiveConversion adaptiveConversion;
    @SerializedName("appRatings")
    private AppRatings appRatings;
    @SerializedName("secondaryDisclosure")
    private SecondaryDisclosure secondaryDisclosure;
    @SerializedName("eyeprintId")
    private EyeprintId eyeprintId;
    @SerializedName("quickBalance")
    private QuickBalance quickBalance;
    @SerializedName("androidFingerprint")
    private FingerPrint fingerPrint;
    @SerializedName("credentialRecovery")
    private CredentialRecovery mCredentialRecovery;

    /**
     * Gson uses this no-arg constructor and then overwrites only the fields present in the JSON,
     * which is why these defaults survive for missing sections.
     */
    public FISpecificConfiguration() {

        phone = new Phone();
        email = new Email();
        website = new Website();
        mfa = new MFA();
        privacyPolicy = new PrivacyPolicy();
        mobileRegistration = new MobileRegistration();
        adaptiveConversion = new AdaptiveConversion();
        appRatings = new AppRatings();
        secondaryDisclosure = new SecondaryDisclosure();
        eyeprintId = new EyeprintId();
        quickBalance = new QuickBalance();
        fingerPrint = new FingerPrint();
        mCredentialRecovery = new CredentialRecovery();
    }

    public Phone getPhone() {
        return phone;
    }

    /**
     * Package-private so only code in this package can replace the contact sections after parsing.
     */
    void setPhone(Phone phone) {
        this.phone = phone;
    }

    public Email getEmail() {
        return email;
    }

    void setEmail(Email email) {
        this.email = email;
    }

    public Website getWebsite() {
        return website;
    }

    public MFA getMfa() {
        return mfa;
    }

    public PrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public MobileRegistration getMobileRegistration() {
        return mobileRegistration;
    }

    public AdaptiveConversion getAdaptiveConversion() {
        return adaptiveConversion;
    }

    public AppRatings getAppRatings() {
        return appRatings;
    }

    public SecondaryDisclosure getSecondaryDisclosure() {
        return secondaryDisclosure;
    }

    public EyeprintId getEyeprintId() {
        return eyeprintId;
    }

    public QuickBalance getQuickBalance() {
        return quickBalance;
    }

    public FingerPrint getFingerPrint() {
        return fingerPrint;
    }

    public CredentialRecovery getCredentialRecovery() {
        return mCredentialRecovery;
    }

    /**
     * Returns null both when no map was parsed and when the code has no entry, so callers must
     * handle null before calling getString on the label.
     */
    public LocalizationLabel getSupportedLocaleErrorCodeLabel(final String errorCode) {
        LocalizationLabel label = null;
        if ((mErrorCodeMessages != null) && mErrorCodeMessages.containsKey(errorCode)) {
            label = mErrorCodeMessages.get(errorCode);
        }
        return label;
    }

    /**
     * Has no constructor defaults: a missing section reads as disabled with a null url.
     */
    public static class CredentialRecovery {

        @SerializedName("enabled")
        private boolean credentialRecoveryEnabled;
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        public boolean isCredentialRecoveryEnabled() {
            return credentialRecoveryEnabled;
        }
    }

    /**
     * The label is pre-created so a quick-balance section without "disclaimer" still yields an
     * empty label that resolves to "".
     */
    public static class QBDisclaimer {
        @SerializedName("label")
        private LocalizationLabel label;

        public QBDisclaimer() {
            label = new LocalizationLabel();
        }

        public LocalizationLabel getQBDisclaimerLabel() {
            return label;
        }
    }

    public static class QBWidget {
        @SerializedName("enabled")
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class QBTransaction {
        @SerializedName("enabled")
        private boolean tEnabled;

        public boolean isTransactionsEnabled() {
            return tEnabled;
        }
    }

    public static class FingerPrint {
        @SerializedName("aboutLabel")
        private LocalizationLabel label;

        public FingerPrint() {
            label = new LocalizationLabel();
        }

        public LocalizationLabel getLabel() {
            return label;
        }
    }

    /**
     * Groups the quick-balance switch with its transactions, disclaimer and widget subsections.
     * Each subsection is pre-created, so getters return a usable object even when the JSON omits
     * it, and its flag then reads false.
     */
    public static class QuickBalance {

        @SerializedName("enabled")
        private boolean qbEnabled;

        @SerializedName("transactions")
        QBTransaction qbTransaction;
        @SerializedName("disclaimer")
        QBDisclaimer qbDisclaimer;
        @SerializedName("widget")
        QBWidget qbwidget;

        public QuickBalance() {
            qbTransaction = new QBTransaction();
            qbDisclaimer = new QBDisclaimer();
            qbwidget = new QBWidget();
        }

        public boolean isQuickBalanceEnabled() {
            return qbEnabled;
        }

        public QBTransaction getQuickBalanceTransaction() {
            return qbTransaction;
        }

        public QBDisclaimer getQuickBalanceDisclaimer() {
            return qbDisclaimer;
        }

        public QBWidget getQuickBalanceWidget() {
            return qbwidget;
        }
    }

    public static class EyeprintId {
        @SerializedName("aboutLabel")
        private LocalizationLabel label;

        public EyeprintId() {
            label = new LocalizationLabel();
        }

        public LocalizationLabel getLabel() {
            return label;
        }
    }

    public static class SecondaryDisclosure {
        @SerializedName("url")
        private String mUrl;

        /**
         * Parses lazily on each call. When mUrl cannot be parsed, the exception is swallowed after
         * AppUtils.vibrateOnError and null is returned, so callers must test for null.
         */
        public URL getUrl() {
            URL url = null;
            try {
                url = new URL(mUrl);
            } catch (MalformedURLException e) {
                final String error = e.getMessage();
                AppUtils.vibrateOnError();
            }
            return url;
        }
    }

    public static class AppRatings {
        @SerializedName("enabled")
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class AdaptiveConversion {
        @SerializedName("url")
        private String mUrl;

        /**
         * Same lazy parse as the secondary disclosure url: a bad value gives null plus the error
         * vibration.
         */
        public URL getUrl() {
            URL url = null;
            try {
                url = new URL(mUrl);
            } catch (MalformedURLException e) {
                final String error = e.getMessage();
                AppUtils.vibrateOnError();
            }
            return url;
        }
    }

    public static class MobileRegistration {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class PrivacyPolicy {
        @SerializedName("label")
        private LocalizationLabel label;
        @SerializedName("url")
        private String url;

        /**
         * Only the label is defaulted; url stays null when the JSON has no "url".
         */
        public PrivacyPolicy() {
            label = new LocalizationLabel();
        }

        public LocalizationLabel getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class MFA {
        @SerializedName("termsAndConditions")
        TermsAndConditions termsAndConditions;

        /**
         * Pre-creates the terms holder so getTermsAndConditions never returns null for a missing
         * block, though its url may still be null.
         */
        public MFA() {
            termsAndConditions = new TermsAndConditions();
        }

        public TermsAndConditions getTermsAndConditions() {
            return termsAndConditions;
        }

        public static class TermsAndConditions {
            @SerializedName("url")
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }

    public static class Website {
        @SerializedName("label")
        private LocalizationLabel label;
        @SerializedName("queryParameters")
        private String queryParameters;
        @SerializedName("url")
        private String url;

        /**
         * queryParameters and url are left null when absent; only the label gets an empty default.
         */
        public Website() {
            label = new LocalizationLabel();
        }

        public String getQueryParameters() {
            return queryParameters;
        }

        public LocalizationLabel getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Email {
        private String address;
        private LocalizationLabel label;

        public Email() {
            label = new LocalizationLabel();
        }

        public String getAddress() {
            return address;
        }

        void setAddress(String address) {
            this.address = address;
        }

        public LocalizationLabel getLabel() {
            return label;
        }

        void setLabel(LocalizationLabel label) {
            this.label = label;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so an email section without an address
         * is invalid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(address);
        }
    }

    public static class Phone {
        private String phoneNumber;
        private LocalizationLabel label;

        public Phone() {
            label = new LocalizationLabel();
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public LocalizationLabel getLabel() {
            return label;
        }

        void setLabel(LocalizationLabel label) {
            this.label = label;
        }

        /**
         * Same rule as Email.isValid: a null or empty number makes the phone section invalid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(phoneNumber);
        }
    }
}
