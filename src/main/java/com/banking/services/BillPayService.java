/*
 * Sends the bean groups held in AppSession.billGroups group by group: each bean of the current
 * group goes to NetworkService at once with a GroupRequestCallback, and the next group starts when
 * pendingTypes empties. Results with arg1 2002 are rewritten to 1001 and go to onRequestResult;
 * for request type 1042 it checks the Account and Payment bill entities and, while retries remain,
 * resends the current group after a delay through GroupSendHandler. Any other result carries its
 * priority to onGroupDone, which sets allSent. finishWithError marks arg2 1212, delivers and
 * stops; deliverMessage hands a copy to the session handler or queues it.
 */
package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.BillsDataChangeContainer;
import com.banking.model.datacontainer.common.BillDataEntity;
import com.banking.model.request.beans.BillPayBaseInfoObj;
import com.banking.utils.AppUtils;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BillPayService
extends Service {
    private ConcurrentLinkedQueue<Integer> pendingTypes;
    /**
     * Set only by onGroupDone; once set, an empty pendingTypes ends the service instead of
     * advancing to the next group.
     */
    private boolean allSent;
    private List<List<BillPayBaseInfoObj>> billGroups;
    private int groupIndex;
    /**
     * Reset to the configured maximum on each start command and shared by all groups of that run.
     */
    private int retriesLeft;
    /**
     * Built in onCreate, which runs on the main thread, so its delayed messages come back on the
     * main looper.
     */
    private GroupSendHandler groupHandler;
    private MessageHandler resultListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.pendingTypes = new ConcurrentLinkedQueue<Integer>();
        this.groupHandler = new GroupSendHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        this.billGroups = AppSession.getInstance().billGroups;
        // Without groups no request is sent and this method does not stop the service.
        if (this.billGroups != null) {
            this.retriesLeft = AppUtils.getInteger2(R.integer.bill_pay_stale_data_max_retry);
            this.groupIndex = 0;
            this.sendCurrentGroup();
        }
        return result;
    }

    private void sendCurrentGroup() {
        // Past the last group nothing is sent; onRequestResult relies on this before its end
        // check.
        if (this.groupIndex < this.billGroups.size()) {
            // All beans of a group are started together and their callbacks can come in any order,
            // which is why onGroupDone and onRequestResult are synchronized.
            for (BillPayBaseInfoObj billPayBaseInfoObj : this.billGroups.get(this.groupIndex)) {
                int requestType = billPayBaseInfoObj.getRequestType();
                this.pendingTypes.add(requestType);
                AppSession appSession = AppSession.getInstance();
                appSession.storeRequest(billPayBaseInfoObj, billPayBaseInfoObj.getRequestId());
                appSession.registerCallback(billPayBaseInfoObj.getRequestId(), new GroupRequestCallback(requestType, billPayBaseInfoObj.getPriority()));
                Intent intent = new Intent(this.getApplicationContext(), NetworkService.class);
                intent.putExtra("requestId", billPayBaseInfoObj.getRequestId());
                this.startService(intent);
            }
        }
    }

    private synchronized void onGroupDone(Message message) {
        this.deliverMessage(message);
        this.allSent = true;
        // Finishes only if no request of the batch is still outstanding; otherwise the later
        // onRequestResult sees allSent and finishes.
        if (this.pendingTypes.size() <= 0) {
            this.finishWithError(message);
        }
    }

    private synchronized void onRequestResult(int requestType, Message message) {
        if (requestType == 1042) {
            boolean fresh = false;
            for (BillDataEntity billDataEntity : ((BillsDataChangeContainer)AppSession.getInstance().getDataContainer(BillsDataChangeContainer.class.getName())).getBillEntities()) {
                // fresh ends as the flag of the last Account or Payment entity in list order and
                // stays false if none match; for Account fresh, Bill stale, Payment stale the
                // result is false.
                fresh = !"Account".equals(billDataEntity.getName()) && !"Payment".equals(billDataEntity.getName()) ? fresh : billDataEntity.isFresh();
            }
            // Stale account/payment data: resend the current group after a delay
            if (!fresh && this.retriesLeft > 0) {
                --this.retriesLeft;
                // The handler ignores the message code and resends every bean of the current
                // group, adding their types to pendingTypes again; this 1042 message is not
                // forwarded.
                this.groupHandler.sendEmptyMessageDelayed(requestType, AppUtils.getInteger2(R.integer.bill_pay_stale_data_wait));
                return;
            }
        } else {
            // A 1042 result is not forwarded here; once fresh or out of retries it only reaches
            // listeners if a finish below delivers it.
            this.deliverMessage(message);
        }
        // The last outstanding answer either ends the run, when allSent is set, or moves to the
        // next group.
        if (this.pendingTypes.size() <= 0) {
            if (this.allSent) {
                this.finishWithError(message);
                return;
            }
            ++this.groupIndex;
            this.sendCurrentGroup();
        }
        // With two groups, the second emptying raises groupIndex to 2, sendCurrentGroup sends
        // nothing and this check finishes the service.
        if (this.billGroups.size() <= this.groupIndex) {
            this.finishWithError(message);
        }
    }

    private void finishWithError(Message message) {
        // arg2 1212 marks the final message of the run.
        message.arg2 = 1212;
        this.deliverMessage(message);
        this.stopSelf();
    }

    private void deliverMessage(Message message) {
        // The copy carries only arg1, arg2 and the data bundle.
        Message copy = new Message();
        copy.arg1 = message.arg1;
        copy.arg2 = message.arg2;
        copy.setData(message.getData());
        AppSession appSession = AppSession.getInstance();
        this.resultListener = appSession.messageHandler;
        if (this.resultListener != null) {
            this.resultListener.onMessage(copy);
        } else {
            // With no handler registered the copy waits in pendingMessages.
            appSession.pendingMessages.add(copy);
        }
    }

    private final class GroupRequestCallback
    implements MessageHandler {
        private int requestType;
        private int priority;

        public GroupRequestCallback(int requestType, int priority) {
            this.requestType = requestType;
            this.priority = priority;
        }

        @Override
        public final void onMessage(Message message) {
            BillPayService.this.pendingTypes.remove(this.requestType);
            switch (message.arg1) {
                case 2002: {
                    // Success reaches listeners as arg1 1001, not 2002.
                    message.arg1 = 1001;
                    BillPayService.this.onRequestResult(this.requestType, message);
                    return;
                }
            }
            // Every non-2002 code carries the bean's priority under KEY_PRIORITY.
            message.getData().putInt("KEY_PRIORITY", this.priority);
            BillPayService.this.onGroupDone(message);
        }
    }

    private final class GroupSendHandler
    extends Handler {
        private GroupSendHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // Resends the group at the current groupIndex; the message content is not read.
            BillPayService.this.sendCurrentGroup();
        }
    }

}
