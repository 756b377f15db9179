package com.banking.viewmodel;

import android.text.TextUtils;

import com.banking.R;
import com.banking.model.datacontainer.BillPayUnpaidBillsDataContainer;
import com.banking.model.datacontainer.eBill.EBill;
import com.banking.utils.AppUtils;

import java.util.List;

/**
 * Unpaid Bills View-Model used to fill Bill Fragment
 */
public final class UnpaidBillsViewModel {

    public BillPayUnpaidBillsDataContainer unpaidBills;
    
    public UnpaidBillsViewModel(BillPayUnpaidBillsDataContainer unpaidBills) {
        
        // A null argument is replaced by an empty container, so unpaidBills is never null.
        this.unpaidBills = new BillPayUnpaidBillsDataContainer();
        
        if (unpaidBills != null) {
            this.unpaidBills = unpaidBills; 
        }
    }
    
    /**
     * Gets the Unpaid bill for a specific payeeId; the last matching bill wins.
     * @param payeeId of the unpaid bill
     * @return unpaidBill
     */
    public final EBill findBillByPayeeId(String payeeId) {
        EBill unpaidBill = null;
        
        if (!TextUtils.isEmpty(payeeId)) {
            
            List<EBill> unpaidBills = this.unpaidBills.geteBills();
            
            if (unpaidBills != null && !unpaidBills.isEmpty()) {
                
                // The loop does not stop at a match, so the last matching bill is returned. Ids
                // are compared ignoring case.
                for (EBill unpaidBillVI : unpaidBills) {
                    if (payeeId.equalsIgnoreCase(unpaidBillVI.getPayeeId())) {
                        unpaidBill = unpaidBillVI;
                    }
                }
            }
        }
        
        return unpaidBill;
    }    
    
    /**
     * Gets the Unpaid Bills Message Body
     * @return text The Unpaid Bills Message
     */
    public final String getUnpaidBillsMessage() {
        // The count both picks the plural form and fills its placeholder.
        return AppUtils.getQuantityString2( R.plurals.bill_pay_unpaid_bills_message, getUnpaidBillCount(), new Object[]{getUnpaidBillCount()}); 
    }

    /**
     * Gets the unpaid bill count
     * @return unpaidBillCount
     */
    public final int getUnpaidBillCount() {
        // Expects geteBills to be non-null; findBillByPayeeId checks for that, but this method
        // does not.
        return this.unpaidBills.geteBills().size();
    }
}
