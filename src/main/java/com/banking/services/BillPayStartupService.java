/*
 * Extends the sequential runner with a freshness check after request type 1042 succeeds, reading
 * the Account, Payment, Bill and Payee bill entities. Stale data schedules a resend of the same
 * request through StartupRetryHandler after the configured wait, up to the configured retry count;
 * once that is spent the message becomes a 2016 failure. Fresh results and all other request types
 * continue through the parent's onRequestDone.
 */
package com.banking.services;

import android.os.Handler;
import android.os.Message;

import com.banking.R;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.BillsDataChangeContainer;
import com.banking.model.datacontainer.common.BillDataEntity;
import com.banking.utils.AppUtils;

public class BillPayStartupService
extends BillPayRequestService {
    /**
     * Set once in onCreate, so every 1042 request in the service's life draws from the same count.
     */
    private int retriesLeft;
    private StartupRetryHandler retryHandler;

    public BillPayStartupService() {
        this.retryHandler = new StartupRetryHandler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.retriesLeft = AppUtils.getInteger2(R.integer.bill_pay_stale_data_max_retry);
    }

    @Override
    protected final void onRequestDone(int requestType, int priority, Message message) {
        if (requestType == 1042) {
            boolean fresh = false;
            for (BillDataEntity billDataEntity : ((BillsDataChangeContainer)AppSession.getInstance().getDataContainer(BillsDataChangeContainer.class.getName())).getBillEntities()) {
                // fresh takes the flag of the last of the four named entities in list order and
                // stays false if none is present.
                fresh = !"Account".equals(billDataEntity.getName()) && !"Payment".equals(billDataEntity.getName()) && !"Bill".equals(billDataEntity.getName()) && !"Payee".equals(billDataEntity.getName()) ? fresh : billDataEntity.isFresh();
            }
            // Stale data: retry the current request after a delay, fail once retries run out
            if (!fresh) {
                if (this.retriesLeft > 0) {
                    --this.retriesLeft;
                    this.retryHandler.sendEmptyMessageDelayed(requestType, AppUtils.getInteger2(R.integer.bill_pay_stale_data_wait));
                    return;
                }
                // Rewriting arg1 to 2016 lets listeners tell stale data apart from the network
                // failure codes.
                message.arg1 = 2016;
                this.onRequestFailed(priority, message);
                return;
            }
        }
        super.onRequestDone(requestType, priority, message);
    }

    private final class StartupRetryHandler
    extends Handler {
        private StartupRetryHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            // currentIndex was not advanced on the retry path, so the same bean is sent again.
            BillPayStartupService.this.sendRequestAt(BillPayStartupService.this.requests, BillPayStartupService.this.currentIndex);
        }
    }

}
