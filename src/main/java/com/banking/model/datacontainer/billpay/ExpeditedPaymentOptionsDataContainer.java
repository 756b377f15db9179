/*
 * Parsed from a PaymentOptions element into a list of options that callers read as it is.
 */
package com.banking.model.datacontainer.billpay;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The faster delivery options that the selected payee offers (request 1090).
 */
@Root(name = "PaymentOptions", strict = false)
public class ExpeditedPaymentOptionsDataContainer extends BaseDataContainer {

    /**
     * Options sit directly under the root, so when none are sent the list stays empty rather than
     * null.
     */
    @ElementList(inline = true, entry = "PaymentOption", required = false)
    private List<ExpeditedPaymentOption> mOptions = new ArrayList<>();

    public List<ExpeditedPaymentOption> getOptions() {
        return mOptions;
    }
}
