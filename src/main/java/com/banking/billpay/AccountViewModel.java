package com.banking.billpay;

/**
 * Bill pay's account terms: how an expedited payment is funded.
 */
public final class AccountViewModel {

    private AccountViewModel() {
    }

    public enum FundingMethodType {
        ACCOUNT,
        CARD,
        UNKNOWN
    }
}
