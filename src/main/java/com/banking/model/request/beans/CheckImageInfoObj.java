package com.banking.model.request.beans;

import com.banking.model.datacontainer.CheckImageDataContainer;

/**
 * Asks for the front and back images of a check in an account's history.
 */
public class CheckImageInfoObj extends BaseInfoObj {

    public CheckImageInfoObj(String accountId, String checkImageIdentifier) {
        super(1014, CheckImageDataContainer.class);
        setParam("accountId", accountId);
        setParam("checkImageIdentifier", checkImageIdentifier);
    }
}
