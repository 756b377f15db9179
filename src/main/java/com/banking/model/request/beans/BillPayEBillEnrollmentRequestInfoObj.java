package com.banking.model.request.beans;

import com.banking.model.datacontainer.billpay.EBillEnrollmentData;
import com.banking.model.datacontainer.billpay.EBillEnrollmentDataContainer;

/**
 * One step of a payee's e-bill enrollment (1077): the payee and the values of the step's fields,
 * each sent as token.ID; the first step sends none.
 */
public class BillPayEBillEnrollmentRequestInfoObj extends BillPayBaseInfoObj {

    public BillPayEBillEnrollmentRequestInfoObj() {
        super(1077, EBillEnrollmentDataContainer.class);
    }

    public void setEnrollmentData(EBillEnrollmentData data) {
        setParam("payeeId", data.getPayeeId());
        for (EBillEnrollmentData.Token token : data.getTokens()) {
            setParam("token." + token.getTokenId(), token.getValue() != null ? token.getValue() : "");
        }
    }
}
