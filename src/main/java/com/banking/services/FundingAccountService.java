package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.banking.callbacks.MessageHandler;
import com.banking.session.AppSession;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.model.request.beans.FundingAccountsInfoObj;
import com.banking.tab.common.TabEntry;
import com.banking.utils.AppUtils;

/**
 * Each start sends one funding-accounts request through NetworkService and handles the response
 * itself.
 */
public class FundingAccountService
extends Service
implements MessageHandler {
    /**
     * Fixed when the class loads and used as the key for this service's entry in AppSession, so
     * every instance shares one key.
     */
    public static final long createdAt = System.currentTimeMillis();

    /**
     * Request type of the request this service sent, kept so the response is not matched against
     * the shared session field.
     */
    private int sentRequestType;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        BaseInfoObj fundingAccountsInfoObj = new FundingAccountsInfoObj();
        if (FundingAccountService.getCurrentEntry() != null) {
            fundingAccountsInfoObj.getRequestType();
        }
        AppSession appSession = AppSession.getInstance();
        // The type goes into the shared AppSession field and is also kept in this service, which
        // onMessage reads, so another request that sets the field does not change the branch.
        appSession.requestType = fundingAccountsInfoObj.getRequestType();
        this.sentRequestType = fundingAccountsInfoObj.getRequestType();
        appSession.storeRequest(fundingAccountsInfoObj, fundingAccountsInfoObj.getRequestId());
        appSession.registerCallback(fundingAccountsInfoObj.getRequestId(), this);
        Intent networkIntent = new Intent(this.getApplicationContext(), NetworkService.class);
        networkIntent.putExtra("requestId", fundingAccountsInfoObj.getRequestId());
        this.startService(networkIntent);
    }

    @Override
    public final void onMessage(Message message) {
        new StringBuilder("notification Listener").append(FundingAccountService.getCurrentEntry());
        AppUtils.vibrateOnError();
        // Only a 2002 result while this service's request type is 1007 removes the entry and stops
        // the service. Every other result leaves the service running.
        switch (message.arg1) {
            case 2002: {
                int requestType = this.sentRequestType;
                if (requestType != 1007) break;
                FundingAccountService.getCurrentEntry();
                AppSession.getInstance().removeRequest(FundingAccountService.createdAt);
                this.stopSelf();
                return;
            }
            default: {
                if (FundingAccountService.getCurrentEntry() == null) break;
                int requestType = AppSession.getInstance().requestType;
            }
        }
    }

    private static TabEntry getCurrentEntry() {
        // The cast throws ClassCastException if the stored entry is not a TabEntry.
        return (TabEntry)AppSession.getInstance().getRequest(FundingAccountService.createdAt);
    }

    @Override
    public void onDestroy() {
        // The entry is also removed here, so it is cleared however the service stops.
        AppSession.getInstance().removeRequest(FundingAccountService.createdAt);
        super.onDestroy();
    }
}
