package com.banking.model.request.beans;

/**
 * Ends the user's session at the server.
 */
public class LogoutInfoObj extends BaseInfoObj {

    public LogoutInfoObj(String sessionId) {
        super(1010, null);
        setParam("sessionId", sessionId);
    }
}
