/*
 * Holds the schedule of a recurring bill payment: amounts, frequency, start date, an end given
 * either as an end date or as a payment count, a memo and an expiration-alert switch. The setters
 * keep the end date and the payment count exclusive. postProcess, which Simple XML runs after
 * parsing, drops amount objects whose amount text is empty. Boxed fields written with writeValue
 * keep "not set" distinct from false or 0 through parcelling.
 */
package com.banking.model.datacontainer.billpay.paymentrules;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.banking.model.datacontainer.common.Money;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(strict = false)
public class RecurringRule implements Parcelable {

    @Element(name = "paymentAmount", required = false)
    private Money mPaymentAmount;

    /**
     * The element name starts with a capital letter, unlike its siblings; XML names are
     * case-sensitive, so the incoming element must match exactly.
     */
    @Element(name = "FinalPaymentAmount", required = false)
    private Money mFinalPaymentAmount;

    @Element(name = "frequency", required = false)
    private String mFrequency;

    @Element(name = "startDate", required = false)
    private String mStartDate;

    /**
     * Boxed so that an absent element stays null; isModelExpirationAlert reports null as false.
     */
    @Element(name = "modelExpirationAlert", required = false)
    private Boolean mIsModelExpirationAlert;

    @Element(name = "endDate", required = false)
    private String mEndDate;

    /**
     * Null means no count was given; getNumberOfPayments reports that as 0.
     */
    @Element(name = "numberOfPayments", required = false)
    private Integer mNumberOfPayments = null;

    @Element(name = "memo", required = false, data = true)
    private String mMemo;

    // Do not remove, required for deserialization of data
    @SuppressWarnings("unused")
    public RecurringRule() {
        // Do nothing
    }

    public Money getPaymentAmount() {
        return this.mPaymentAmount;
    }

    public Money getFinalPaymentAmount() {
        return this.mFinalPaymentAmount;
    }

    public String getFrequency() {
        return this.mFrequency;
    }

    public String getStartDate() {
        return this.mStartDate;
    }

    public String getEndDate() {
        return this.mEndDate;
    }

    public int getNumberOfPayments() {
        if (this.mNumberOfPayments != null) {
            return this.mNumberOfPayments;
        }
        return 0;
    }

    public String getMemo() {
        return this.mMemo;
    }

    public boolean isModelExpirationAlert() {
        if (this.mIsModelExpirationAlert != null) {
            return this.mIsModelExpirationAlert;
        }
        return false;
    }

    public void setPaymentAmount(Money paymentAmount) {
        this.mPaymentAmount = paymentAmount;
    }

    public void setFinalPaymentAmount(Money finalPaymentAmount) {
        this.mFinalPaymentAmount = finalPaymentAmount;
    }

    public void setFrequency(String frequency) {
        this.mFrequency = frequency;
    }

    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    /**
     * An empty or null date is stored as null and leaves any payment count alone. A non-empty date
     * clears the count, so the schedule ends by date.
     */
    public void setEndDate(String endDate) {
        this.mEndDate = TextUtils.isEmpty(endDate) ? null : endDate;
        if (this.mEndDate != null) {
            this.mNumberOfPayments = null; // if we have end date we do not need number of payments
        }
    }

    /**
     * Only positive counts are kept. For example, 12 stores 12 and clears the end date, while 0 or
     * -3 store null and leave the end date in place.
     */
    public void setNumberOfPayments(int numberOfPayments) {
        if (numberOfPayments > 0) {
            this.mNumberOfPayments = numberOfPayments;
        } else {
            this.mNumberOfPayments = null;
        }
        if (this.mNumberOfPayments != null) {
            this.mEndDate = null; // if we have number of payments we do not want end date as well
        }
    }

    public void setMemo(String memo) {
        this.mMemo = memo;
    }

    public void setIsModelExpirationAlert(boolean isModelExpirationAlert) {
        this.mIsModelExpirationAlert = isModelExpirationAlert;
    }

    /////////////////////////////////////////////////
    // PARCELABLE IMPLEMENTATION
    //
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<RecurringRule> CREATOR = new Creator<RecurringRule>() {

        @Override
        public RecurringRule createFromParcel(Parcel source) {
            return new RecurringRule(source);
        }

        @Override
        public RecurringRule[] newArray(int size) {
            return new RecurringRule[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes. The Money values come back null where null
     * was written.
     */
    private RecurringRule(Parcel in) {
        mPaymentAmount = in.readParcelable(Money.class.getClassLoader());
        mFinalPaymentAmount = in.readParcelable(Money.class.getClassLoader());
        mFrequency = in.readString();
        mStartDate = in.readString();
        mIsModelExpirationAlert = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mEndDate = in.readString();
        mNumberOfPayments = (Integer) in.readValue(Integer.class.getClassLoader());
        mMemo = in.readString();
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boxed alert and count go through writeValue so that a null survives the round trip
     * instead of turning into false or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPaymentAmount, flags);
        dest.writeParcelable(mFinalPaymentAmount, flags);
        dest.writeString(mFrequency);
        dest.writeString(mStartDate);
        dest.writeValue(mIsModelExpirationAlert);
        dest.writeString(mEndDate);
        dest.writeValue(mNumberOfPayments);
        dest.writeString(mMemo);
    }

    /**
     * Simple XML calls this after the element has been read, before the object is handed to the
     * caller.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Commit
    public void postProcess() {
        // An amount element that is present but empty still yields a Money object. It is replaced
        // with null so that an empty amount looks the same as a missing one.
        if (mPaymentAmount != null) {
            if (TextUtils.isEmpty(mPaymentAmount.getAmount())) {
                mPaymentAmount = null;
            }
        }
        // The final payment amount gets the same empty-to-null treatment as the regular amount.
        if (mFinalPaymentAmount != null) {
            if (TextUtils.isEmpty(mFinalPaymentAmount.getAmount())) {
                mFinalPaymentAmount = null;
            }
        }
    }
}
