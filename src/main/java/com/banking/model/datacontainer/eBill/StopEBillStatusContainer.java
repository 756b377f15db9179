package com.banking.model.datacontainer.eBill;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The outcome of stopping a payee's e-bills (request 1081): COMPLETE once they are stopped.
 */
@Root(name = "StopEBill", strict = false)
public class StopEBillStatusContainer extends BaseDataContainer {

    @Element(name = "status", required = false)
    private String status;

    public String getStatus() {
        return status;
    }
}
