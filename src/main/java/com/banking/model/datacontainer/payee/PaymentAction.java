package com.banking.model.datacontainer.payee;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * What an automatic payment pays: the action (a BillPayConfiguration payment amount type such as
 * FIXED or MINIMUM_DUE).
 */
@Root(name = "paymentAction", strict = false)
public class PaymentAction implements Parcelable {

    @Element(name = "action", required = false)
    private String mAction;

    public PaymentAction() {
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAction);
    }

    public static final Creator<PaymentAction> CREATOR = new Creator<PaymentAction>() {
        @Override
        public PaymentAction createFromParcel(Parcel source) {
            PaymentAction action = new PaymentAction();
            action.mAction = source.readString();
            return action;
        }

        @Override
        public PaymentAction[] newArray(int size) {
            return new PaymentAction[size];
        }
    };
}
