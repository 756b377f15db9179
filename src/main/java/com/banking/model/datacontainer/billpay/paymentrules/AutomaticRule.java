/*
 * Holds the settings of an automatic bill-payment rule: the payment action, whether to pay when
 * the bill arrives or a set number of days before the due date, and a memo. The setters keep the
 * two timing choices mutually exclusive, with null marking the one not in use. Boxed fields let
 * "not set" survive XML parsing and parcelling, and the getters turn null into false or 0.
 */
package com.banking.model.datacontainer.billpay.paymentrules;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.model.datacontainer.payee.PaymentAction;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AutomaticRule implements Parcelable {

    @Element(name = "paymentAction", required = false)
    private PaymentAction mPaymentAction;

    /**
     * Boxed so that an absent element stays null; isPayWhenBillArrives reports null as false.
     */
    @Element(name = "payWhenBillArrives", required = false)
    private Boolean mPayWhenBillArrives;

    /**
     * Null means no day count; getDaysBeforeDueDate reports that as 0.
     */
    @Element(name = "daysBeforeDueDate", required = false)
    private Integer mDaysBeforeDueDate;

    /**
     * With data = true, the framework writes the memo as a CDATA section.
     */
    @Element(name = "memo", required = false, data = true)
    private String mMemo;

    // Do not remove, required for deserialization of data
    @SuppressWarnings("unused")
    public AutomaticRule() {
        // Do nothing
    }

    public PaymentAction getPaymentAction() {
        return this.mPaymentAction;
    }

    public boolean isPayWhenBillArrives() {
        if (this.mPayWhenBillArrives != null) {
            return this.mPayWhenBillArrives;
        }
        return false;
    }

    public int getDaysBeforeDueDate() {
        if (this.mDaysBeforeDueDate != null) {
            return this.mDaysBeforeDueDate;
        }
        return 0;
    }

    public String getMemo() {
        return this.mMemo;
    }

    public void setPaymentAction(PaymentAction paymentAction) {
        this.mPaymentAction = paymentAction;
    }

    /**
     * Choosing pay-on-arrival clears the day count. Passing false only records false and keeps any
     * existing day count.
     */
    public void setPayWhenBillArrives(boolean payWhenBillArrives) {
        this.mPayWhenBillArrives = payWhenBillArrives;
        if (payWhenBillArrives) {
            this.mDaysBeforeDueDate = null;
        }
    }

    /**
     * A value of zero or more sets the count and turns pay-on-arrival off. A negative value, say
     * -1, clears the count and turns pay-on-arrival on instead.
     */
    public void setDaysBeforeDueDate(int daysBeforeDueDate) {
        if (daysBeforeDueDate >= 0) {
            mDaysBeforeDueDate = daysBeforeDueDate;
            mPayWhenBillArrives = false;
        } else {
            // set bill as arrives if negative days
            this.mDaysBeforeDueDate = null;
            this.mPayWhenBillArrives = true;
        }
    }

    public void setMemo(String memo) {
        this.mMemo = memo;
    }

    /////////////////////////////////////////////////
    // PARCELABLE IMPLEMENTATION
    //
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<AutomaticRule> CREATOR = new Creator<AutomaticRule>() {

        @Override
        public AutomaticRule createFromParcel(Parcel source) {
            return new AutomaticRule(source);
        }

        @Override
        public AutomaticRule[] newArray(int size) {
            return new AutomaticRule[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote. readValue returns null where null was written, so an
     * unset timing field stays unset.
     */
    private AutomaticRule(Parcel in) {
        mPaymentAction = in.readParcelable(PaymentAction.class.getClassLoader());
        mPayWhenBillArrives = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mDaysBeforeDueDate = (Integer) in.readValue(Integer.class.getClassLoader());
        mMemo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested action is written first and must stay first, to match the private Parcel
        // constructor.
        dest.writeParcelable(mPaymentAction, flags);
        dest.writeValue(mPayWhenBillArrives);
        dest.writeValue(mDaysBeforeDueDate);
        dest.writeString(mMemo);

    }
}
