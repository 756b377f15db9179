package com.banking.model.datacontainer;

import com.banking.model.datacontainer.payee.Payee;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One payee read from the server (request 1083), or the payee that an update (1088) saved.
 */
@Root(name = "PayeeDetails", strict = false)
public class BillPayPayeeDataContainer extends BaseDataContainer {

    @Element(name = "Payee", required = false)
    private Payee mPayee;

    public Payee getPayee() {
        return mPayee;
    }
}
