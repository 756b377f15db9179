/*
 * Holds an amount of money read from any element with amount and currencyCode children, both kept
 * as text. Equality and hash code depend on the amount text alone, so 12.50 and 12.5 are unequal,
 * while two values with the same amount and different currency codes are equal. Only the amount
 * goes into a Parcel, so the currency code is null after a round trip.
 */
package com.banking.model.datacontainer.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An amount of money: an element holding an amount child with the decimal text (e.g. 12.50).
 */
@Root(strict = false)
public class Money implements Parcelable {

    @Element(name = "amount", required = false)
    private String mAmount;
    @Element(name = "currencyCode", required = false)
    private String mCurrencyCode;

    public Money() {
    }

    public void setCurrenyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Money)) {
            return false;
        }
        Money that = (Money) o;
        // Null-safe text comparison: two null amounts are equal, and a null amount never equals a
        // non-null one.
        return mAmount != null ? mAmount.equals(that.mAmount) : that.mAmount == null;
    }

    @Override
    public int hashCode() {
        return mAmount != null ? mAmount.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAmount);
    }

    public static final Creator<Money> CREATOR = new Creator<Money>() {
        @Override
        public Money createFromParcel(Parcel source) {
            Money money = new Money();
            money.mAmount = source.readString();
            return money;
        }

        @Override
        public Money[] newArray(int size) {
            return new Money[size];
        }
    };
}
