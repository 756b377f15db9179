// Stand-in for the DI account formatting library (com.di.cmf.accounts, a native library with a
// Java bridge that no registry serves): the account types it knows, by the names the banking
// server sends in an account's accountType.
package com.di.cmf.accounts;

public enum AccountType {
    CHECKING,
    SAVINGS,
    MONEY_MARKET,
    CERTIFICATE,
    RETIREMENT,
    INVESTMENT,
    LOAN,
    TIERED_LOAN,
    CREDIT_CARD_LOAN,
    LINE_OF_CREDIT,
    MORTGAGE,
}
