package com.banking.model.request.beans;

import com.banking.R;
import com.banking.model.datacontainer.ClientCredentialDataContainer;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.session.AppSession;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;

/**
 * Asks for the status of the out-of-band approval of the login of the user in the session. While
 * the approval is pending the server refuses with HTTP 401 and the status, so the refusal is read
 * into a ClientCredentialDataContainer as well.
 */
public class ClientCredentialInfoObj extends BaseInfoObj {

    public ClientCredentialInfoObj() {
        super(1029, ClientCredentialDataContainer.class);
        setParam("fiid", AppUtils.resolveStringId(R.string.fiid));
        setParam("userName", AppPrefs.normalizeUserName(AppSession.getInstance().username));
    }

    @Override
    public Class<? extends ErrorDataContainer> getErrorContainerClass() {
        return ClientCredentialDataContainer.class;
    }
}
