/*
 * Models a saved bill-payment rule that links a payee and a funding account to either a recurring
 * schedule or an automatic rule, plus two alert switches. The rule type is stored as an enum
 * constant's name and must agree with which nested rule is present. setRecurringRule and
 * setAutomaticRule keep them in step: given a non-null value, each stamps the type and clears the
 * other rule. After the XML framework fills the fields it calls postProcess, which repairs a
 * missing type or nested rule so that, afterwards, the rule named by the type is non-null. The
 * object also round-trips through a Parcel.
 */
package com.banking.model.datacontainer.billpay.paymentrules;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@NamespaceList({
        @Namespace(reference = "http://www.payments.example/payment/cdm/v1")
})
@Root(name = "PaymentRule", strict = false)
public class PaymentRule extends BaseDataContainer implements Parcelable {

    // Constant names must match the ruleType text exactly, because getRuleType converts it with
    // valueOf.
    @SuppressWarnings("UnusedDeclaration")
    public static enum RuleType {AUTOMATIC, RECURRING}

    @Element(name = "paymentScheduledAlert", required = false)
    private boolean mIsPaymentScheduledAlert;

    @Element(name = "paymentSentAlert", required = false)
    private boolean mIsPaymentSentAlert;

    @Element(name = "id", required = false)
    private String mPaymentRuleId;

    @Element(name = "payeeId", required = false)
    private String mPayeeId;

    // Has no getter or setter here. It is filled only by parsing or from a parcel, and it is
    // written back out to parcels.
    @Element(name = "revision", required = false)
    private String mRevision;

    @Element(name = "accountId", required = false)
    private String mAccountId;

    @Element(name = "accountName", required = false)
    private String mAccountName;

    @Element(name = "recurringRule", required = false)
    private RecurringRule mRecurringRule;

    @Element(name = "automaticRule", required = false)
    private AutomaticRule mAutomaticRule;

    @Element(name = "accountNickname", required = false)
    private String mAccountNickname;

    // Raw text, converted on demand by getRuleType and written by the two rule setters.
    @Element(name = "ruleType", required = false)
    private String mRuleType;

    // Do not remove, required for deserialization of data
    @SuppressWarnings("unused")
    public PaymentRule() {
        // Both alerts start off and there is no rule id until parsing or a setter supplies one.
        mIsPaymentScheduledAlert = false;
        mIsPaymentSentAlert = false;
        mPaymentRuleId = null;
    }

    public String getPaymentRuleId() {
        return this.mPaymentRuleId;
    }

    public String getPayeeId() {
        return this.mPayeeId;
    }

    public String getAccountId() {
        return this.mAccountId;
    }

    public String getAccountName() {
        return this.mAccountName;
    }

    public RecurringRule getRecurringRule() {
        return this.mRecurringRule;
    }

    public AutomaticRule getAutomaticRule() {
        return this.mAutomaticRule;
    }

    public String getAccountNickname() {
        return this.mAccountNickname;
    }

    // Converts on every call and can return null, which postProcess uses to detect a rule with no
    // usable type; callers must handle null too.
    public RuleType getRuleType() {
        RuleType ruleType = null;

        if (!TextUtils.isEmpty(mRuleType)) {
            try {
                ruleType = RuleType.valueOf(mRuleType);
            } catch (IllegalArgumentException | NullPointerException iae) {
                // ok to silently ignore, an unknown type yields null
            }
        }
        return ruleType;
    }

    public boolean isPaymentScheduledAlert() {
        return this.mIsPaymentScheduledAlert;
    }

    public boolean isPaymentSentAlert() {
        return this.mIsPaymentSentAlert;
    }

    public void setPaymentRuleId(String paymentRuleId) {
        this.mPaymentRuleId = paymentRuleId;
    }

    public void setPayeeId(String payeeId) {
        this.mPayeeId = payeeId;
    }

    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    public void setAccountNickname(String accountNickname) {
        this.mAccountNickname = accountNickname;
    }

    public void setAccountName(String accountName) {
        this.mAccountName = accountName;
    }

    // A non-null rule makes the type RECURRING and drops any automatic rule. Passing null clears
    // only the recurring rule and leaves the type as it was.
    public void setRecurringRule(RecurringRule recurringRule) {
        if (recurringRule != null) {
            this.mRuleType = RuleType.RECURRING.name();
            this.mAutomaticRule = null;
        }
        this.mRecurringRule = recurringRule;
    }

    // Mirrors setRecurringRule for AUTOMATIC: a non-null rule stamps the type and drops any
    // recurring rule, while null clears only the automatic rule.
    public void setAutomaticRule(AutomaticRule automaticRule) {
        if (automaticRule != null) {
            this.mRuleType = RuleType.AUTOMATIC.name();
            this.mRecurringRule = null;
        }
        this.mAutomaticRule = automaticRule;
    }

    public void setIsPaymentScheduledAlert(boolean isPaymentScheduledAlert) {
        this.mIsPaymentScheduledAlert = isPaymentScheduledAlert;
    }

    public void setIsPaymentSentAlert(boolean isPaymentSentAlert) {
        this.mIsPaymentSentAlert = isPaymentSentAlert;
    }

    /////////////////////////////////////////////////
    // PARCELABLE IMPLEMENTATION
    //
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<PaymentRule> CREATOR = new Creator<PaymentRule>() {

        @Override
        public PaymentRule createFromParcel(Parcel source) {
            return new PaymentRule(source);
        }

        @Override
        public PaymentRule[] newArray(int size) {
            return new PaymentRule[size];
        }
    };

    // Field order must match writeToParcel exactly. Each nested rule is read with its own class
    // loader and comes back null where null was written.
    private PaymentRule(Parcel in) {
        mPaymentRuleId = in.readString();
        mPayeeId = in.readString();
        mRevision = in.readString();
        mAccountId = in.readString();
        mAccountName = in.readString();
        mRecurringRule = in.readParcelable(RecurringRule.class.getClassLoader());
        mAutomaticRule = in.readParcelable(AutomaticRule.class.getClassLoader());
        mAccountNickname = in.readString();
        mRuleType = in.readString();
        mIsPaymentScheduledAlert = in.readByte() != 0;
        mIsPaymentSentAlert = in.readByte() != 0;
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public int describeContents() {
        return 0;
    }

    // The alerts go out last, each as a single byte (1 or 0), and are read back as true when
    // non-zero.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPaymentRuleId);
        dest.writeString(mPayeeId);
        dest.writeString(mRevision);
        dest.writeString(mAccountId);
        dest.writeString(mAccountName);
        dest.writeParcelable(mRecurringRule, flags);
        dest.writeParcelable(mAutomaticRule, flags);
        dest.writeString(mAccountNickname);
        dest.writeString(mRuleType);
        dest.writeByte((byte) (mIsPaymentScheduledAlert ? 1 : 0));
        dest.writeByte((byte) (mIsPaymentSentAlert ? 1 : 0));
    }

    // @Commit makes Simple XML call this once deserialization of the element is complete.
    @SuppressWarnings("UnusedDeclaration")
    @Commit
    public void postProcess() {
        // If the type is RECURRING with no recurringRule element, an empty RecurringRule is
        // created; if it is AUTOMATIC with none, an empty AutomaticRule is created. A missing or
        // unknown type is inferred from whichever nested rule exists, preferring recurring when
        // both do, and re-setting that rule stamps the type and drops the other. With neither a
        // type nor a rule, an empty recurring rule is created. A known type whose rule is already
        // present is left untouched.
        if ((RuleType.RECURRING == getRuleType()) && (mRecurringRule == null)) {
            setRecurringRule(new RecurringRule());
        } else if ((RuleType.AUTOMATIC== getRuleType()) && (mAutomaticRule == null)) {
            setAutomaticRule(new AutomaticRule());
        } else if (getRuleType() == null) {
            if (mRecurringRule != null) {
                setRecurringRule(mRecurringRule);
            } else if (mAutomaticRule != null) {
                setAutomaticRule(mAutomaticRule);
            } else {
                setRecurringRule(new RecurringRule());
            }
        }
    }
}
