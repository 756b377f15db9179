package com.banking.mcw;

/**
 * A withdrawal the user asks for: the account, the whole-dollar amount and, once received, the
 * access token that the withdrawal request carries.
 */
public final class MCWTransaction {

    public final String accountId;
    public final float amount;
    public String accessToken;

    public MCWTransaction(String accountId, float amount) {
        this.accountId = accountId;
        this.amount = amount;
    }
}
