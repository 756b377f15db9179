// Stand-in for the DI account formatting library (com.di.cmf.accounts, a native library with a
// Java bridge that no registry serves): an account converted for display. The summary attributes
// fill the account header; the additional ones fill the account details screen.
package com.di.cmf.accounts;

public final class NativeAccount {

    private final String name;
    private final String accountNumber;
    private final boolean isAccountPastDue;
    private final NativeAccountAttributes summaryAttributes;
    private final NativeAccountAttributes additionalAttributes;

    public NativeAccount(String name, String accountNumber, boolean isAccountPastDue,
                         NativeAccountAttributes summaryAttributes, NativeAccountAttributes additionalAttributes) {
        this.name = name;
        this.accountNumber = accountNumber;
        this.isAccountPastDue = isAccountPastDue;
        this.summaryAttributes = summaryAttributes;
        this.additionalAttributes = additionalAttributes;
    }

    public String getName() {
        return name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public boolean getIsAccountPastDue() {
        return isAccountPastDue;
    }

    public NativeAccountAttributes getSummaryAttributes() {
        return summaryAttributes;
    }

    public NativeAccountAttributes getAdditionalAttributes() {
        return additionalAttributes;
    }
}
