package com.banking.model.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.banking.R;
import com.banking.utils.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The address an overnight check is mailed to, and the phone number of the recipient. The state
 * is held as its two-letter code.
 */
public class ExpeditedCheckPaymentAddress implements Parcelable {

    public String addressLine1;
    public String addressLine2;
    public String city;
    public String state;
    public String zip;
    public String phone;

    public ExpeditedCheckPaymentAddress() {
    }

    /** The codes of the states a check can be sent to. */
    public static List<String> getStates() {
        return Arrays.asList(AppUtils.getContext().getResources().getStringArray(R.array.bill_pay_state_codes));
    }

    public static String getDefaultCountry() {
        return "US";
    }

    /** The address on lines: street lines, then "city, state zip". */
    public String getFormattedAddress() {
        StringBuilder text = new StringBuilder(addressLine1 != null ? addressLine1 : "");
        if (!TextUtils.isEmpty(addressLine2)) {
            text.append('\n').append(addressLine2);
        }
        return text.append('\n').append(city).append(", ").append(state).append(' ').append(zip).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {addressLine1, addressLine2, city, state, zip, phone});
    }

    public static final Creator<ExpeditedCheckPaymentAddress> CREATOR = new Creator<ExpeditedCheckPaymentAddress>() {
        @Override
        public ExpeditedCheckPaymentAddress createFromParcel(Parcel source) {
            String[] values = source.createStringArray();
            ExpeditedCheckPaymentAddress address = new ExpeditedCheckPaymentAddress();
            address.addressLine1 = values[0];
            address.addressLine2 = values[1];
            address.city = values[2];
            address.state = values[3];
            address.zip = values[4];
            address.phone = values[5];
            return address;
        }

        @Override
        public ExpeditedCheckPaymentAddress[] newArray(int size) {
            return new ExpeditedCheckPaymentAddress[size];
        }
    };
}
