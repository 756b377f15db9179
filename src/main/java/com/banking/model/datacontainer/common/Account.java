/*
 * Models one account as Simple XML parses it from an account element, keeping almost every value
 * as raw text and leaving formatting to callers. Getters hand back that text unchanged. A few
 * helpers derive typed views: case-insensitive enum lookups for ownership, category, account type
 * and payment rule, and blank checks for the balances and the transfer limit. To cross an Android
 * Parcel the object is written back to XML and parsed again, so the same mapping rules apply on
 * the receiving side. Fields are only filled by parsing, since the class has no setters.
 */
package com.banking.model.datacontainer.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.model.datacontainer.account.AccountNumber;
import com.banking.model.datacontainer.account.DisplayFlag;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

/**
 * One of the customer's accounts, as the server describes it in an account element. Every field
 * is optional text (amounts, dates yyyy-MM-dd, counts); the screens decide which to show.
 */
@Root(name = "account", strict = false)
public class Account implements Parcelable {

    /** How the customer holds the account (ownershipType). */
    public enum AccountOwnershipEnum {
        /**
         * Matched against ownershipType by getAccountOwnershipEnum, ignoring case; any other value
         * maps to null.
         */
        PRIMARY, JOINT
    }

    /** The kind of account (category). */
    public enum AccountCategoryEnum {
        /**
         * OTHER is also the fallback of getAccountCategoryEnum, so callers cannot tell an unknown
         * category from the text OTHER.
         */
        DEPOSIT, LOAN, INVESTMENT, OTHER
    }

    /** The kinds of account (accountType) that the screens tell apart. */
    public enum AccountTypeEnum {
        /**
         * Only these four are recognised; any other accountType makes getAccountTypeEnum return
         * null, so callers must handle null.
         */
        CHECKING, SAVINGS, LOAN, CREDIT_CARD_LOAN
    }

    /** How the FI applies a payment to a loan (paymentRule); UNKNOWN_TO_CLIENT lets the user choose. */
    public enum PaymentRule {
        /**
         * The only constant, so getPaymentRule returns null for any other paymentRule text.
         */
        UNKNOWN_TO_CLIENT
    }

    /**
     * Parsed as a nested AccountNumber object, unlike the plain text fields that follow.
     */
    @Element(name = "accountNumber", required = false)
    private AccountNumber mAccountNumber;
    /**
     * Nested object; isHistoryEnabled and isSummary treat its absence as false.
     */
    @Element(name = "displayFlag", required = false)
    private DisplayFlag mDisplayFlag;
    @Element(name = "accountStatus", required = false)
    private String mAccountStatus;
    /**
     * Raw text that getAccountTypeEnum maps onto the enum.
     */
    @Element(name = "accountType", required = false)
    private String mAccountType;
    @Element(name = "accruedInterest", required = false)
    private String mAccruedInterest;
    /**
     * The XML element is named id, while the field and getter use the name AcctIdentifier.
     */
    @Element(name = "id", required = false)
    private String mAcctIdentifier;
    @Element(name = "achId", required = false)
    private String mAchId;
    @Element(name = "annualPercentageYield", required = false)
    private String mAnnualPercentageYield;
    @Element(name = "availableBalance", required = false)
    private String mAvailableBalance;
    /**
     * Raw text read by getAccountCategoryEnum, which falls back to OTHER.
     */
    @Element(name = "category", required = false)
    private String mCategory;
    @Element(name = "creditLimit", required = false)
    private String mCreditLimit;
    @Element(name = "creditLineNumber", required = false)
    private String mCreditLineNumber;
    @Element(name = "currentBalance", required = false)
    private String mCurrentBalance;
    @Element(name = "description", required = false)
    private String mDescription;
    /**
     * Text meant for display, kept apart from the structured accountNumber object.
     */
    @Element(name = "displayAccountNumber", required = false)
    private String mDisplayAccNumber;
    @Element(name = "displayPrimaryMemberNumber", required = false)
    private String mDisplayPrimaryMemberNumber;
    @Element(name = "dueDate", required = false)
    private String mDueDate;
    @Element(name = "escrowBalanceAmount", required = false)
    private String mEscrowBalanceAmount;
    @Element(name = "escrowInterestAmount", required = false)
    private String mEscrowInterestAmount;
    @Element(name = "escrowPriorYearToDateInterestAmount", required = false)
    private String mEscrowPriorYearToDateInterestAmount;
    @Element(name = "escrowPriorYearToDateTax", required = false)
    private String mEscrowPriorYearToDateTax;
    @Element(name = "escrowTaxDueDate", required = false)
    private String mEscrowTaxDueDate;
    @Element(name = "escrowYearToDateInterestAmount", required = false)
    private String mEscrowYearToDateInterestAmount;
    @Element(name = "escrowYearToDateTax", required = false)
    private String mEscrowYearToDateTax;
    @Element(name = "externalBroker", required = false)
    private String mExternalBroker;
    @Element(name = "fiAccountType", required = false)
    private String mFiAccountType;
    @Element(name = "fiAccountTypeDescription", required = false)
    private String mFiAccountTypeDescription;
    @Element(name = "hostTransferCount", required = false)
    private String mHostTransferCount;
    @Element(name = "hostValueHash", required = false)
    private String mHostValueHash;
    @Element(name = "interestPriorYearToDate", required = false)
    private String mInterestPriorYearToDate;
    @Element(name = "interestRate", required = false)
    private String mInterestRate;
    @Element(name = "interestYearToDate", required = false)
    private String mInterestYearToDate;
    @Element(name = "issueAmount", required = false)
    private String mIssueAmount;
    @Element(name = "issueDate", required = false)
    private String mIssueDate;
    @Element(name = "lastDividendAmount", required = false)
    private String mLastDividendAmount;
    @Element(name = "lastInterestPaymentAmount", required = false)
    private String mLastInterestPaymentAmount;
    @Element(name = "lastInterestPaymentDate", required = false)
    private String mLastInterestPaymentDate;
    @Element(name = "lastPrincipalPaymentAmount", required = false)
    private String mLastPrincipalPaymentAmount;
    /**
     * Maps the lastStatementBalance element; the field and getter spell it LastStateMentBal.
     */
    @Element(name = "lastStatementBalance", required = false)
    private String mLastStateMentBal;
    @Element(name = "lastStatementEndDate", required = false)
    private String mLastStatementEndDate;
    @Element(name = "lastStatementStartDate", required = false)
    private String mLastStatementStartDate;
    @Element(name = "loanOriginalAmount", required = false)
    private String mLoanOriginalAmount;
    @Element(name = "loanOriginationDate", required = false)
    private String mLoanOriginationDate;
    @Element(name = "masterAccountNumber", required = false)
    private String mMasterAccountNumber;
    @Element(name = "maturityDate", required = false)
    private String mMaturityDate;
    /**
     * hasRegDInfo only checks that this is non-blank text; it is never parsed as a number here.
     */
    @Element(name = "maxTransferCount", required = false)
    private String mMaxTransferCount;
    @Element(name = "minimumPaymentAmount", required = false)
    private String mMinimumPaymentAmount;
    @Element(name = "nextPayment", required = false)
    private String mNextPayment;
    @Element(name = "nickName", required = false)
    private String mNickName;
    @Element(name = "noteNumber", required = false)
    private String mNoteNumber;
    @Element(name = "overdraftAccountNumber", required = false)
    private String mOverDraftAccountNumber;
    @Element(name = "overdraftAccountHash", required = false)
    private String mOverdraftAccountHash;
    @Element(name = "overdraftBalance", required = false)
    private String mOverdraftBalance;
    @Element(name = "overdraftLimit", required = false)
    private String mOverdraftLimit;
    /**
     * Raw text behind getAccountOwnershipEnum.
     */
    @Element(name = "ownershipType", required = false)
    private String mOwnershipType;
    @Element(name = "pastDueDate", required = false)
    private String mPastDueDate;
    @Element(name = "pastDueInterestAmount", required = false)
    private String mPastDueInterestAmount;
    @Element(name = "pastDuePrincipalAmount", required = false)
    private String mPastDuePrincipalAmount;
    @Element(name = "payOffAmount", required = false)
    private String mPayOffAmount;
    /**
     * Kept as text; getPaymentRule maps it onto the nested PaymentRule enum, which is unrelated to
     * the billpay PaymentRule class.
     */
    @Element(name = "paymentRule", required = false)
    private String mPaymentRuleString;
    @Element(name = "payoffByDate", required = false)
    private String mPayoffByDate;
    @Element(name = "primaryHolderName", required = false)
    private String mPrimaryHolderName;
    @Element(name = "principalBalance", required = false)
    private String mPrincipalBalance;
    @Element(name = "routingNumber", required = false)
    private String mRoutingNumber;
    @Element(name = "term", required = false)
    private String mTerm;
    @Element(name = "termType", required = false)
    private String mTermType;
    /** Further details of the account, listed by the account details dialog. */
    @Element(name = "additionalAttributes", required = false)
    private AdditionalAttributes mAdditionalAttributes;

    /**
     * No-argument constructor used when XML is parsed; a bare instance has every field null.
     */
    public Account() {
    }

    public AccountNumber getAccountNumber() {
        return mAccountNumber;
    }

    public DisplayFlag getDisplayFlag() {
        return mDisplayFlag;
    }

    /** Whether the account's transaction history may be shown. */
    public boolean isHistoryEnabled() {
        // A missing displayFlag element yields false, and otherwise the flag object decides.
        return mDisplayFlag != null && mDisplayFlag.isHistoryEnabled();
    }

    public String getAccountStatus() {
        return mAccountStatus;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public String getAccruedInterest() {
        return mAccruedInterest;
    }

    public String getAcctIdentifier() {
        return mAcctIdentifier;
    }

    public String getAchId() {
        return mAchId;
    }

    public String getAnnualPercentageYield() {
        return mAnnualPercentageYield;
    }

    public String getAvailableBalance() {
        return mAvailableBalance;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getCreditLimit() {
        return mCreditLimit;
    }

    public String getCreditLineNumber() {
        return mCreditLineNumber;
    }

    public String getCurrentBalance() {
        return mCurrentBalance;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDisplayAccNumber() {
        return mDisplayAccNumber;
    }

    public String getDisplayPrimaryMemberNumber() {
        return mDisplayPrimaryMemberNumber;
    }

    public String getDueDate() {
        return mDueDate;
    }

    public String getEscrowBalanceAmount() {
        return mEscrowBalanceAmount;
    }

    public String getEscrowInterestAmount() {
        return mEscrowInterestAmount;
    }

    public String getEscrowPriorYearToDateInterestAmount() {
        return mEscrowPriorYearToDateInterestAmount;
    }

    public String getEscrowPriorYearToDateTax() {
        return mEscrowPriorYearToDateTax;
    }

    public String getEscrowTaxDueDate() {
        return mEscrowTaxDueDate;
    }

    public String getEscrowYearToDateInterestAmount() {
        return mEscrowYearToDateInterestAmount;
    }

    public String getEscrowYearToDateTax() {
        return mEscrowYearToDateTax;
    }

    public String getExternalBroker() {
        return mExternalBroker;
    }

    public String getFiAccountType() {
        return mFiAccountType;
    }

    public String getFiAccountTypeDescription() {
        return mFiAccountTypeDescription;
    }

    public String getHostTransferCount() {
        return mHostTransferCount;
    }

    public String getHostValueHash() {
        return mHostValueHash;
    }

    public String getInterestPriorYearToDate() {
        return mInterestPriorYearToDate;
    }

    public String getInterestRate() {
        return mInterestRate;
    }

    public String getInterestYearToDate() {
        return mInterestYearToDate;
    }

    public String getIssueAmount() {
        return mIssueAmount;
    }

    public String getIssueDate() {
        return mIssueDate;
    }

    public String getLastDividendAmount() {
        return mLastDividendAmount;
    }

    public String getLastInterestPaymentAmount() {
        return mLastInterestPaymentAmount;
    }

    public String getLastInterestPaymentDate() {
        return mLastInterestPaymentDate;
    }

    public String getLastPrincipalPaymentAmount() {
        return mLastPrincipalPaymentAmount;
    }

    public String getLastStateMentBal() {
        return mLastStateMentBal;
    }

    public String getLastStatementEndDate() {
        return mLastStatementEndDate;
    }

    public String getLastStatementStartDate() {
        return mLastStatementStartDate;
    }

    public String getLoanOriginalAmount() {
        return mLoanOriginalAmount;
    }

    public String getLoanOriginationDate() {
        return mLoanOriginationDate;
    }

    public String getMasterAccountNumber() {
        return mMasterAccountNumber;
    }

    public String getMaturityDate() {
        return mMaturityDate;
    }

    public String getMaxTransferCount() {
        return mMaxTransferCount;
    }

    public String getMinimumPaymentAmount() {
        return mMinimumPaymentAmount;
    }

    public String getNextPayment() {
        return mNextPayment;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getNoteNumber() {
        return mNoteNumber;
    }

    public String getOverDraftAccountNumber() {
        return mOverDraftAccountNumber;
    }

    public String getOverdraftAccountHash() {
        return mOverdraftAccountHash;
    }

    public String getOverdraftBalance() {
        return mOverdraftBalance;
    }

    public String getOverdraftLimit() {
        return mOverdraftLimit;
    }

    public String getOwnershipType() {
        return mOwnershipType;
    }

    /** The ownership type as an AccountOwnershipEnum; null when it is none of them. */
    public AccountOwnershipEnum getAccountOwnershipEnum() {
        // Example: "joint" matches JOINT. "Primary " with a trailing space, or a null
        // ownershipType, matches nothing and yields null, because equalsIgnoreCase neither trims
        // nor matches null.
        for (AccountOwnershipEnum ownership : AccountOwnershipEnum.values()) {
            if (ownership.name().equalsIgnoreCase(mOwnershipType)) {
                return ownership;
            }
        }
        return null;
    }

    /** The category as an AccountCategoryEnum; OTHER when it is none of them. */
    public AccountCategoryEnum getAccountCategoryEnum() {
        // Example: "loan" gives LOAN, while "CREDIT" or a missing category falls through to OTHER.
        for (AccountCategoryEnum category : AccountCategoryEnum.values()) {
            if (category.name().equalsIgnoreCase(mCategory)) {
                return category;
            }
        }
        return AccountCategoryEnum.OTHER;
    }

    /** Whether the account shows in the accounts summary. */
    public boolean isSummary() {
        // Like isHistoryEnabled, a missing displayFlag yields false.
        return mDisplayFlag != null && mDisplayFlag.isSummary();
    }

    public boolean hasCurrentBalance() {
        // Trims before testing, so "   " counts as no balance while "0.00" counts as a balance.
        return mCurrentBalance != null && !mCurrentBalance.trim().isEmpty();
    }

    public String getPastDueDate() {
        return mPastDueDate;
    }

    public String getPastDueInterestAmount() {
        return mPastDueInterestAmount;
    }

    public String getPastDuePrincipalAmount() {
        return mPastDuePrincipalAmount;
    }

    public String getPayOffAmount() {
        return mPayOffAmount;
    }

    /**
     * Raw text; getPaymentRule below gives the typed value.
     */
    public String getPaymentRuleString() {
        return mPaymentRuleString;
    }

    /** The account's paymentRule, or null when it names none that the app knows. */
    public PaymentRule getPaymentRule() {
        // Example: "unknown_to_client" matches UNKNOWN_TO_CLIENT, while any other text or null
        // falls through to null.
        for (PaymentRule rule : PaymentRule.values()) {
            if (rule.name().equalsIgnoreCase(mPaymentRuleString)) {
                return rule;
            }
        }
        return null;
    }

    /** The account's accountType, or null when it is none that the app tells apart. */
    public AccountTypeEnum getAccountTypeEnum() {
        // Example: "credit_card_loan" gives CREDIT_CARD_LOAN, while "MONEY_MARKET" or a missing
        // accountType gives null.
        for (AccountTypeEnum type : AccountTypeEnum.values()) {
            if (type.name().equalsIgnoreCase(mAccountType)) {
                return type;
            }
        }
        return null;
    }

    public boolean hasAvailableBalance() {
        // Same blank test as hasCurrentBalance, applied to availableBalance.
        return mAvailableBalance != null && !mAvailableBalance.trim().isEmpty();
    }

    /** Whether the account counts its transfers against a Regulation D limit. */
    public boolean hasRegDInfo() {
        // A missing or blank maxTransferCount means no limit information, while any non-blank
        // text, even "0", counts as present.
        return mMaxTransferCount != null && !mMaxTransferCount.trim().isEmpty();
    }

    public String getPayoffByDate() {
        return mPayoffByDate;
    }

    public String getPrimaryHolderName() {
        return mPrimaryHolderName;
    }

    public String getPrincipalBalance() {
        return mPrincipalBalance;
    }

    public String getRoutingNumber() {
        return mRoutingNumber;
    }

    public String getTerm() {
        return mTerm;
    }

    public String getTermType() {
        return mTermType;
    }

    /**
     * Null when the account element has no additionalAttributes child.
     */
    public AdditionalAttributes getAdditionalAttributes() {
        return mAdditionalAttributes;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries only a string and no file descriptors.
        return 0;
    }

    /** The account travels as its own XML, so every field survives the trip. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialises this object with the same annotations used to parse it, so every mapped
        // field, nested objects included, ends up in one XML string.
        StringWriter xml = new StringWriter();
        try {
            new Persister().write(this, xml);
        } catch (Exception e) {
            // Rethrown unchecked because writeToParcel cannot declare checked exceptions; nothing
            // is written to the parcel in that case.
            throw new IllegalStateException("Cannot write account", e);
        }
        // The parcel carries only this string, so createFromParcel must read exactly one string
        // back.
        dest.writeString(xml.toString());
    }

    /**
     * Required by Parcelable; it rebuilds an Account from the XML string written by writeToParcel.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            try {
                // The false argument reads non-strictly, so elements the class does not map are
                // skipped, just as when the server's XML is parsed.
                return new Persister().read(Account.class, source.readString(), false);
            } catch (Exception e) {
                // A read failure is rethrown unchecked, because createFromParcel cannot declare
                // checked exceptions.
                throw new IllegalStateException("Cannot read account", e);
            }
        }

        @Override
        public Account[] newArray(int size) {
            // Returns an array of nulls of the given size, as Parcelable array creation expects.
            return new Account[size];
        }
    };
}
