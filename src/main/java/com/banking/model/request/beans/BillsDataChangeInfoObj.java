package com.banking.model.request.beans;

import com.banking.model.datacontainer.BillsDataChangeContainer;

/**
 * Asks whether the server's bill pay data (accounts, payments, bills, payees) is up to date.
 */
public class BillsDataChangeInfoObj extends BillPayBaseInfoObj {

    public BillsDataChangeInfoObj() {
        super(1042, BillsDataChangeContainer.class);
    }
}
