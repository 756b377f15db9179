/*
 * Simple XML fills the EBill list, then calls postProcess because of @Commit, so after a read the
 * list holds only bills whose status is UNPAID. The invalid flag has no XML mapping; only callers
 * set it.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.eBill.EBill;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's unpaid e-bills (request 1085). Bills that are no longer unpaid are dropped when the
 * container is read or processed again.
 */
@Root(name = "UnpaidBills", strict = false)
public class BillPayUnpaidBillsDataContainer extends BaseDataContainer {

    @ElementList(inline = true, entry = "EBill", required = false)
    private List<EBill> mEBills = new ArrayList<>();
    private boolean mInvalid;

    public List<EBill> geteBills() {
        return mEBills;
    }

    public boolean isInvalid() {
        return mInvalid;
    }

    public void setInvalid(boolean invalid) {
        mInvalid = invalid;
    }

    @Commit
    public void postProcess() {
        for (Iterator<EBill> bills = mEBills.iterator(); bills.hasNext(); ) {
            // The match ignores case, so a bill marked "unpaid" stays. A bill with a null status
            // is removed, because equalsIgnoreCase on the constant returns false for null.
            if (!"UNPAID".equalsIgnoreCase(bills.next().getPaymentStatus())) {
                bills.remove();
            }
        }
    }
}
