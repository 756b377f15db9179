package com.banking.model.request.beans;

import com.banking.R;
import com.banking.model.datacontainer.FICustomerDataContainer;
import com.banking.utils.AppUtils;

/**
 * Asks for the signed-in customer's record at the FI (person, channel infos, disclosures).
 */
public class FICustomerInfoObj extends BaseInfoObj {

    public FICustomerInfoObj(String customerId) {
        super(1004, FICustomerDataContainer.class);
        setParam("fiid", AppUtils.resolveStringId(R.string.fiid));
        setParam("fiCustomerId", customerId);
    }
}
