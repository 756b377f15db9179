package com.banking.billpay;

import android.os.Parcel;
import android.os.Parcelable;

import com.banking.model.datacontainer.billpay.EBillEnrollmentDataContainer;

/**
 * Where a payee's e-bill enrollment stands on the screen: the payee's name, the server's last
 * answer and how many steps have been shown.
 */
public class BillPayEBillEnrollmentData implements Parcelable {

    public String payeeName;
    public EBillEnrollmentDataContainer dataContainer;
    public int stepCount;

    public BillPayEBillEnrollmentData(String payeeName, EBillEnrollmentDataContainer dataContainer) {
        this.payeeName = payeeName;
        this.dataContainer = dataContainer;
    }

    /** The status of the server's last answer, or null before one. */
    public String getStatus() {
        return dataContainer != null ? dataContainer.getStatus() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payeeName);
        dest.writeSerializable(dataContainer);
        dest.writeInt(stepCount);
    }

    public static final Creator<BillPayEBillEnrollmentData> CREATOR = new Creator<BillPayEBillEnrollmentData>() {
        @Override
        public BillPayEBillEnrollmentData createFromParcel(Parcel source) {
            BillPayEBillEnrollmentData data = new BillPayEBillEnrollmentData(source.readString(),
                    (EBillEnrollmentDataContainer) source.readSerializable());
            data.stepCount = source.readInt();
            return data;
        }

        @Override
        public BillPayEBillEnrollmentData[] newArray(int size) {
            return new BillPayEBillEnrollmentData[size];
        }
    };
}
