package com.banking.apigeeconnectionmodule.client;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.banking.apigeeconnectionmodule.network.AccessTokenHandler;
import com.banking.apigeeconnectionmodule.network.AccountsXmlListener;
import com.banking.apigeeconnectionmodule.network.BalanceAccountsListener;
import com.banking.apigeeconnectionmodule.network.BearerGetRequest;
import com.banking.apigeeconnectionmodule.network.OAuthTokenPostRequest;
import com.banking.apigeeconnectionmodule.network.PutJsonRequest;
import com.banking.apigeeconnectionmodule.network.StringResponseHandler;
import com.banking.apigeeconnectionmodule.network.TransactionMapHandler;
import com.banking.apigeeconnectionmodule.network.TransactionListHandler;

/**
 * Client of the quick-balance REST gateway: builds the Volley requests and their reply
 * handlers and puts them on the queue. Every result arrives later through the callback; the
 * returned ResultCode only says whether the request could be sent.
 */
public class ApigeeConnector {

    /**
     * The ordinal is sent to the watch as the "/sendError" code, so the order follows the codes
     * the watch shows: 0 generic, 1 login expired, 3 first-time enabled (never an error), 4 no
     * accounts, 6 not reachable; 8 to 10 are the watch's own codes. GENERIC_ERROR.ordinal() also
     * stands as the status of a reply whose di_tid does not match, so it avoids 0.
     */
    public enum ErrorType {
        DELAYED_RESPONSE,
        FORBIDDEN_ACCESS,
        GENERIC_ERROR,
        SUCCESS,
        NO_ACCOUNTS,
        NO_TRANSACTIONS,
        TIMEOUT_ERROR,
        SERVER_DOWN,
        UNAUTHORIZED_ACCESS
    }

    public enum ResultCode {
        SUCCESS,
        FAILURE
    }

    /** The back end that an access token is asked for; sent as its OAuth-Scope. */
    public enum Backend {
        CBS
    }

    private final RequestQueue requestQueue;

    public ApigeeConnector(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * POSTs the signed OAuth1 header to the token URL with the application token as Basic
     * credentials; the token in the JSON reply goes to the callback.
     */
    public ResultCode requestAccessToken(Context context, ApigeeClient client, String offeringId, String applicationToken,
                                         String credentialHeader, Backend backend, String url, String fiid, String guid,
                                         String userAgent, AccessTokenCallback callback) {
        if (context == null || client == null || callback == null || TextUtils.isEmpty(url)) {
            return ResultCode.FAILURE;
        }
        AccessTokenHandler handler = new AccessTokenHandler(context, callback);
        return send(new OAuthTokenPostRequest(context, applicationToken, credentialHeader, backend.name(), url, fiid,
                client.transactionId, offeringId, guid, userAgent, handler, handler, callback));
    }

    /**
     * GETs the accounts XML with the bearer token; includeAll keeps the accounts that have quick
     * balance turned off.
     */
    public ResultCode requestAccounts(Context context, ApigeeClient client, String offeringId, String accessToken, String url,
                                      String fiid, String guid, String userAgent, ApigeeCallback callback, boolean includeAll) {
        if (context == null || client == null || callback == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(accessToken)) {
            return ResultCode.FAILURE;
        }
        BalanceAccountsListener listener = new BalanceAccountsListener(context, callback, includeAll);
        return send(new BearerGetRequest(context, client.sessionId, client.transactionId, offeringId, accessToken, url, guid,
                fiid, userAgent, listener, listener));
    }

    /**
     * PUTs the JSON account order with the bearer token. The application id is not part of the
     * request the gateway takes.
     */
    public ResultCode requestSortOrder(Context context, ApigeeClient client, String offeringId, String applicationId,
                                       String accessToken, String url, String fiid, String guid, String userAgent,
                                       String body, ResultCallback callback) {
        if (context == null || client == null || callback == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(accessToken)
                || body == null) {
            return ResultCode.FAILURE;
        }
        StringResponseHandler handler = new StringResponseHandler(callback);
        return send(new PutJsonRequest(client.transactionId, offeringId, accessToken, url, guid, fiid, userAgent, handler,
                handler, body));
    }

    /** GETs an account's recent transactions XML with the bearer token, read into a list. */
    public ResultCode getTransactions(Context context, ApigeeClient client, String offeringId, String accessToken, String url,
                                      String fiid, String guid, String userAgent, TransactionListCallback callback) {
        if (context == null || client == null || callback == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(accessToken)) {
            return ResultCode.FAILURE;
        }
        TransactionListHandler handler = new TransactionListHandler(context, callback);
        return send(new BearerGetRequest(context, client.sessionId, client.transactionId, offeringId, accessToken, url, guid,
                fiid, userAgent, handler, handler));
    }

    /** GETs the accounts XML with the bearer token, read into a DataMap for the watch. */
    public ResultCode sendRequest(Context context, ApigeeClient client, String offeringId, String accessToken, String url,
                                  String fiid, String guid, String userAgent, BalanceCallback callback) {
        if (context == null || client == null || callback == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(accessToken)) {
            return ResultCode.FAILURE;
        }
        AccountsXmlListener listener = new AccountsXmlListener(context, callback);
        return send(new BearerGetRequest(context, client.sessionId, client.transactionId, offeringId, accessToken, url, guid,
                fiid, userAgent, listener, listener));
    }

    /** GETs an account's recent transactions XML with the bearer token, read into a DataMap for the watch. */
    public ResultCode sendRequest(Context context, ApigeeClient client, String offeringId, String accessToken, String url,
                                  String fiid, String guid, String userAgent, TransactionCallback callback) {
        if (context == null || client == null || callback == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(accessToken)) {
            return ResultCode.FAILURE;
        }
        TransactionMapHandler handler = new TransactionMapHandler(context, callback);
        return send(new BearerGetRequest(context, client.sessionId, client.transactionId, offeringId, accessToken, url, guid,
                fiid, userAgent, handler, handler));
    }

    /** Drops the requests this connector still has on the queue; their callbacks are not called. */
    public void release(Context context) {
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    private ResultCode send(Request<?> request) {
        request.setTag(this);
        if (requestQueue == null) {
            return ResultCode.FAILURE;
        }
        requestQueue.add(request);
        return ResultCode.SUCCESS;
    }
}
