package com.banking.model.request.beans;

import com.banking.model.datacontainer.BillPayPayeeDataContainer;
import com.banking.model.datacontainer.PayeeDataContainer;

/**
 * A payee request: mode 1 lists the user's payees, 2 reads one payee, 3 deletes it.
 */
public class BillPayPayeeInfoObj extends BillPayBaseInfoObj {

    BillPayPayeeInfoObj() {
        super(0, null);
    }

    public BillPayPayeeInfoObj(int requestType, int mode, String payeeId) {
        super(requestType, mode == 1 ? PayeeDataContainer.class : mode == 2 ? BillPayPayeeDataContainer.class : null);
        setParam("mode", String.valueOf(mode));
        setParam("payeeId", payeeId);
    }
}
