package com.banking.model.datacontainer;

import com.banking.model.datacontainer.schedulepayment.Payment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

/**
 * ScheduledBillDataContainer class to hold payment Records.
 */

@Root(name = "Success", strict = false)
public class ScheduledBillDataContainer extends BaseDataContainer {

    /**
     * Single list calls lock on the list, but walking it with an iterator is not covered by that
     * lock.
     */
    @ElementList(name = "Payments", required = false)
    private List<Payment> mPaymentList = Collections.synchronizedList(new ArrayList<Payment>());

    private boolean mIsInvalidated;

    public ScheduledBillDataContainer() {
        super();
    }

    /**
     * Get list of payment objects from Response data container.
     *
     * @return PaymentList List of payment objects.
     */
    public List<Payment> getPaymentList() {
        return mPaymentList;
    }

    /**
     * Clears the invalidated flag and sorts the scheduled payments.
     */
    @Commit
    public void postProcess() {
        // Runs after parsing, so a freshly parsed container always starts valid and sorted.
        mIsInvalidated = false;

        /** Sort the parsed payments. **/
        sortScheduledPayments();
    }

    /**
     * Sort payments in their natural order.  If no payments exist, do nothing.
     */
    private void sortScheduledPayments() {
        if (!mPaymentList.isEmpty()) {
            // Relies on the natural ordering Payment defines.
            Collections.sort(mPaymentList);
        }
    }

    public boolean isInvalidated() {
        return mIsInvalidated;
    }

    public void invalidate(final boolean isInvalidated) {
        mIsInvalidated = isInvalidated;
    }

    /**
     * Retrieves a payment object in the ScheduledPaymentList, by PaymentId.
     *
     * @param id PaymentId to identify a unique payment.
     * @return Payment
     */
    public Payment findPaymentById(final String id) {
        // Returns the first payment whose id equals the given one. Returns null when none match or
        // the list is empty. A payment with a null id throws NullPointerException.
        Payment payment = null;
        Iterator<Payment> iterator = mPaymentList.iterator();

        /** Iterate until the payment is found or the end of the list is reached. **/
        while (payment == null && iterator.hasNext()) {
            payment = iterator.next();

            /** Keep the payment only if its id matches exactly. **/
            if (!payment.getPaymentId().equals(id)) {
                payment = null;
            }
        }

        return payment;
    }
}
