package com.banking.model.request.beans;

import com.banking.R;
import com.banking.model.datacontainer.AuthTokenDataContainer;
import com.banking.utils.AppUtils;

/**
 * Logs the user in with user name and password, or with an alternate credential (fingerprint,
 * eyeprint) registered for the device in place of the password; the consumer key, once the device has one for
 * the user, tells the server which of the user's devices this is. The answer is the session.
 */
public class AuthTokenInfoObj extends BaseInfoObj {

    public AuthTokenInfoObj() {
        super(1009, AuthTokenDataContainer.class);
        setParam("fiid", AppUtils.resolveStringId(R.string.fiid));
    }

    public void setUserName(String userName) {
        setParam("userName", userName);
    }

    public void setPassword(String password) {
        setParam("password", password);
    }

    public void setAlternateCredential(String alternateCredential) {
        setParam("alternateCredential", alternateCredential);
    }

    public void setConsumerKey(String consumerKey) {
        setParam("consumerKey", consumerKey);
    }
}
