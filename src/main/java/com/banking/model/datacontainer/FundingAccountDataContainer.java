/*
 * Simple XML reads each FundingAccount child directly under the FundingAccounts root into the
 * list, with no wrapper element. getList returns the container's own list rather than a copy.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.fundingaccount.FundingAccount;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's funding accounts for bill pay (request 1007).
 */
@Root(name = "FundingAccounts", strict = false)
public class FundingAccountDataContainer extends BaseDataContainer {

    @ElementList(inline = true, entry = "FundingAccount", required = false)
    private List<FundingAccount> mList = new ArrayList<>();

    public List<FundingAccount> getList() {
        return mList;
    }
}
