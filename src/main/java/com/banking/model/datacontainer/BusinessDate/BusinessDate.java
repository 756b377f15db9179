package com.banking.model.datacontainer.BusinessDate;

import com.banking.utils.DateUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.util.Date;

/**
 * A day on which a payment to the payee can be made (yyyy-MM-dd), with the day it is expected
 * to arrive.
 */
@Root(name = "BusinessDate", strict = false)
public class BusinessDate {

    @Element(name = "date", required = false)
    private String mDate;
    @Element(name = "expectedDeliveryDate", required = false)
    private String mExpectedDeliveryDate;

    public Date getDate() {
        return DateUtils.parseDate(mDate);
    }

    public Date getExpectedDeliveryDate() {
        return DateUtils.parseDate(mExpectedDeliveryDate);
    }
}
