package com.banking.viewmodel;

import com.banking.model.datacontainer.BusinessDate.BusinessDate;

import java.text.DateFormat;
import java.util.Date;

/**
 * A business date as the pay form shows it.
 */
public final class DateViewModel {

    public final BusinessDate businessDate;

    public DateViewModel(BusinessDate businessDate) {
        this.businessDate = businessDate;
    }

    /** The date, or null without a business date. */
    public Date getDate() {
        return businessDate != null ? businessDate.getDate() : null;
    }

    /** The date in the medium style, e.g. "Jan 5, 2027"; "" without a date. */
    public String getDisplayText() {
        Date date = getDate();
        return date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : "";
    }

    public String getFormattedDate() {
        return getDisplayText();
    }
}
