/*
 * Simple XML sets the single EBill child of the EBillDetails root; getEBill returns null when the
 * answer has none.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.eBill.EBill;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One e-bill read by its id (request 1076).
 */
@Root(name = "EBillDetails", strict = false)
public class BillPayEBillDataContainer extends BaseDataContainer {

    @Element(name = "EBill", required = false)
    private EBill mEBill;

    public EBill getEBill() {
        return mEBill;
    }
}
