/*
 * Simple XML fills the payee id and the inline Payment children from the PayeeHistory root.
 * findPaymentById then scans that list for a single payment.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.schedulepayment.Payment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The payments made and scheduled to one payee, newest first (request 1075).
 */
@Root(name = "PayeeHistory", strict = false)
public class BillPayPayeeHistoryDataContainer extends BaseDataContainer {

    @Element(name = "payeeId", required = false)
    private String mPayeeId;
    @ElementList(inline = true, entry = "Payment", required = false)
    private List<Payment> mPayments = new ArrayList<>();

    public String getPayeeId() {
        return mPayeeId;
    }

    public List<Payment> getPaymentList() {
        return mPayments;
    }

    /**
     * Compares ids in list order and returns the first match, so of two payments with the same id
     * the earlier in the list wins; returns null when none matches.
     */
    public Payment findPaymentById(String id) {
        for (Payment payment : mPayments) {
            if (payment.getPaymentId().equals(id)) {
                return payment;
            }
        }
        return null;
    }
}
