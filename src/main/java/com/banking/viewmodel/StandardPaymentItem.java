/*
 * Presents a StandardPaymentOption as a BillPayItem row. The option's delivery-method text is used
 * as it is, and the payment and expected delivery dates of its business date are shown as "MMM dd,
 * yyyy". The row has no fee.
 */
package com.banking.viewmodel;

import com.banking.model.datacontainer.billpay.StandardPaymentOption;
import com.banking.utils.DateUtils;
import com.banking.viewmodel.item.BillPayItem;

import java.util.Date;

/**
 * Standard delivery as a row of the delivery-method sheet: no fee; the date is chosen later.
 */
public final class StandardPaymentItem implements BillPayItem {

    private final StandardPaymentOption option;

    public StandardPaymentItem(StandardPaymentOption option) {
        this.option = option;
    }

    @Override
    public String getDeliveryMethod() {
        return option.getDeliveryMethod();
    }

    @Override
    public String getDeliveryDate() {
        // With no business date, or no date on it, the row shows "" instead of a date.
        Date date = option.getBusinessDate() != null ? option.getBusinessDate().getExpectedDeliveryDate() : null;
        return date != null ? DateUtils.format(date, "MMM dd, yyyy") : "";
    }

    @Override
    public String getPaymentDate() {
        Date date = option.getBusinessDate() != null ? option.getBusinessDate().getDate() : null;
        return date != null ? DateUtils.format(date, "MMM dd, yyyy") : "";
    }

    @Override
    public String getFeeAmount() {
        // Standard delivery carries no fee, so the fee column stays empty.
        return "";
    }
}
