package com.banking.model.datacontainer;

import di.com.commonmodule.datacontainers.WearBalance;

import java.util.List;

/**
 * The balances the home-screen widget last loaded, kept in AppSession for its list factory.
 */
public class QuickBalanceWidgetDataContainer {

    private final List<WearBalance> balances;

    public QuickBalanceWidgetDataContainer(List<WearBalance> balances) {
        this.balances = balances;
    }

    public List<WearBalance> getBalances() {
        return balances;
    }
}
