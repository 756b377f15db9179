package com.banking.mcw;

import android.content.Intent;
import android.os.Message;

import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.analytics.TrackingEvent;
import com.banking.callbacks.MessageHandler;
import com.banking.events.MCWErrorEvent;
import com.banking.events.MCWStartedEvent;
import com.banking.events.MCWSucceededEvent;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.MCW.MCWAuthTokenDataContainer;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.model.request.beans.InitiateMCWInteractionInfoObj;
import com.banking.services.NetworkService;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.MobileCashUtils;
import com.banking.utils.SessionTimer;

/**
 * Drives the two-step MCW flow. Request 1070 fetches an auth token; on success this handler itself
 * sends request 1071 to start the interaction. Each outcome is stored in AppSession.mcwState and
 * an event is handed to eventBus.
 */
public final class MobileCashHandler implements MessageHandler {

    public final com.squareup.otto.Bus eventBus;
    public final MCWTransaction transaction;
    private final MCWSession session;

    private final MobileCashUtils accountCache;

    public MobileCashHandler(com.squareup.otto.Bus eventBus, MCWSession session,
            MCWTransaction transaction, MobileCashUtils accountCache) {
        this.session = session;
        this.eventBus = eventBus;
        this.transaction = transaction;
        this.accountCache = accountCache;
    }

    /* --------------- Requests ---------------- */

    public void startInteraction(BaseInfoObj serviceObj) {
        // Reset the session timeout
        SessionTimer.getInstance().reset();
        // Cancelling first, then scheduling, makes every request restart the session timeout from
        // now.
        SessionTimer.getInstance().start();

        /* remember service type in session */
        AppSession.getInstance().requestType = serviceObj.getRequestType();

        /* assign requestId */
        AppSession.getInstance().storeRequest(serviceObj, serviceObj.getRequestId());

        // This handler is stored under the same request id that the intent passes to
        // NetworkService, which is how the response is routed back to onMessage.
        long requestId = serviceObj.getRequestId();

        /* Save the Current Service Handler to AppSession for processing the response */
        AppSession.getInstance().registerCallback(requestId, this);

        /* start the network service */
        Intent intent = new Intent(AppUtils.getContext(), NetworkService.class);
        intent.putExtra("requestId", serviceObj.getRequestId());
        // The service object and this handler are registered before the service starts, so both
        // already exist when it looks up the id.
        AppUtils.getContext().startService(intent);
    }

    /* --------------- Service Response ---------------- */

    /**
     * reports error to session and error listener
     * 
     * @param type
     *            error type
     */
    private void reportError(MCWErrorType type) {
        // Every failure sets the FAILED step in the session before the error event goes out, so
        // anything reading mcwState afterwards sees the failure.
        MCWState state = new MCWState(type, MCWStep.FAILED);
        AppSession.getInstance().mcwState = state;
        eventBus.post(new MCWErrorEvent(type));

        Analytics.track(TrackingEvent.MCW_ERROR);
    }

    /**
     * handles success or error based on request type
     */
    @Override
    public void onMessage(Message msg) {
        // arg2 holds the request type and arg1 the result code. Request types other than 1070 and
        // 1071 are ignored.
        switch (msg.arg2) {
            case 1070:
                // 2002 is success, 2007 is a network error, anything else is an error
                if (msg.arg1 == 2002) {
                    MCWAuthTokenDataContainer dataContainer = (MCWAuthTokenDataContainer) AppSession
                            .getInstance().getDataContainer(
                                    MCWAuthTokenDataContainer.class.getName());
                    // The container is cast and used without a null check, so a 2002 result
                    // requires that the token container has already been stored.
                    transaction.accessToken = dataContainer.getAccessToken();
                    // Inform the UI that the Authentication Token retrieval
                    // succeeded
                    MCWState state = new MCWState(MCWStep.STARTED);
                    AppSession.getInstance().mcwState = state;
                    eventBus.post(new MCWStartedEvent());

                    // Request Part 2. Initiate the MCW interaction
                    InitiateMCWInteractionInfoObj si = new InitiateMCWInteractionInfoObj();
                    // The same transaction object, now holding the access token, is reused for
                    // step two.
                    si.setTransaction(transaction);
                    startInteraction(si);
                } else if (msg.arg1 == 2007) {
                    reportError(MCWErrorType.MCW_OAUTH2_NETWORK_ERROR);
                } else {
                    reportError(MCWErrorType.MCW_UNKNOWN_ERROR);
                }
                break;
            case 1071:
                // On success the cached MCW accounts are cleared and "updateAcc" is set, so
                // account data is fetched again.
                if (msg.arg1 == 2002) {
                    // Clear the cached MCW accounts
                    MobileCashUtils.clearAccounts();

                    // Inform the UI that the MCW interaction completed successfully
                    MCWState state = new MCWState(MCWStep.SUCCEEDED);
                    AppSession.getInstance().mcwState = state;
                    eventBus.post(new MCWSucceededEvent());

                    // Flag the accounts for update
                    AppPrefs.putBoolean("updateAcc", true);
                    Analytics.track(AnalyticsEvent.MOBILE_CASH_SUCCESS);
                } else if (msg.arg1 == 2007) {
                    reportError(MCWErrorType.MCW_INTERACTION_NETWORK_ERROR);
                } else {
                    // For non-network failures the stored HTTP status decides: 400 gives a
                    // bad-request error, 401 an auth error. Any other status, or a missing
                    // container, gives an unknown error.
                    ErrorDataContainer ed = AppSession.getInstance().getError(
                            1071);
                    if (ed != null && ed.getHttpStatusCode() == 400) {
                        reportError(MCWErrorType.MCW_INITIATE_BAD_REQUEST_ERROR);
                    } else if (ed != null && ed.getHttpStatusCode() == 401) {
                        reportError(MCWErrorType.MCW_INITIATE_AUTH_ERROR);
                    } else {
                        reportError(MCWErrorType.MCW_UNKNOWN_ERROR);
                    }
                }
                break;
        }
    }
}
