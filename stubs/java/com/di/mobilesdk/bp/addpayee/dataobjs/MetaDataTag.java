// Stand-in for the DI mobile SDK's add-payee module (com.di.mobilesdk.bp.addpayee), which no registry serves: when
// a merchant record was made and last changed.
package com.di.mobilesdk.bp.addpayee.dataobjs;

public class MetaDataTag {

    private String createdTime;
    private String lastUpdatedTime;

    public String getCreatedTime() {
        return createdTime;
    }

    public String getLastUpdatedTime() {
        return lastUpdatedTime;
    }
}
