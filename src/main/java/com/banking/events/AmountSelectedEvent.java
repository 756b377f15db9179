package com.banking.events;

/**
 * Posted on the app's event bus when an amount is chosen, as shown (e.g. "$40.00").
 */
public class AmountSelectedEvent {

    public final String amount;

    public AmountSelectedEvent(String amount) {
        this.amount = amount;
    }
}
