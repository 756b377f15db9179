package com.banking.events;

/**
 * Posted on the app's event bus when an account is chosen, with its identifier.
 */
public class AccountSelectedEvent {

    public final String accountId;

    public AccountSelectedEvent(String accountId) {
        this.accountId = accountId;
    }
}
