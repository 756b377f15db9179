/*
 * Builds a scheduled-payments list from a ScheduledBillDataContainer. The constructor turns each
 * Payment into a PayeeHistoryItem and then adds up their amounts into totalAmount. A null
 * container gives an empty list and a total of 0.
 */
package com.banking.viewmodel;

import android.text.TextUtils;

import com.banking.model.datacontainer.ScheduledBillDataContainer;
import com.banking.model.datacontainer.schedulepayment.Payment;

import java.util.ArrayList;
import java.util.List;

/**
 * Scheduled Bill View-Model used to fill Fragment Scheduled Payments
 */
public final class ScheduledBillViewModel {
    
    public ScheduledBillDataContainer scheduledBill;
    public float totalAmount;
    /**
     * The list is created before the constructor body runs, so loadPayments can clear it and
     * refill it in place.
     */
    public List<PayeeHistoryItem> payments = new ArrayList<PayeeHistoryItem>();
    
    public ScheduledBillViewModel(ScheduledBillDataContainer scheduledBill) {
        this.scheduledBill = scheduledBill;
        this.payments = loadPayments(this.scheduledBill);
        // The total is stored once here; a later call to loadPayments does not update this field.
        this.totalAmount = getTotalAmount();
    }
    
    public final boolean hasNoPayments() {
        return this.payments.isEmpty();
    }
    
    public final boolean isInvalidated() {
        return this.scheduledBill != null && this.scheduledBill.isInvalidated();
    }
    
    /**
     * Loads payments
     * @param scheduledBill ScheduledBill as data container
     * @return payeeHistoryViewItems scheduled payments as Payee History View Items
     */
    public final List<PayeeHistoryItem> loadPayments(ScheduledBillDataContainer scheduledBill) {
        
        // Clearing first keeps a repeated call from adding the same payments twice.
        this.payments.clear();
        
        if (scheduledBill != null) {
            
            // A non-null container must return a non-null payment list, or this loop throws.
            for (Payment payment : scheduledBill.getPaymentList()) {
                
                PayeeHistoryItem vi = new PayeeHistoryItem(payment);
                this.payments.add(vi);
            }
        }
        
        return this.payments;
    }

    /**
     * Gets the Total Amount
     * @return totalAmount Total Amount
     */
    public final float getTotalAmount() {
        
        float totalAmount = 0;   
        for (PayeeHistoryItem payment : this.payments) {
            // An empty amount adds 0, and text that is not a number throws NumberFormatException.
            // For example, "10.50", "" and "4.25" sum to about 14.75.
            totalAmount += (!TextUtils.isEmpty(payment.amount) ? Float.parseFloat(payment.amount) : 0);
        }
        
        return totalAmount;
    }
}
