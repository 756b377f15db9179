/*
 * Turns incoming Wearable Data Layer messages, data item changes and peer connection changes into
 * broadcasts limited to this app's own package. onMessageReceived dispatches on the message path,
 * and onDataChanged dispatches on the changed item's path. Both route balance and transaction
 * DataMaps through the two sendMy... helpers, which wrap the map as a Bundle under "accountList"
 * or "transactionList". Peer connects, peer disconnects and "/ping" all broadcast
 * PEER_CONNECT_ACTION with a boolean under "message". A GoogleApiClient is built and connected in
 * onCreate and disconnected in onDestroy.
 */
package com.banking;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import di.com.commonmodule.commonutils.WearPluginUtils;

/**
 * Receives Messages from Android device.
 */
public class WearMessageListenerService extends WearableListenerService
    implements MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks {

  private static final String TAG = "DIBWearMsgListenService";
  public static final String PEER_CONNECT_ACTION = "com.banking.PEER_CONNECT";
  /**
   * Action for broadcasts carrying the int error code decoded from a "/sendError" message.
   */
  public static final String PEER_ERROR_ACTION = "com.banking.PEER_DISCONNECT";
  public static final String PEER_GET_BALANCE_UPDATE = "com.banking.PEER_GET_BALANCE_UPDATE";
  public static final String PEER_GET_TRANSACTION_UPDATE = "com.banking.PEER_GET_TRANSACTION_UPDATE";
  public static final String PEER_UPDATE_PERMISSION = "com.banking.PEER_UPDATE_PERMISSION";
  public static final String ACTION_SEND_MESSAGE = "com.banking.SEND_MESSAGE";
  /**
   * Extra keys on outgoing broadcasts; MESSAGE holds a byte array, a boolean or an int, depending
   * on which path was handled.
   */
  public static final String MESSAGE_TYPE = "message_type";
  public static final String MESSAGE = "message";
  /**
   * Passed as the messageType argument of the two broadcast helpers.
   */
  public static final String BROADCAST_MESSAGE_DATA_ITEM = "broadcastDataItemMessage";
  public static final String BROADCAST_MESSAGE_TRANSACTIONS_DATA_ITEM =
      "broadcastTransactionsDataItemMessage";

  private GoogleApiClient mApiClient;

  @Override public void onCreate() {


    super.onCreate();
    Log.d(TAG, "Wear listener service Created");
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ACTION_SEND_MESSAGE);
    initGoogleClient();
  }

  private void initGoogleClient() {
    Log.d(TAG, "Initialize google client");
    mApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
        .addConnectionCallbacks(this)
        .build();
    if (mApiClient != null && !mApiClient.isConnected() && !mApiClient.isConnecting()) {
      mApiClient.connect();
    }
  }

  @Override public void onConnected(Bundle bundle) {
  }

  @Override public void onConnectionSuspended(int i) {

  }

  @Override public void onMessageReceived(MessageEvent messageEvent) {
    Log.d(TAG,
        "Path Received in Service: " + messageEvent.getPath().toString());

    Intent messageIntent = new Intent();

    // "/setPermission", "/ping" and "/sendError" are compared ignoring case, while "/sendBalance"
    // and "/sendTransaction" must match exactly; for "/setPermission" the raw payload bytes are
    // forwarded unchanged under MESSAGE.
    if (messageEvent.getPath().toString().equalsIgnoreCase("/setPermission")) {
      Log.d(TAG, "Set Permission");
      messageIntent.setAction(PEER_UPDATE_PERMISSION);
      messageIntent.putExtra(MESSAGE_TYPE, "/setPermission");
      messageIntent.putExtra(MESSAGE, messageEvent.getData());
      messageIntent.setPackage(getPackageName());
      sendBroadcast(messageIntent);
    } else if (messageEvent.getPath().toString().equalsIgnoreCase("/ping")) {

      // The ping payload is not read; it is reported as a connected peer, the same broadcast that
      // onPeerConnected sends.
      messageIntent = new Intent();
      messageIntent.setAction(PEER_CONNECT_ACTION);
      messageIntent.putExtra(MESSAGE, true);
      messageIntent.setPackage(getPackageName());
      sendBroadcast(messageIntent);
    } else if (messageEvent.getPath().equalsIgnoreCase("/sendError")) {
      byte[] data = messageEvent.getData();
      // Decodes the int written with WearPluginUtils.toByta by
      // SendWearMessageIntentService.sendErrorMessage.
      int type = WearPluginUtils.toInt(data);
      Log.d(TAG, "Message Received in Service ..data:" + data);
      messageIntent.setAction(PEER_ERROR_ACTION);
      messageIntent.putExtra(MESSAGE_TYPE, "/sendError");
      messageIntent.putExtra(MESSAGE, type);
      messageIntent.setPackage(getPackageName());
      sendBroadcast(messageIntent);
    } else if (messageEvent.getPath().equals("/sendBalance")) {
      // The phone sends balances and transactions as messages carrying a DataMap.
      sendMyBroadcastDataMap(BROADCAST_MESSAGE_DATA_ITEM, DataMap.fromByteArray(messageEvent.getData()));
    } else if (messageEvent.getPath().equals("/sendTransaction")) {
      sendMyBroadcastTransactionDataMap(BROADCAST_MESSAGE_TRANSACTIONS_DATA_ITEM, DataMap.fromByteArray(messageEvent.getData()));
    } else {
      // Any other path falls through to the default WearableListenerService handling.
      super.onMessageReceived(messageEvent);
    }
  }

  @Override public void onDataChanged(DataEventBuffer dataEvents) {
    Log.v(TAG, "  received on watch..dataEvents:" + dataEvents.toString());
    // Only TYPE_CHANGED events are handled; deletions and paths other than the two below are
    // ignored.
    for (DataEvent event : dataEvents) {
      Log.d(TAG, "DataMap received on watch..event:" + event.toString());
      if (event.getType() == DataEvent.TYPE_CHANGED) {
        // DataItem changed
        DataItem item = event.getDataItem();
        String dataItemUri = item.getUri().getPath();
        // Receivers get two PEER_GET_BALANCE_UPDATE broadcasts for each changed balance item, this
        // one and the one from sendMyBroadcastDataMap, both with the same Bundle under
        // "accountList".
        if (dataItemUri.equals("/sendBalance")) {
          DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
          DataMap dataMap = dataMapItem.getDataMap();
          Log.d(TAG, "DataMap received on watch: " + dataMap);
          Intent messageIntent = new Intent();
          messageIntent.setAction(PEER_GET_BALANCE_UPDATE);
          messageIntent.putExtra("accountList", dataMap.toBundle());
          messageIntent.setPackage(getPackageName());
          sendBroadcast(messageIntent);
          Log.d(TAG, "Balance DataMap received on watch: " + dataMap);
          sendMyBroadcastDataMap(BROADCAST_MESSAGE_DATA_ITEM, dataMap);
        } else if (dataItemUri.equals("/sendTransaction")) {
          // Same path as the "/sendTransaction" message in onMessageReceived, but the map is read
          // from a synced DataItem instead of a message payload.
          DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
          DataMap dataMap = dataMapItem.getDataMap();
          if (dataMap != null) {
            Log.d(TAG, "Transactions DataMap received on watch." + dataMap);
          }
          sendMyBroadcastTransactionDataMap(BROADCAST_MESSAGE_TRANSACTIONS_DATA_ITEM, dataMap);
        }
      }
    }
  }

  /**
   * Reports a connected peer with "message" set to true; onPeerDisconnected sends the same action
   * with false, so receivers tell the two apart only by the boolean.
   */
  @Override public void onPeerConnected(Node peer) {
    super.onPeerConnected(peer);
    Log.d(TAG, "onPeerConnected Called....");
    Log.d(TAG, "onPeerDisconnected Called....");
    Intent messageIntent = new Intent();
    messageIntent.setAction(PEER_CONNECT_ACTION);
    messageIntent.putExtra("message", true);
    messageIntent.setPackage(getPackageName());
    sendBroadcast(messageIntent);
  }

  @Override public void onPeerDisconnected(Node peer) {
    super.onPeerDisconnected(peer);
    Log.d(TAG, "onPeerDisconnected Called....");
    Intent messageIntent = new Intent();
    messageIntent.setAction(PEER_CONNECT_ACTION);
    messageIntent.putExtra("message", false);
    messageIntent.setPackage(getPackageName());
    sendBroadcast(messageIntent);
  }

  @Override public void onDestroy() {
    // Disconnects the client built in onCreate.
    super.onDestroy();
    Log.d(TAG, "Wear listener service Destroyed");

    if (mApiClient != null) {
      mApiClient.disconnect();
    }
  }

  /**
   * Wraps the DataMap as a Bundle under "accountList" and broadcasts PEER_GET_BALANCE_UPDATE to
   * this package only; the messageType argument does not change the intent.
   */
  private void sendMyBroadcastDataMap(String messageType, DataMap dataMap) {
    Log.d(TAG, "sendMyBroadcastDataMap Called....");
    Intent messageIntent = new Intent();
    messageIntent.setAction(PEER_GET_BALANCE_UPDATE);
    messageIntent.putExtra("accountList", dataMap.toBundle());
    messageIntent.setPackage(getPackageName());
    sendBroadcast(messageIntent);
  }

  /**
   * Wraps the DataMap as a Bundle under "transactionList" and broadcasts
   * PEER_GET_TRANSACTION_UPDATE to this package only; the messageType argument does not change the
   * intent.
   */
  private void sendMyBroadcastTransactionDataMap(String messageType, DataMap dataMap) {
    Log.d(TAG, "sendMyBroadcastTransactionDataMap Called....");
    Intent messageIntent = new Intent();
    messageIntent.setAction(PEER_GET_TRANSACTION_UPDATE);
    messageIntent.putExtra("transactionList", dataMap.toBundle());
    messageIntent.setPackage(getPackageName());
    sendBroadcast(messageIntent);
  }
}
