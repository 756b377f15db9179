// Stand-in for the DI mobile SDK's add-payee module (com.di.mobilesdk.bp.addpayee), which no registry serves: a
// merchant's id in its id domain.
package com.di.mobilesdk.bp.addpayee.dataobjs;

public class IdTag {

    private String domainId;
    private String value;

    public String getDomainId() {
        return domainId;
    }

    public String getValue() {
        return value;
    }
}
