package com.banking.model.datacontainer;

import com.banking.model.datacontainer.schedulepayment.Payment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One payment as the server keeps it: read (1091) or updated (1093).
 */
@Root(name = "SchedulePaymentConfirmation", strict = false)
public class SchedulePaymentConfirmationDataContainer extends BaseDataContainer {

    @Element(name = "Payment", required = false)
    private Payment mPayment;

    public Payment getPayment() {
        return mPayment;
    }
}
