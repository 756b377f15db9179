/*
 * Forwards requests carried in intents to every connected Wearable node as Data Layer messages.
 * onCreate builds and connects a GoogleApiClient held in mApiClient. onHandleIntent reads the
 * extras of each queued intent and sends either a path-and-string message or an error code on the
 * fixed path "/sendError". onDestroy detaches the callbacks and disconnects the client. Each send
 * first asks for the currently connected nodes and then blocks on one send per node, so nothing is
 * delivered when no node is connected.
 */
package com.banking;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import di.com.commonmodule.commonutils.WearPluginUtils;

/**
 * Send Message  to Wearable device connected.
 *
 */
public class SendWearMessageIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "DIBSendMsgIntentService";
    /**
     * Extra keys read by onHandleIntent; any MESSAGE_TYPE value other than GENERIC_MESSAGE is
     * treated as an error request.
     */
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_PATH = "message_path";
    public static final String MESSAGE_DATA = "message_data";
    public static final String ERROR_TYPE = "error_type";
    public static final int ERROR_MESSAGE = 1002;
    public static final int GENERIC_MESSAGE = 1001;

    /**
     * Built once per service instance in onCreate and shared by every send on the worker thread.
     */
    private GoogleApiClient mApiClient;

    public SendWearMessageIntentService() {
        super("com.banking.SendWearMessageIntentService");
    }

    @Override
    public void onCreate() {


        super.onCreate();
        // connect() is started here, before onHandleIntent sees the first intent, and the sends
        // later reuse this same client.
        initGoogleClient();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing MESSAGE_TYPE extra defaults to GENERIC_MESSAGE, so callers that set only
            // path and data get a plain message.
            int messageType = intent.getIntExtra(MESSAGE_TYPE, GENERIC_MESSAGE);
            if (messageType == GENERIC_MESSAGE) {
                // Extract the message path to be sent.
                String messagePath = intent.getStringExtra(MESSAGE_PATH);
                String messageData = intent.getStringExtra(MESSAGE_DATA);
                // An intent without MESSAGE_PATH or MESSAGE_DATA is dropped without sending anything.
                if (messagePath != null && messageData != null) {
                    sendMessage(messagePath, messageData);
                }
            } else { // Error Message.
                // A missing ERROR_TYPE extra falls back to 6, which is passed on unchanged.
                int errorType = intent.getIntExtra(ERROR_TYPE, 6);
                sendErrorMessage(errorType);
            }
        }
    }

    private void initGoogleClient() {
        //connect google api
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        mApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Context.stopService stops the service named by the intent; before the call is passed on,
     * this client is disconnected if connected and its connection callbacks are removed.
     */
    @Override
    public boolean stopService(Intent name) {

        if (mApiClient != null) {
            if (mApiClient.isConnected()) {
                mApiClient.disconnect();
            }
            if (mApiClient != null) {
                mApiClient.unregisterConnectionCallbacks(this);
            }
        }
        return super.stopService(name);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroy() {
        // IntentService calls onDestroy once its queue of intents has been handled, which is when
        // the callbacks are removed and the client disconnected.
        if (mApiClient != null) {
            mApiClient.unregisterConnectionCallbacks(this);
            mApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Sends a one-byte payload, 1 for true and 0 for false, to each connected node; unlike
     * sendMessage, the lookup and sends run on a new thread, so this returns at once while the
     * work continues.
     */
    private void sendMessageBool(final String path, final boolean val) {
        if (mApiClient != null) {
            new Thread(new Runnable() {
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                    Log.e(TAG, "Number of Nodes/Watches connected: " + nodes.getNodes().size());
                    for (Node node : nodes.getNodes()) {
                        Log.e(TAG, "Sending Message to Node/Watch Name");
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mApiClient, node.getId(), path, new byte[]{(byte) (val ? 1 : 0)}).await();
                    }
                }
            }).start();
        }
    }


    private void sendMessage(final String path, final String message) {
        if (mApiClient != null) {
            // onHandleIntent runs on the service's worker thread, so the blocking sends finish here,
            // before onDestroy disconnects the client.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
            Log.e(TAG, "Number of Nodes/Watches connected: " + nodes.getNodes().size());
            for (Node node : nodes.getNodes()) {
                Log.e(TAG, "Sending Message to Node/Watch Name");
                Log.e(TAG, "Sending Message Message");
                // String.getBytes() encodes with UTF-8 on Android; the SendMessageResult is not
                // inspected, so a failed send to one node does not stop the sends to the others.
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mApiClient, node.getId(), path, message.getBytes()).await();
            }
        }
    }

    /**
     * Encodes the error code with WearPluginUtils.toByta and sends it on "/sendError" to each
     * connected node; WearMessageListenerService decodes that path with WearPluginUtils.toInt.
     */
    private void sendErrorMessage(final int wearErrorType) {
        Log.d(TAG, "Error Type: " + wearErrorType);
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
        for (Node node : nodes.getNodes()) {
            Log.e(TAG, "Sending Message to Node Name: " + node.getId());
            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mApiClient, node.getId(), "/sendError", WearPluginUtils.toByta(wearErrorType)).await();
        }
    }
}
