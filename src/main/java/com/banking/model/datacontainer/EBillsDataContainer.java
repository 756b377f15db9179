package com.banking.model.datacontainer;

import com.banking.model.datacontainer.eBill.EBill;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The e-bills of one payee (request 1079).
 */
@Root(name = "EBills", strict = false)
public class EBillsDataContainer extends BaseDataContainer {

    @ElementList(inline = true, entry = "EBill", required = false)
    private List<EBill> mEBills = new ArrayList<>();

    public List<EBill> geteBills() {
        return mEBills;
    }

    /** The bill received last (dates are yyyy-MM-dd); of equal dates, the later in the list. */
    public EBill getLatestEBill() {
        EBill latest = null;
        for (EBill bill : mEBills) {
            if (latest == null || Objects.toString(bill.getReceivedDate(), "").compareTo(Objects.toString(latest.getReceivedDate(), "")) >= 0) {
                latest = bill;
            }
        }
        return latest;
    }
}
