/*
 * Gives P2P screens default hooks for availability changes, results, intents, back presses, data
 * arrival and refresh, plus static lookups of the P2P data containers held in the AppSession
 * singleton. Subclasses override only the hooks they need, and every boolean hook here returns
 * false, which means the event was not handled.
 */
package com.banking.controller;

import android.content.Intent;
import android.os.Bundle;

import com.banking.session.AppSession;
import com.banking.model.datacontainer.p2p.P2PContactsDataContainer;
import com.banking.model.datacontainer.p2p.P2PFIDataContainer;
import com.banking.model.datacontainer.p2p.P2PPaymentsDataContainer;
import com.banking.model.datacontainer.p2p.P2PUserDataContainer;
import com.banking.p2p.P2PResult;

public abstract class BaseP2PController extends BaseFragment {

    public void onAvailabilityChanged(boolean available) {
    }

    public boolean handleP2PResponse(P2PResult result, Intent data) {
        return false;
    }

    public boolean onIntentReceived(Intent intent) {
        return false;
    }

    public boolean shouldHandleBack() {
        return false;
    }

    public void onDataReceived(int opId, Bundle container, boolean success) {
    }

    public void onRefresh() {
    }

    public void onDataReceivedCode(int opId, Bundle container, int code) {
    }

    /**
     * Each getter looks up a container by its class's fully qualified name and casts whatever the
     * session stored under that key.
     */
    protected static P2PUserDataContainer getUserData() {
        return (P2PUserDataContainer) AppSession.getInstance().getDataContainer(P2PUserDataContainer.class.getName());
    }

    protected static P2PFIDataContainer getFIData() {
        return (P2PFIDataContainer) AppSession.getInstance().getDataContainer(P2PFIDataContainer.class.getName());
    }

    protected static P2PContactsDataContainer getContactsData() {
        return (P2PContactsDataContainer) AppSession.getInstance().getDataContainer(P2PContactsDataContainer.class.getName());
    }

    protected static P2PPaymentsDataContainer getPaymentsData() {
        return (P2PPaymentsDataContainer) AppSession.getInstance().getDataContainer(P2PPaymentsDataContainer.class.getName());
    }
}
