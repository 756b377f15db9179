/*
 * Turns batches of numeric P2P request codes, sent with startService, into request beans and sends
 * them one type at a time through NetworkService. Each reply is relayed to the client callback
 * that AppSession keeps under startTime. onStartCommand builds a batch from the intent's code
 * array and its numbered bundles, and queues it in pendingBatches. It dispatches only when no
 * request is in flight. dispatchNextBatch sends the first request of each type and records the
 * type in pendingRequestTypes; each RequestCallback removes its type on reply and hands a remapped
 * message to handleResult or handleError. The next batch goes out only after every in-flight reply
 * has arrived and no error has been seen; once nothing is left, finishService notifies the
 * ResultListener and stops the service.
 */
package com.banking.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.callbacks.ResultListener;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.p2p.P2PContactsDataContainer;
import com.banking.model.datacontainer.p2p.P2PFIDataContainer;
import com.banking.model.datacontainer.p2p.P2PPaymentsDataContainer;
import com.banking.model.datacontainer.p2p.P2PUserDataContainer;
import com.banking.model.request.beans.P2PAccountsInfoObj;
import com.banking.model.request.beans.P2PBaseInfoObj;
import com.banking.model.request.beans.P2PContactPostInfoObj;
import com.banking.model.request.beans.P2PContactPutInfoObj;
import com.banking.model.request.beans.P2PContactsInfoObj;
import com.banking.model.request.beans.P2PContinuePaymentPostInfoObj;
import com.banking.model.request.beans.P2PDataChangesInfoObj;
import com.banking.model.request.beans.P2PFIInfoObj;
import com.banking.model.request.beans.P2PFailPaymentPostInfoObj;
import com.banking.model.request.beans.P2PPaymentCancelInfoObj;
import com.banking.model.request.beans.P2PPaymentFeeInfoObj;
import com.banking.model.request.beans.P2PPaymentPostInfoObj;
import com.banking.model.request.beans.P2PPaymentsInfoObj;
import com.banking.model.request.beans.P2PUserInfoObj;
import com.banking.model.request.beans.P2PUserRiskStatusInfoObj;
import com.banking.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * P2P Service This is the single Service class that could handle the P2P
 * request types. It handles the Requests sent as part of
 * startService.
 * <p/>
 * <p/>
 * Handles all the Error and Success Callbacks.
 */
public class P2PService extends Service {
    // Holds all the requestTypes to be processed.
    private final LinkedBlockingQueue<Integer> pendingRequestTypes = new LinkedBlockingQueue<Integer>();

    // Contains all the batches delivered by the caller..
    private final LinkedBlockingDeque<List<P2PBaseInfoObj>> pendingBatches = new LinkedBlockingDeque<List<P2PBaseInfoObj>>();

    // FI id read from the resources.
    private String fiId;

    // Set once an error response has been received in this service
    private boolean messageReceived;

    // used to map requests; requestId is used by the caller for tracking the
    // request
    private long requestId;

    // start time; used as the key of the callback
    public final static long startTime = System.currentTimeMillis();

    /**
     * Returning null means no client can bind, so the service is driven only through startService
     * intents, each handled by onStartCommand.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resolved once when the service instance is created and reused by the cases that read
        // fiId directly.
        fiId = AppUtils.resolveStringId(R.string.fiid);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        // The value from the base Service is passed back unchanged at the end, so restart
        // behaviour stays the platform default.
        int ret = super.onStartCommand(intent, flags, startId);

        // If no Intent has been received ignore the request and return.
        if (intent != null) {
            // Each start overwrites requestId, so finishService reports the id of the most recent
            // start intent rather than that of the batch that finished; a missing extra gives 0.
            requestId = intent.getLongExtra("p2p_service_requestid", 0);

            // Contains the List of all the Requests to be processed. Could be
            // only 1.
            int[] requestTypes = intent.getIntArrayExtra("p2p_service_requesttypes");
            // A start intent without the type array queues nothing and does not reach the dispatch
            // check either.
            if (requestTypes != null) {
                // Contains the Payload for each Request. Ensure that the order in
                // both the Lists is same.
                Bundle[] bundles = new Bundle[requestTypes.length];
                for (int i = 0; i < requestTypes.length; i++) {
                    // Payloads are read from extras keyed by position as a string, so the bundle
                    // for requestTypes[2] must be stored under "2"; a missing key yields a null
                    // bundle that is still handed to the bean.
                    bundles[i] = intent.getBundleExtra(Integer.toString(i));
                }
                // Because bundles is sized from requestTypes the lengths always agree, so only an
                // empty type array skips batch building; that case still reaches the dispatch
                // check below.
                if (requestTypes != null && requestTypes.length > 0
                        && requestTypes.length == bundles.length) {
                    // Beans are collected in the order of the codes, which is also the order
                    // dispatchNextBatch walks them.
                    List<P2PBaseInfoObj> requestInfoObjs = new ArrayList<P2PBaseInfoObj>(
                            requestTypes.length);
                    P2PBaseInfoObj requestInfoObj;
                    // Handle all the requests here
                    for (int i = 0; i < requestTypes.length; i++) {
                        int requestType = requestTypes[i];
                        Bundle data = bundles[i];
                        // Reset on every pass so an unrecognised code leaves null and is dropped
                        // below, instead of re-adding the previous bean.
                        requestInfoObj = null;
                        // Instances of Request Beans
                        switch (requestType) {
                            // Codes 1032 and 1056 get only the FI id and the customer id, with no
                            // provider session id.
                            case 1032:
                                requestInfoObj = new P2PUserInfoObj();
                                ((P2PUserInfoObj) requestInfoObj)
                                        .setFIID(fiId);
                                ((P2PUserInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                break;
                            // Code 1033 carries no customer id, only the FI id and the P2P session
                            // id.
                            case 1033:
                                requestInfoObj = new P2PFIInfoObj();
                                ((P2PFIInfoObj) requestInfoObj).setFIID(fiId);
                                ((P2PFIInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                break;
                            case 1034:
                                requestInfoObj = new P2PAccountsInfoObj();
                                ((P2PAccountsInfoObj) requestInfoObj)
                                        .setFIID(fiId);
                                ((P2PAccountsInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PAccountsInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                break;

                            case 1035:
                                requestInfoObj = new P2PContactsInfoObj();
                                ((P2PContactsInfoObj) requestInfoObj).setFIID(AppUtils
                                        .resolveStringId(R.string.fiid));
                                ((P2PContactsInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PContactsInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                // Paging continues from what is already held: the offset is the
                                // number of contacts in the session's contacts container, or 0
                                // when none is stored, so with 40 cached contacts the next page
                                // starts at 40.
                                final P2PContactsDataContainer contactsContainer = (P2PContactsDataContainer) AppSession
                                        .getInstance()
                                        .getDataContainer(
                                                P2PContactsDataContainer.class
                                                        .getName());
                                ((P2PContactsInfoObj) requestInfoObj)
                                        .setPageOffset(contactsContainer != null ? contactsContainer.size() : 0);
                                final P2PFIDataContainer fiContainer = (P2PFIDataContainer) AppSession
                                        .getInstance()
                                        .getDataContainer(
                                                P2PFIDataContainer.class.getName());
                                // The page size is the FI container's contact limit; without an FI
                                // container it falls back to 100.
                                int maxContacts = fiContainer != null ? fiContainer
                                        .getMaxNoOfContacts() : 100;
                                ((P2PContactsInfoObj) requestInfoObj)
                                        .setPageLimit(maxContacts);
                                ((P2PContactsInfoObj) requestInfoObj)
                                        .setReturnTotalContactCount(true);
                                break;
                            case 1036:
                                requestInfoObj = new P2PPaymentsInfoObj();
                                ((P2PPaymentsInfoObj) requestInfoObj).setFIID(AppUtils
                                        .resolveStringId(R.string.fiid));
                                ((P2PPaymentsInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PPaymentsInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                // Payments page the same way: the offset is the size of the cached
                                // payment list and the limit is a fixed 100, so 250 cached
                                // payments give offset 250 and limit 100.
                                final P2PPaymentsDataContainer paymentsContainer = (P2PPaymentsDataContainer) AppSession
                                        .getInstance()
                                        .getDataContainer(
                                                P2PPaymentsDataContainer.class
                                                        .getName());
                                ((P2PPaymentsInfoObj) requestInfoObj)
                                        .setPageOffset(paymentsContainer != null ? paymentsContainer
                                                .getPayments().size() : 0);
                                ((P2PPaymentsInfoObj) requestInfoObj)
                                        .setPageLimit(100);
                                ((P2PPaymentsInfoObj) requestInfoObj)
                                        .setReturnTotalContactCount(true);
                                break;
                            // This case and those after it pass the position-matched bundle to the
                            // bean with setData; the cases above ignore the payload.
                            case 1039:
                                requestInfoObj = new P2PContactPostInfoObj();
                                ((P2PContactPostInfoObj) requestInfoObj)
                                        .setFIID(AppUtils
                                                .resolveStringId(R.string.fiid));
                                ((P2PContactPostInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PContactPostInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                ((P2PContactPostInfoObj) requestInfoObj)
                                        .setData(data);
                                break;
                            case 1040:
                                requestInfoObj = new P2PContactPutInfoObj();
                                ((P2PContactPutInfoObj) requestInfoObj)
                                        .setFIID(AppUtils
                                                .resolveStringId(R.string.fiid));
                                ((P2PContactPutInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PContactPutInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                ((P2PContactPutInfoObj) requestInfoObj)
                                        .setData(data);
                                break;
                            case 1038:
                                requestInfoObj = new P2PPaymentFeeInfoObj();
                                ((P2PPaymentFeeInfoObj) requestInfoObj)
                                        .setFIID(AppUtils
                                                .resolveStringId(R.string.fiid));
                                ((P2PPaymentFeeInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PPaymentFeeInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                ((P2PPaymentFeeInfoObj) requestInfoObj)
                                        .setData(data);
                                break;
                            case 1037:
                                requestInfoObj = new P2PPaymentPostInfoObj();
                                ((P2PPaymentPostInfoObj) requestInfoObj)
                                        .setFIID(AppUtils
                                                .resolveStringId(R.string.fiid));
                                ((P2PPaymentPostInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PPaymentPostInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                ((P2PPaymentPostInfoObj) requestInfoObj)
                                        .setData(data);
                                break;
                            case 1043:
                                requestInfoObj = new P2PDataChangesInfoObj();
                                ((P2PDataChangesInfoObj) requestInfoObj)
                                        .setFIID(AppUtils
                                                .resolveStringId(R.string.fiid));
                                ((P2PDataChangesInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PDataChangesInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                ((P2PDataChangesInfoObj) requestInfoObj)
                                        .setData(data);
                                break;
                            case 1053:
                                requestInfoObj = new P2PContinuePaymentPostInfoObj();
                                ((P2PContinuePaymentPostInfoObj) requestInfoObj)
                                        .setFIID(AppUtils.resolveStringId(R.string.fiid));
                                ((P2PContinuePaymentPostInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PContinuePaymentPostInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                ((P2PContinuePaymentPostInfoObj) requestInfoObj)
                                        .setData(data);
                                break;
                            case 1054:
                                requestInfoObj = new P2PFailPaymentPostInfoObj();
                                ((P2PFailPaymentPostInfoObj) requestInfoObj)
                                        .setFIID(AppUtils.resolveStringId(R.string.fiid));
                                ((P2PFailPaymentPostInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PFailPaymentPostInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                ((P2PFailPaymentPostInfoObj) requestInfoObj)
                                        .setData(data);
                                break;
                            case 1041:
                                requestInfoObj = new P2PPaymentCancelInfoObj();
                                ((P2PPaymentCancelInfoObj) requestInfoObj)
                                        .setFIID(AppUtils.resolveStringId(R.string.fiid));
                                ((P2PPaymentCancelInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                ((P2PPaymentCancelInfoObj) requestInfoObj)
                                        .setProviderSessionId(getSessionId());
                                ((P2PPaymentCancelInfoObj) requestInfoObj)
                                        .setData(data);
                                break;
                            case 1056:
                                requestInfoObj = new P2PUserRiskStatusInfoObj();
                                ((P2PUserRiskStatusInfoObj) requestInfoObj)
                                        .setFIID(fiId);
                                ((P2PUserRiskStatusInfoObj) requestInfoObj)
                                        .setFICustomerId(AppSession.getInstance()
                                                .customerId);
                                break;

                        }

                        // Unknown codes are skipped without notice, so a batch can be shorter than
                        // the code array, or empty.
                        if (requestInfoObj != null) {
                            requestInfoObjs.add(requestInfoObj);
                        }
                    }

                    // An empty batch is never queued, so every stored batch holds at least one
                    // request when dispatchNextBatch takes it.
                    if (requestInfoObjs.size() > 0) {
                        // Store the batch received...might not be executed now;
                        // will be executed when it is ready
                        pendingBatches.add(requestInfoObjs);
                    }
                }

                // Dispatch the requests in the batch till it is ready; if not, the
                // requests would be stored to be executed
                // later; if any request has been dispatched, then wait for it to
                // complete before going ahead; else execute the next batch
                synchronized (this) {
                    // A non-empty pendingRequestTypes means requests are in flight; the new batch
                    // then waits until handleResult picks it up after the last reply. The lock is
                    // the service instance, the same one held by handleResult and handleError, so
                    // this check and the dispatch cannot interleave with reply handling.
                    if (pendingRequestTypes.isEmpty()) {
                        dispatchNextBatch();
                    }
                }
            }

        }

        return ret;
    }

    // Check if any Batch is ready to be dispatch. If the order has to be
    // maintained, ensure that each batch is
    // completed before proceeding to the next.
    private void dispatchNextBatch() {
        // Called only while pendingRequestTypes is empty, from onStartCommand and from
        // handleResult, so within one pass each type is added at most once and has at most one
        // request in flight.
        if (!pendingBatches.isEmpty()) {
            // The head batch is taken off whole; any request not sent in this pass is re-queued
            // below.
            List<P2PBaseInfoObj> requestInfoObjs = pendingBatches.remove();
            List<Integer> requestTypes = new ArrayList<Integer>(
                    requestInfoObjs.size());
            // Collects beans whose type has already been sent in this pass.
            List<P2PBaseInfoObj> pendingRequests = new ArrayList<P2PBaseInfoObj>(
                    requestInfoObjs.size());

            // Dispatch the first request of each type; repeated types are
            // kept back for later.
            for (P2PBaseInfoObj requestInfoObj : requestInfoObjs) {
                // Only the first bean of each type is sent per pass, because replies are cleared
                // from the in-flight set by type. With codes [1035, 1036, 1035], this pass sends
                // 1035 and 1036 and holds back the second 1035.
                if (!requestTypes.contains(requestInfoObj.getRequestType())) {
                    requestTypes.add(requestInfoObj.getRequestType());
                    // Recorded before the request starts, so the type already counts as in flight
                    // when its reply reaches RequestCallback.
                    pendingRequestTypes.add(requestInfoObj.getRequestType());
                    final AppSession appSession = AppSession.getInstance();
                    // The bean's own request id is the key for the stored request and for the
                    // callback, and is also the "requestId" extra given to NetworkService.
                    appSession.storeRequest(requestInfoObj,
                            requestInfoObj.getRequestId());
                    // Add the callbacks for error and success of the requests.
                    appSession.registerCallback(requestInfoObj.getRequestId(),
                            new RequestCallback(requestInfoObj.getRequestType(),
                                    requestInfoObj.getPriority(), requestInfoObj
                                    .getData()));
                    // Start the NetworkService
                    Intent intent = new Intent(getApplicationContext(),
                            NetworkService.class);
                    intent.putExtra("requestId",
                            requestInfoObj.getRequestId());
                    startService(intent);
                } else {
                    pendingRequests.add(requestInfoObj);
                }
            }
            // The requests kept back are put in front of the queue to be
            // executed next
            if (!pendingRequests.isEmpty()) {
                // Held-back requests go to the front of the deque, ahead of batches from later
                // intents, so the held-back 1035 from the example is sent before anything queued
                // after it.
                pendingBatches.addFirst(pendingRequests);
            }
        }
    }

    /**
     * Returns the session id of the P2P user, or null if there is none.
     */
    private static String getSessionId() {
        // Yields null when AppSession holds no P2P user container; the beans then receive a null
        // provider session id.
        String sessionId = null;
        final P2PUserDataContainer userContainer = ((P2PUserDataContainer) AppSession
                .getInstance().getDataContainer(
                        P2PUserDataContainer.class.getName()));
        if (userContainer != null) {
            sessionId = userContainer.getSessionId();
        }
        return sessionId;
    }

    /**
     * Handler class to handle error and success Request Callback implements
     * MessageHandler
     */
    private final class RequestCallback implements MessageHandler {
        /**
         * Type of the request this callback was registered for; it is removed from
         * pendingRequestTypes when any reply arrives.
         */
        private int requestType;
        private int priority;
        /**
         * Payload of the original request, attached to every reply under "p2p_key_request_bundle".
         */
        private Bundle requestData;

        public RequestCallback(final int requestType, final int priority,
                               final Bundle requestData) {
            this.requestType = requestType;
            this.priority = priority;
            this.requestData = requestData;
        }

        @Override
        public final void onMessage(final Message msg) {
            // The type leaves the in-flight set before delivery, so handleResult and handleError
            // already see this request as finished when they test for emptiness.
            pendingRequestTypes.remove(Integer.valueOf(requestType));
            switch (msg.arg1) {
                // Codes are remapped for the client: an incoming 2002 goes out as 2001 through
                // handleResult, and any other code goes out as 2002 through handleError.
                case 2002:
                    msg.arg1 = 2001;
                    msg.getData()
                            .putBundle("p2p_key_request_bundle", requestData);
                    handleResult(msg);
                    break;
                default:
                    // The original code is kept in the bundle, so a reply with arg1 2005 reaches
                    // the client with arg1 2002, "p2p_key_request_error" set to 2005 and the
                    // request type alongside.
                    int requestError = msg.arg1;
                    msg.arg1 = 2002;
                    final Bundle msgData = msg.getData();
                    msgData.putInt("p2p_key_request_error", requestError);
                    msgData.putInt("p2p_key_request_type", requestType);
                    msgData.putBundle("p2p_key_request_bundle", requestData);
                    handleError(msg);
                    break;
            }
        }
    }

    // Handle error responses
    private synchronized void handleError(Message msg) {
        // The error is delivered at once, whether or not other requests of the pass are still in
        // flight.
        deliverToClient(msg);
        // Once set, handleResult no longer dispatches queued batches, so after any error the
        // service finishes with remaining batches unsent.
        messageReceived = true;
        // The service ends only when the last in-flight reply of the current pass has arrived;
        // queued batches are never dispatched from here.
        if (pendingRequestTypes.isEmpty()) {
            finishService();
        }
    }

    // Handle result responses
    private synchronized void handleResult(final Message msg) {
        deliverToClient(msg);
        if (pendingRequestTypes.isEmpty()) {
            // The next batch goes out only if no error has occurred; otherwise the service
            // finishes even with batches still queued.
            if (!messageReceived) {
                // If the batches is not complete, dispatch the next batch till
                // these requests are read.
                dispatchNextBatch();
                // If batches or requests are still left, keep the service running
                if (!pendingBatches.isEmpty() || !pendingRequestTypes.isEmpty()) {
                    return;
                }
            }
            // Reached when nothing was left to dispatch or when an error was seen earlier.
            finishService();
        }
    }

    // Finish the service by performing cleanup and posting the results to the
    // calling Callback.
    private void finishService() {
        final AppSession appSession = AppSession.getInstance();
        // The client callback is looked up by the static startTime, fixed when the class was
        // initialised, so all instances of the service and the client share one key; onResult is
        // called only if that callback is a ResultListener.
        if (appSession.hasCallback(startTime)) {
            final MessageHandler callback = appSession.getCallback(startTime);
            if (callback instanceof ResultListener) {
                ((ResultListener) callback).onResult(requestId);
            }
        }
        stopSelf();
    }

    // Deliver the response to the caller...could be the callback already
    // registered or be stored to be delivered later
    private static void deliverToClient(final Message msg) {
        // Create a new Message as the original Message would be recycled and
        // resused from the pool in future.
        final Message response = new Message();
        // Only arg1, arg2 and the data bundle are carried over; the reply's what and obj are not.
        response.arg1 = msg.arg1;
        response.arg2 = msg.arg2;
        response.setData(msg.getData());
        final AppSession appSession = AppSession.getInstance();
        // With no callback registered under startTime, the copy is appended to
        // AppSession.pendingMessages rather than delivered.
        if (appSession.hasCallback(startTime)) {
            appSession.getCallback(startTime).onMessage(response);
        } else {
            appSession.pendingMessages.add(response);
        }
    }
}
