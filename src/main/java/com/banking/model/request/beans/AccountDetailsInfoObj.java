package com.banking.model.request.beans;

import com.banking.R;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.utils.AppUtils;

/**
 * Asks for the signed-in customer's accounts with their balances.
 */
public class AccountDetailsInfoObj extends BaseInfoObj {

    public AccountDetailsInfoObj() {
        super(1002, AccountDetailsDataContainer.class);
        setParam("fiid", AppUtils.resolveStringId(R.string.fiid));
    }
}
