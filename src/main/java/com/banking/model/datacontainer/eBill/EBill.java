/*
 * Holds one e-bill parsed from an EBill element and passes it between Android components as a
 * Parcelable. All nine fields keep the server's text as sent, with amounts and dates unparsed, and
 * each is null when its element is absent. writeToParcel packs the fields into a string array and
 * CREATOR reads them back by position, so both must list the fields in the same order.
 */
package com.banking.model.datacontainer.eBill;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An electronic bill from a payee: its amounts, dates (yyyy-MM-dd) and payment status (UNPAID,
 * PAID, SCHEDULED, FILED_MARKED_PAID).
 */
@Root(name = "EBill", strict = false)
public class EBill implements Parcelable {

    @Element(name = "id", required = false)
    private String mBillId;
    @Element(name = "payeeId", required = false)
    private String mPayeeId;
    @Element(name = "payeeName", required = false)
    private String mPayeeName;
    @Element(name = "paymentStatus", required = false)
    private String mPaymentStatus;
    @Element(name = "dueDate", required = false)
    private String mDueDate;
    @Element(name = "receivedDate", required = false)
    private String mReceivedDate;
    /**
     * The amount fields stay text as sent, so callers must parse them before comparing or summing
     * them.
     */
    @Element(name = "minDueAmount", required = false)
    private String mMinDueAmount;
    @Element(name = "dueAmount", required = false)
    private String mDueAmount;
    @Element(name = "balanceAmount", required = false)
    private String mBalanceAmount;

    public EBill() {
    }

    public String getBillId() {
        return mBillId;
    }

    public String getPayeeId() {
        return mPayeeId;
    }

    public String getPayeeName() {
        return mPayeeName;
    }

    public String getPaymentStatus() {
        return mPaymentStatus;
    }

    public String getDueDate() {
        return mDueDate;
    }

    public String getReceivedDate() {
        return mReceivedDate;
    }

    public String getMinDueAmount() {
        return mMinDueAmount;
    }

    public String getDueAmount() {
        return mDueAmount;
    }

    public String getBalanceAmount() {
        return mBalanceAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Positions: 0 id, 1 payeeId, 2 payeeName, 3 paymentStatus, 4 dueDate, 5 receivedDate, 6
        // minDueAmount, 7 dueAmount, 8 balanceAmount; CREATOR below relies on exactly this layout.
        dest.writeStringArray(new String[] {mBillId, mPayeeId, mPayeeName, mPaymentStatus, mDueDate,
                mReceivedDate, mMinDueAmount, mDueAmount, mBalanceAmount});
    }

    public static final Creator<EBill> CREATOR = new Creator<EBill>() {
        @Override
        public EBill createFromParcel(Parcel source) {
            String[] values = source.createStringArray();
            EBill bill = new EBill();
            bill.mBillId = values[0];
            bill.mPayeeId = values[1];
            bill.mPayeeName = values[2];
            bill.mPaymentStatus = values[3];
            bill.mDueDate = values[4];
            bill.mReceivedDate = values[5];
            bill.mMinDueAmount = values[6];
            bill.mDueAmount = values[7];
            bill.mBalanceAmount = values[8];
            return bill;
        }

        @Override
        public EBill[] newArray(int size) {
            return new EBill[size];
        }
    };
}
