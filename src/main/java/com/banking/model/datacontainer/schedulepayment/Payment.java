package com.banking.model.datacontainer.schedulepayment;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A bill payment: scheduled, sent or cancelled; ordered by its payment date (yyyy-MM-dd).
 */
@Root(name = "Payment", strict = false)
public class Payment implements Parcelable, Comparable<Payment> {

    @Element(name = "id", required = false)
    private String mPaymentId;
    @Element(name = "payeeId", required = false)
    private String mPayeeId;
    @Element(name = "fundingAccountId", required = false)
    private String mFundingAccountId;
    @Element(name = "amount", required = false)
    private String mAmount;
    @Element(name = "paymentDate", required = false)
    private String mPaymentDate;
    @Element(name = "memo", required = false)
    private String mMemo;
    @Element(name = "billId", required = false)
    private String mBillId;
    @Element(name = "status", required = false)
    private String mStatus;

    public Payment() {
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public String getPayeeId() {
        return mPayeeId;
    }

    public void setPayeeId(String payeeId) {
        mPayeeId = payeeId;
    }

    public String getFundingAccountId() {
        return mFundingAccountId;
    }

    public void setFundingAccountId(String fundingAccountId) {
        mFundingAccountId = fundingAccountId;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public String getPaymentDate() {
        return mPaymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        mPaymentDate = paymentDate;
    }

    public String getMemo() {
        return mMemo;
    }

    public void setMemo(String memo) {
        mMemo = memo;
    }

    public String getBillId() {
        return mBillId;
    }

    public void setBillId(String billId) {
        mBillId = billId;
    }

    public String getStatus() {
        return mStatus;
    }

    @Override
    public int compareTo(Payment other) {
        String date = mPaymentDate != null ? mPaymentDate : "";
        return date.compareTo(other.mPaymentDate != null ? other.mPaymentDate : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {mPaymentId, mPayeeId, mFundingAccountId, mAmount, mPaymentDate,
                mMemo, mBillId, mStatus});
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {
            String[] values = source.createStringArray();
            Payment payment = new Payment();
            payment.mPaymentId = values[0];
            payment.mPayeeId = values[1];
            payment.mFundingAccountId = values[2];
            payment.mAmount = values[3];
            payment.mPaymentDate = values[4];
            payment.mMemo = values[5];
            payment.mBillId = values[6];
            payment.mStatus = values[7];
            return payment;
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
