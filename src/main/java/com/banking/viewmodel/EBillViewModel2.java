/*
 * Wraps one EBill for display. The constructor copies the bill's id, dates, status, payee name and
 * amounts into fields once. The overdue check and the paid-or-scheduled check both work from the
 * copied due date and status. The amount getters return currency-formatted text, and the date
 * helper formats a service date for the current locale. The constructor dereferences its argument
 * at once, so a null EBill throws NullPointerException.
 */
package com.banking.viewmodel;

import android.text.TextUtils;

import com.banking.model.datacontainer.eBill.EBill;
import com.banking.utils.AppUtils;
import com.banking.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * EBillViewModel2 class view model for eBill data container.
 */
public final class EBillViewModel2 
{
    public String billId, dueDate, payeeName, receivedDate, paymentStatus;
    public EBill eBill;
    private String dueAmount, minDueAmount;
    private List<EBill> bills = new ArrayList<EBill>();
    
    /**
     * Consturctor
     * @param eBill eBill
     */
    public EBillViewModel2(EBill eBill) {
        // These copies are taken once; later changes to the EBill are not seen by fields read from
        // them.
        this.receivedDate = eBill.getReceivedDate();
        this.eBill = eBill;
        this.billId = this.eBill.getBillId();
        this.paymentStatus = this.eBill.getPaymentStatus();
        this.dueDate = this.eBill.getDueDate();
        this.minDueAmount = this.eBill.getMinDueAmount();
        this.dueAmount = this.eBill.getDueAmount();
        this.payeeName = this.eBill.getPayeeName();
    }
    
    public final boolean isOverdue(){
        // Today is cut back to midnight so that a bill due today does not count as overdue; only
        // earlier due dates do.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Date currentDate = today.getTime();
        // For example, a bill due yesterday with status "UNPAID" is overdue, while the same bill
        // with status "paid" is not, because the status check comes last.
        return (dueDate != null && DateUtils.parseDate(dueDate).before(currentDate) && !isPaidOrScheduled());
    }
    
    public final boolean isPaidOrScheduled(){
        // Matching ignores case against each constant's string value, so "Scheduled" counts too;
        // UNPAID, any other text, null or empty gives false.
        return !TextUtils.isEmpty(this.paymentStatus) && 
                (  PaymentStatus.SCHEDULED.toString().equalsIgnoreCase(this.paymentStatus) ||
                  PaymentStatus.FILED_MARKED_PAID.toString().equalsIgnoreCase(this.paymentStatus) ||
                  PaymentStatus.PAID.toString().equalsIgnoreCase(this.paymentStatus) ); 
        
       
    }
    
    public final String getMinDueAmountFormatted(){
        return !TextUtils.isEmpty(minDueAmount) ? AppUtils.formatCurrency(minDueAmount) : "";
    }
    
    public final String getDueAmountFormatted()
    {
        // Unlike the minimum amount, this reads the due amount from the EBill on each call rather
        // than from the copy made at construction.
        String dueAmount = eBill.getDueAmount();
        return !TextUtils.isEmpty(dueAmount) ? AppUtils.formatCurrency(dueAmount) : "";
    }
    
    /**
     * Returns the formatted string, based on the current locale.
     * @param isoDateFrmSvc the date string to format
     * @return the formatted date, or an empty string if none was given
     */
    public static String formatDisplayDate(String isoDateFrmSvc){
        // A null or empty input gives an empty string without calling the formatter; otherwise the
        // "EEE, MMM d" skeleton is turned into a locale pattern first.
        String menuFormat = TextUtils.isEmpty(isoDateFrmSvc) ? "" : DateUtils.formatDate( isoDateFrmSvc, DateUtils.getDatePattern( AppUtils.getContext(), "EEE, MMM d"));
        return menuFormat;
    }
    
    /**
     * Payment status in an eBill.
     */
    public static enum PaymentStatus {
        PAID("PAID"), UNPAID("UNPAID"), SCHEDULED("SCHEDULED"), FILED_MARKED_PAID("FILED_MARKED_PAID");

        private final String value;

        private PaymentStatus(final String text) {
            this.value = text;
        }
        /**
         * The value returned here is the text that the status checks compare against.
         */
        @Override
        public final String toString() { return value; }
    }
}
