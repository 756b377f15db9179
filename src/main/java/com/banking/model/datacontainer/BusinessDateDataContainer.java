/*
 * Simple XML adds each BusinessDate child of the root to the list in document order. getDates
 * returns that list itself, so changes made through it reach the container.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.BusinessDate.BusinessDate;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The business dates of the selected payee, in order (request 1031).
 */
@Root(name = "BusinessDates", strict = false)
public class BusinessDateDataContainer extends BaseDataContainer {

    @ElementList(inline = true, entry = "BusinessDate", required = false)
    private List<BusinessDate> mDates = new ArrayList<>();

    public List<BusinessDate> getDates() {
        return mDates;
    }
}
