package com.banking.viewmodel.item;

/**
 * A delivery option of a payment as the delivery-method sheet lists it: its label, dates
 * ("MMM dd, yyyy") and fee.
 */
public interface BillPayItem {

    String getDeliveryMethod();

    String getDeliveryDate();

    String getPaymentDate();

    String getFeeAmount();
}
