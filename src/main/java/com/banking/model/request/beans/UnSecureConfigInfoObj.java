package com.banking.model.request.beans;

import com.banking.R;
import com.banking.model.datacontainer.config.UnSecureConfigDataContainer;
import com.banking.utils.AppUtils;

/**
 * Asks for the FI's pre-login configuration (branding, navigation, FI settings).
 */
public class UnSecureConfigInfoObj extends BaseInfoObj {

    public UnSecureConfigInfoObj() {
        super(1012, UnSecureConfigDataContainer.class);
        setParam("fiid", AppUtils.resolveStringId(R.string.fiid));
    }
}
