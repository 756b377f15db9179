/*
 * Holds several renderings of one account number, each filled by the Simple XML framework from its
 * own optional child of an "accountNumber" element, and lets the object pass between Android
 * components as a Parcelable. Values are fixed once set: the seven-argument constructor or
 * deserialization fills them, and the getters only read them. The parcel form carries only the
 * host and RDC values, so an instance rebuilt through CREATOR has null for the other five fields.
 */
package com.banking.model.datacontainer.account;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict = false, the parser skips XML elements and attributes that have no matching field
 * here instead of failing.
 */
@Root(name = "accountNumber", strict = false)
public class AccountNumber implements Parcelable {

    @Element(name = "hostValue", required = false)
    private String mHostValue;
    @Element(name = "displayValue", required = false)
    private String mDisplayValue;
    @Element(name = "billPayValue", required = false)
    private String mBillPayValue;
    @Element(name = "pfmValue", required = false)
    private String mPfmValue;
    @Element(name = "plasticCardValue", required = false)
    private String mPlasticCardValue;
    @Element(name = "rdcAccountValue", required = false)
    private String mRdcValue;

    @Element(name = "rawHostValue", required = false)
    private String mRawHostValue;

    /**
     * The XML framework uses this to build an empty instance and then set the annotated fields, so
     * any value whose element is absent stays null.
     */
    public AccountNumber() {
    }

    public AccountNumber(String hostValue, String displayValue, String billPayValue, String pfmValue,
                         String plasticCardValue, String rdcValue, String rawHostValue) {
        mHostValue = hostValue;
        mDisplayValue = displayValue;
        mBillPayValue = billPayValue;
        mPfmValue = pfmValue;
        mPlasticCardValue = plasticCardValue;
        mRdcValue = rdcValue;
        mRawHostValue = rawHostValue;
    }

    public final String getHostValue() {
        return mHostValue;
    }

    public final String getDisplayValue() {
        return mDisplayValue;
    }

    public final String getBillPayValue() {
        return mBillPayValue;
    }

    public final String getPfmValue() {
        return mPfmValue;
    }

    public final String getPlasticCardValue() {
        return mPlasticCardValue;
    }

    public final String getRdcValue() {
        return mRdcValue;
    }

    public final String getRawHostValue() {
        return mRawHostValue;
    }

    /**
     * Prints every field; a null field shows as the text null inside quotes.
     */
    @Override
    public String toString() {
        return "AccountNumber{" +
                "mHostValue='" + mHostValue + '\'' +
                ", mDisplayValue='" + mDisplayValue + '\'' +
                ", mBillPayValue='" + mBillPayValue + '\'' +
                ", mPfmValue='" + mPfmValue + '\'' +
                ", mPlasticCardValue='" + mPlasticCardValue + '\'' +
                ", mRdcValue='" + mRdcValue + '\'' +
                ", mRawHostValue='" + mRawHostValue + '\'' +
                '}';
    }


    public static final Creator<AccountNumber> CREATOR = new Creator<AccountNumber>() {

        @Override
        public AccountNumber createFromParcel(Parcel source) {
            return new AccountNumber(source);
        }

        @Override
        public AccountNumber[] newArray(int size) {
            return new AccountNumber[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the host value, then the RDC value. The Parcel constructor reads them back in this
     * same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mHostValue);
        dest.writeString(mRdcValue);
    }

    /**
     * Reads in the order writeToParcel wrote. The display, bill pay, PFM, plastic card and raw
     * host values are left null.
     */
    public AccountNumber(Parcel source) {
        mHostValue = source.readString();
        mRdcValue = source.readString();
    }
}
