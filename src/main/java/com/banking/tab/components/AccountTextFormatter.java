package com.banking.tab.components;

import com.banking.model.datacontainer.common.Account;

/**
 * The balance that an account row shows for its kind of account.
 */
public final class AccountTextFormatter {

    private AccountTextFormatter() {
    }

    /** A deposit account's available balance, or its current balance when it has none. */
    public static String getDepositBalance(Account account) {
        return account.hasAvailableBalance() ? account.getAvailableBalance() : account.getCurrentBalance();
    }

    /** What is owed on a loan: its principal balance, else its current balance. */
    public static String getLoanBalance(Account account) {
        String principal = account.getPrincipalBalance();
        return principal != null && !principal.isEmpty() ? principal : account.getCurrentBalance();
    }
}
