package com.banking.model.request.beans;

import android.os.Bundle;

/**
 * A request to the P2P payment provider, sent through the bank's server. Besides the FI and the
 * customer it carries the provider session opened by the P2P user request, and the caller's data:
 * each value of the data bundle is sent as a field of its key.
 */
public class P2PBaseInfoObj extends BaseInfoObj {

    private Bundle data;

    protected P2PBaseInfoObj(int requestType, Class<?> dataContainerClass) {
        super(requestType, dataContainerClass);
    }

    /** Requests of one batch are all sent at once; every P2P request has the same priority. */
    public int getPriority() {
        return 0;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
        if (data != null) {
            for (String key : data.keySet()) {
                Object value = data.get(key);
                setParam(key, value != null ? value.toString() : null);
            }
        }
    }

    public void setFIID(String fiId) {
        setParam("fiid", fiId);
    }

    public void setFICustomerId(String fiCustomerId) {
        setParam("fiCustomerId", fiCustomerId);
    }

    public void setProviderSessionId(String providerSessionId) {
        setParam("providerSessionId", providerSessionId);
    }
}
