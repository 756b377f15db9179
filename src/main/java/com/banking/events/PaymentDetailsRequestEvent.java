package com.banking.events;

/**
 * A payment of a payment history list was tapped: its details are asked for.
 */
public class PaymentDetailsRequestEvent {

    public final String paymentId;

    public PaymentDetailsRequestEvent(String paymentId) {
        this.paymentId = paymentId;
    }
}
