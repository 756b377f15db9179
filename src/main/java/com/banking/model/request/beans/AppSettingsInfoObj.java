package com.banking.model.request.beans;

import com.banking.R;
import com.banking.model.datacontainer.AppSettingsDataContainer;
import com.banking.utils.AppUtils;

/**
 * Asks for the FI's settings for the signed-in user (check imaging and the like).
 */
public class AppSettingsInfoObj extends BaseInfoObj {

    public AppSettingsInfoObj() {
        super(1013, AppSettingsDataContainer.class);
        setParam("fiid", AppUtils.resolveStringId(R.string.fiid));
    }
}
