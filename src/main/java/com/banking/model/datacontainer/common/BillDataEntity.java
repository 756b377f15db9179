package com.banking.model.datacontainer.common;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One kind of bill pay data at the server (Account, Payment, Bill, Payee) and whether the server's
 * copy of it is up to date.
 */
@Root(name = "entity", strict = false)
public class BillDataEntity {

    @Element(name = "name", required = false)
    private String mName;
    @Element(name = "fresh", required = false)
    private boolean mFresh;

    public String getName() {
        return mName;
    }

    public boolean isFresh() {
        return mFresh;
    }
}
