// Stand-in for the DI mobile SDK's add-payee module (com.di.mobilesdk.bp.addpayee), which no registry serves: a
// merchant (a company bills can be paid to) found by a search.
package com.di.mobilesdk.bp.addpayee.dataobjs;

import java.util.List;

public class MerchantTag {

    private String name;
    private boolean global;
    private String groupName;
    private String accountNumberHelpText;
    private String revision;
    private IdTag id;
    private MetaDataTag metaData;
    private List<String> alias;

    public String getName() {
        return name;
    }

    public boolean isGlobal() {
        return global;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAccountNumberHelpText() {
        return accountNumberHelpText;
    }

    public String getRevision() {
        return revision;
    }

    public IdTag getId() {
        return id;
    }

    public MetaDataTag getMetaData() {
        return metaData;
    }

    public List<String> getAlias() {
        return alias;
    }
}
