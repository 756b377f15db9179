package com.banking.model.request.beans;

import com.banking.model.datacontainer.FundingAccountDataContainer;

/**
 * Asks for the accounts that bills can be paid from.
 */
public class FundingAccountsInfoObj extends BillPayBaseInfoObj {

    public FundingAccountsInfoObj() {
        super(1007, FundingAccountDataContainer.class);
    }
}
