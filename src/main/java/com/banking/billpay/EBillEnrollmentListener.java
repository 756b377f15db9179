package com.banking.billpay;

import com.banking.model.datacontainer.billpay.EBillEnrollmentData;

/**
 * Hears an enrollment form: a step filled in, to be sent, or the enrollment finished.
 */
public interface EBillEnrollmentListener {

    void onEnrollmentDataLoaded(EBillEnrollmentData data);

    void onEnrollmentComplete();
}
