/*
 * Carries an automatic payment's action and its optional customized rule, read from XML by Simple
 * XML and moved between Android components as a Parcelable. writeToParcel and CREATOR must mirror
 * each other exactly: the action string, then a presence byte for the customized payment, and when
 * it is present its rule amount, a presence byte for the less action and the fixed amount, in that
 * order.
 */
package com.banking.model.datacontainer.payee;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.model.datacontainer.common.Money;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * What an automatic payment pays: the action (a BillPayConfiguration payment amount type such as
 * FIXED or MINIMUM_DUE), and for a customized rule its amount and the fixed amount it pays.
 */
@Root(name = "paymentAction", strict = false)
public class PaymentAction implements Parcelable {

    /**
     * Not required, so a paymentAction element without an action leaves this null.
     */
    @Element(name = "action", required = false)
    private String mAction;
    @Element(name = "customizedAutomaticPayment", required = false)
    private CustomizedAutomaticPayment mCustomizedAutomaticPayment;

    /**
     * Simple XML needs this constructor, and CREATOR also uses it before filling the fields
     * directly.
     */
    public PaymentAction() {
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public CustomizedAutomaticPayment getCustomizedAutomaticPayment() {
        return mCustomizedAutomaticPayment;
    }

    public void setCustomizedAutomaticPayment(CustomizedAutomaticPayment customizedAutomaticPayment) {
        mCustomizedAutomaticPayment = customizedAutomaticPayment;
    }

    /** A customized automatic payment: the rule's amount, and the action it takes instead. */
    @Root(name = "customizedAutomaticPayment", strict = false)
    public static class CustomizedAutomaticPayment {

        @Element(name = "ruleAmount", required = false)
        private Money mRuleAmount;
        @Element(name = "lessAction", required = false)
        private CustomizedPaymentAction mLessAction;

        public Money getRuleAmount() {
            return mRuleAmount;
        }

        public CustomizedPaymentAction getLessAction() {
            return mLessAction;
        }

        public void setLessAction(CustomizedPaymentAction lessAction) {
            mLessAction = lessAction;
        }
    }

    /** A payment of a fixed amount. */
    @Root(name = "lessAction", strict = false)
    public static class CustomizedPaymentAction {

        @Element(name = "fixedAmount", required = false)
        private Money mFixedAmount;

        public Money getFixedAmount() {
            return mFixedAmount;
        }

        public void setFixedAmount(Money fixedAmount) {
            mFixedAmount = fixedAmount;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAction);
        CustomizedAutomaticPayment custom = mCustomizedAutomaticPayment;
        // A presence byte of 1 or 0 is written because the nested classes do not implement
        // Parcelable, and a missing customized payment must be told apart from one with empty
        // fields.
        dest.writeByte((byte) (custom != null ? 1 : 0));
        if (custom != null) {
            dest.writeValue(custom.mRuleAmount);
            dest.writeByte((byte) (custom.mLessAction != null ? 1 : 0));
            // The fixed amount slot is written even when there is no less action (as null), so the
            // reader always finds the same number of values after the presence byte and stays
            // aligned.
            dest.writeValue(custom.mLessAction != null ? custom.mLessAction.mFixedAmount : null);
        }
    }

    public static final Creator<PaymentAction> CREATOR = new Creator<PaymentAction>() {
        @Override
        public PaymentAction createFromParcel(Parcel source) {
            PaymentAction action = new PaymentAction();
            action.mAction = source.readString();
            // A zero byte means no customized payment was written, so nothing more of it is read
            // and the field stays null.
            if (source.readByte() != 0) {
                CustomizedAutomaticPayment custom = new CustomizedAutomaticPayment();
                // readValue is given Money's class loader so that the value writeValue stored can
                // be rebuilt as Money.
                custom.mRuleAmount = (Money) source.readValue(Money.class.getClassLoader());
                if (source.readByte() != 0) {
                    custom.mLessAction = new CustomizedPaymentAction();
                }
                // Read every time to consume the slot the writer always fills; the value is kept
                // only when a less action exists.
                Money fixedAmount = (Money) source.readValue(Money.class.getClassLoader());
                if (custom.mLessAction != null) {
                    custom.mLessAction.mFixedAmount = fixedAmount;
                }
                action.mCustomizedAutomaticPayment = custom;
            }
            return action;
        }

        @Override
        public PaymentAction[] newArray(int size) {
            return new PaymentAction[size];
        }
    };
}
