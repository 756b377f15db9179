package com.banking.model.request.beans;

import com.banking.R;
import com.banking.model.datacontainer.config.UserConfigDataContainer;
import com.banking.utils.AppUtils;

/**
 * Asks for the signed-in user's configuration (post-login navigation and features).
 */
public class UserConfigInfoObj extends BaseInfoObj {

    public UserConfigInfoObj() {
        super(1006, UserConfigDataContainer.class);
        setParam("fiid", AppUtils.resolveStringId(R.string.fiid));
    }
}
