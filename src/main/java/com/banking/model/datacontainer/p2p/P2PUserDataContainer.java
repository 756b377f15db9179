package com.banking.model.datacontainer.p2p;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The user's session at the P2P provider; the later P2P requests carry its id.
 */
@Root(name = "P2PUser", strict = false)
public class P2PUserDataContainer extends BaseDataContainer {

    @Element(name = "sessionId", required = false)
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
