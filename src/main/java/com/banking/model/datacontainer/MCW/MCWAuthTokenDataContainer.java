package com.banking.model.datacontainer.MCW;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The access token of one mobile cash withdrawal (answer to request 1070).
 */
@Root(name = "MCWAuthToken", strict = false)
public class MCWAuthTokenDataContainer extends BaseDataContainer {

    @Element(name = "accessToken", required = false)
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
