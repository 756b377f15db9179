/*
 * Simple XML reads each alternateCredential child directly under the root into the list. getList
 * returns that list itself, so callers see and change the container's own list.
 */
package com.banking.model.datacontainer;

import com.banking.model.datacontainer.account.AlternateCredential;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's alternate credentials (AlternateCredentials element, one alternateCredential
 * each).
 */
@Root(name = "AlternateCredentials", strict = false)
public class AlternateCredentialsDataContainer extends BaseDataContainer {

    @ElementList(entry = "alternateCredential", inline = true, required = false)
    private List<AlternateCredential> mList = new ArrayList<>();

    public List<AlternateCredential> getList() {
        return mList;
    }
}
