package com.banking.model.request.beans;

import com.banking.model.datacontainer.MCW.MCWAuthTokenDataContainer;

/**
 * Asks the server for the access token of a mobile cash withdrawal (MCWAuthTokenDataContainer).
 */
public class MCWAuthTokenInfoObj extends BaseInfoObj {

    public MCWAuthTokenInfoObj() {
        super(1070, MCWAuthTokenDataContainer.class);
    }
}
