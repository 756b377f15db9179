/*
 * Runs a list of request beans taken from the start intent one after another through
 * NetworkService, sending the next only after the callback for the previous one arrives.
 * onHandleIntent claims a static running flag under stateLock, so an intent arriving while a run
 * is active returns at once. sendRequestAt stores each bean in AppSession, registers a
 * RequestCallback under its request id and starts NetworkService with that id. A 2002 result goes
 * to onRequestDone, which forwards the message and advances currentIndex; any other result goes to
 * onRequestFailed, which ends the run.
 */
package com.banking.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;

import com.banking.callbacks.MessageHandler;
import com.banking.session.AppSession;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.model.request.beans.BillPayBaseInfoObj;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BillPayRequestService
extends IntentService {
    /**
     * Filled from the intent in onHandleIntent; currentIndex names the bean whose answer is
     * awaited, and subclasses resend from both.
     */
    protected List<BaseInfoObj> requests;
    protected int currentIndex;
    /**
     * One entry is added per send and one removed per callback, so it holds the types still
     * awaiting an answer.
     */
    protected ConcurrentLinkedQueue<Integer> pendingTypes;
    /**
     * Static, so it is shared by every instance; it is read and written only under stateLock, set
     * in onHandleIntent and cleared by deliver when finish is true.
     */
    private static boolean running = false;
    private static final Object stateLock = new Object();

    public BillPayRequestService() {
        super("BillPayRequestService");
        // If the process dies before onHandleIntent returns, the system delivers the intent again.
        this.setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.pendingTypes = new ConcurrentLinkedQueue<Integer>();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Object object = stateLock;
        // Check and set happen inside one lock so two handlers cannot both see the flag as false.
        synchronized (object) {
            if (BillPayRequestService.running) {
                return;
            }
            BillPayRequestService.running = true;
        }
        this.currentIndex = 0;
        this.requests = intent != null && intent.hasExtra("key_requests") ? intent.getParcelableArrayListExtra("key_requests") : null;
        if (this.requests != null && this.requests.size() > 0) {
            this.sendRequestAt(this.requests, 0);
        }
    }

    protected final void sendRequestAt(List<BaseInfoObj> list, int index) {
        // The bound is taken from this.requests, not the list argument; an index at or past the
        // end sends nothing.
        if (index < this.requests.size()) {
            BaseInfoObj baseInfoObj = list.get(index);
            int requestType = baseInfoObj.getRequestType();
            this.pendingTypes.add(requestType);
            AppSession appSession = AppSession.getInstance();
            appSession.storeRequest(baseInfoObj, baseInfoObj.getRequestId());
            // A BillPayBaseInfoObj brings its own priority; any other bean gets 3.
            appSession.registerCallback(baseInfoObj.getRequestId(), new RequestCallback(requestType, baseInfoObj instanceof BillPayBaseInfoObj ? ((BillPayBaseInfoObj)baseInfoObj).getPriority() : 3));
            Intent intent = new Intent(this.getApplicationContext(), NetworkService.class);
            intent.putExtra("requestId", baseInfoObj.getRequestId());
            // The intent carries only the request id; the bean and its callback were stored in
            // AppSession under that id just before.
            this.startService(intent);
        }
    }

    protected void onRequestDone(int requestType, int priority, Message message) {
        // Each completed request is forwarded with finish false so the run continues.
        this.deliver(message, false);
        ++this.currentIndex;
        if (this.currentIndex < this.requests.size()) {
            this.sendRequestAt(this.requests, this.currentIndex);
            return;
        }
        // After the last request the same message is delivered a second time, marked with arg2
        // 1001 and finishing the run; with three requests the third answer is delivered twice.
        message.arg2 = 1001;
        this.deliver(message, true);
    }

    protected final void onRequestFailed(int priority, Message message) {
        // A failure finishes the run at once, so the remaining requests are never sent.
        message.getData().putInt("KEY_PRIORITY", priority);
        this.deliver(message, true);
    }

    private void deliver(Message message, boolean finish) {
        MessageHandler messageHandler = AppSession.getInstance().messageHandler;
        // Without a handler the message is dropped, but a finishing call still clears the flag and
        // stops the service.
        if (messageHandler != null) {
            messageHandler.onMessage(message);
        }
        if (finish) {
            Object object = stateLock;
            synchronized (object) {
                BillPayRequestService.running = false;
            }
            this.stopSelf();
        }
    }

    private final class RequestCallback
    implements MessageHandler {
        private int priority;
        private int requestType;

        public RequestCallback(int requestType, int priority) {
            this.priority = priority;
            this.requestType = requestType;
        }

        @Override
        public final void onMessage(Message message) {
            // Autoboxed remove(Object) takes out one matching entry, even if several beans share
            // the type.
            BillPayRequestService.this.pendingTypes.remove(this.requestType);
            // Only arg1 2002 leaves the switch and reaches onRequestDone; every other code, known
            // or not, counts as failure.
            switch (message.arg1) {
                default: {
                    BillPayRequestService.this.onRequestFailed(this.priority, message);
                    return;
                }
                case 2002: 
            }
            BillPayRequestService.this.onRequestDone(this.requestType, this.priority, message);
        }
    }

}
