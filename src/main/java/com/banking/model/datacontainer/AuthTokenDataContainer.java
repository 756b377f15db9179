package com.banking.model.datacontainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The session a login opens (AuthToken element): the session id, the user's guid and customer id
 * at the FI, the OAuth token and secret of the session, and the consumer key and secret of the
 * user's device, which the credential store keeps for signing.
 */
@Root(name = "AuthToken", strict = false)
public class AuthTokenDataContainer extends BaseDataContainer {

    @Element(name = "sessionId", required = false)
    private String mSessionId;
    @Element(name = "guid", required = false)
    private String mGuid;
    @Element(name = "fiCustomerId", required = false)
    private String mCustomerId;
    @Element(name = "oauthToken", required = false)
    private String mOauthToken;
    @Element(name = "oauthTokenSecret", required = false)
    private String mOauthTokenSecret;
    @Element(name = "consumerKey", required = false)
    private String mConsumerKey;
    @Element(name = "consumerSecret", required = false)
    private String mConsumerSecret;

    public String getSessionId() {
        return mSessionId;
    }

    public String getGuid() {
        return mGuid;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getOauthToken() {
        return mOauthToken;
    }

    public String getOauthTokenSecret() {
        return mOauthTokenSecret;
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }

    public String getConsumerSecret() {
        return mConsumerSecret;
    }
}
