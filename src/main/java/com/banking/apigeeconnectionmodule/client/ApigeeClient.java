package com.banking.apigeeconnectionmodule.client;

/**
 * Who is calling the quick-balance gateway: the device's address, the session id and the
 * transaction id that is sent as di_tid and must come back in the reply.
 */
public class ApigeeClient {
    public String ipAddress;
    public String sessionId;
    public String transactionId;

    public ApigeeClient(String ipAddress, String sessionId, String transactionId) {
        this.ipAddress = ipAddress;
        this.sessionId = sessionId;
        this.transactionId = transactionId;
    }
}
