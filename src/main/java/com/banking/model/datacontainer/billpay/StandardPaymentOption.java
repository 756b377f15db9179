package com.banking.model.datacontainer.billpay;

import com.banking.model.datacontainer.BusinessDate.BusinessDate;

/**
 * Standard delivery of a payment on a business date, under its label.
 */
public class StandardPaymentOption {

    private final String deliveryMethod;
    private final BusinessDate businessDate;

    public StandardPaymentOption(String deliveryMethod, BusinessDate businessDate) {
        this.deliveryMethod = deliveryMethod;
        this.businessDate = businessDate;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public BusinessDate getBusinessDate() {
        return businessDate;
    }
}
