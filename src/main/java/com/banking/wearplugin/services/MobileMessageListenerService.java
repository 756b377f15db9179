/*
 * Answers requests from paired Wear nodes on the phone. onMessageReceived matches each incoming
 * path and checks quick balance availability, the Wear flag and the stored isWearPermissionEnabled
 * preference. It then either replies with an integer status on /setPermission or /sendError, or
 * starts a balance or transaction request. Those requests go through the service factory with the
 * stored OAuth token and enabled id, and their callbacks push the resulting DataMap back to every
 * connected node through SendToProxy threads. The first /ping registers for config loading, and
 * onConfigLoaded then sets the shared pingReceived flag so later pings are answered directly.
 * Every outbound send blocks on the Wearable API, so each one runs on a new thread.
 */
package com.banking.wearplugin.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.banking.R;
import com.banking.analytics.Analytics;
import com.banking.analytics.AnalyticsEvent;
import com.banking.apigeeconnectionmodule.client.ApigeeClient;
import com.banking.apigeeconnectionmodule.client.ApigeeConnector;
import com.banking.apigeeconnectionmodule.client.BalanceCallback;
import com.banking.apigeeconnectionmodule.client.TransactionCallback;
import com.banking.callbacks.ConfigListener;
import com.banking.callbacks.MessageHandler;
import com.banking.apigee.ApigeeServiceFactory;
import com.banking.model.datacontainer.AccountDetailsDataContainer;
import com.banking.session.AppSession;
import com.banking.services.UnSecuredConfigService;
import com.banking.utils.AgentTypes;
import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;
import com.banking.utils.QuickBalanceManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import di.com.commonmodule.commonutils.WearPluginUtils;

/**
 * This class extends WearableListenerService and is responsible
 * for listening to the messages sent from Wear to Phone.
 * Also sends messages from Phone to Wear when required
 *
 */
public class MobileMessageListenerService extends WearableListenerService implements
		ConfigListener, MessageHandler, GoogleApiClient.ConnectionCallbacks {

	/*
	 * Callback for successful and unsuccessful getBalance response
	 */
	private BalanceCallback balanceCallback = new BalanceCallback() {

        /**
		 * Callback for on success on Balance call
		 */
        @Override
        public final void onSuccess(
                DataMap dataMap) {

            // Add the latest reg_dd code in the dataMap object
            dataMap.putString("regDD", AppPrefs.getString("reg_dd_text"));

            // Add if transfer is enabled or not in the dataMap object
            if(!QuickBalanceManager.getInstance().isTransactionsEnabled2())
                dataMap.putBoolean("transEnable", false);
            else
                dataMap.putBoolean("transEnable", true);

            // The map now holds the account data plus regDD and transEnable; SendToProxy
            // serializes it whole with toByteArray, so the watch reads these two keys from the
            // same payload.
            Analytics.track(AnalyticsEvent.TRACK_ANDROID_WEAR_ACCOUNT_GET_BALANCE_SUCCESSFUL);

            new Thread(new SendToProxy(dataMap, "/sendBalance")).start();
            AppUtils.vibrateOnError();
        }
 
        /**
		 * Callback for on failure on Balance call
		 */
        @Override
        public final void onError(
                final ApigeeConnector.ErrorType errorType) {
            new StringBuilder("GetBalanceRequestCallback errorMessage..type:").append(errorType);
            Analytics.track(AnalyticsEvent.TRACK_ANDROID_WEAR_ACCOUNT_GET_BALANCE_FAILED);
            // The watch receives the ordinal of the error type as a plain int, so reordering the
            // ErrorType constants changes the codes the Wear side sees.
            sendMessage("/sendError", errorType.ordinal());
        }
    };
	
	/*
	 * Callback for successful and unsuccessful getTransactions response
	 */
	private TransactionCallback transactionCallback = new TransactionCallback() {
		/**
		 * Callback for on success on Transaction call
		 */
        @Override
        public final void onTransactionReceived(final DataMap dataMap) {
        	Analytics.track(AnalyticsEvent.TRACK_ANDROID_WEAR_ACCOUNT_GET_TRANSACTION_SUCCESSFUL);
            // Transaction data is forwarded unchanged on /sendTransaction; unlike the balance
            // path, no extra keys are added.
            new Thread(new SendToProxy(dataMap, "/sendTransaction")).start();
            AppUtils.vibrateOnError();
        }

        /**
		 * Callback for on failure on Transaction call
		 */
        @Override
        public final void onTransactionError(
				final ApigeeConnector.ErrorType errorType) {
        	Analytics.track(AnalyticsEvent.TRACK_ANDROID_WEAR_ACCOUNT_GET_TRANSACTION_FAILED);
        	new StringBuilder("GetTransactionMapCallback errorMessage..type:").append(errorType);
            sendMessage("/sendError", errorType.ordinal());
        }
    };

	/**
	 * Session singleton used only to register this service as the config agent callback on the
	 * first ping.
	 */
	private AppSession appSettings = AppSession.getInstance();
	
	/**
	 * Passed as the application name to every balance and transaction request.
	 */
	private static String appName = "AndroidWearApp";

	GoogleApiClient apiClient;
	/**
	 * Stays false until onConfigLoaded runs; it is read and written only through the synchronized
	 * accessors, so the check in onMessageReceived and the set in onConfigLoaded see one
	 * consistent value.
	 */
	private boolean pingReceived = false;
	private synchronized boolean isPingReceived() {
		return pingReceived;
	}
	
	/**
	 * Setter method for pingReceived variable
	 */
	private synchronized void markPingReceived() {
		pingReceived = true;
	}
	
	/* 
	 * Initialize the application data
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		AppUtils.setContext(getApplicationContext());
		AppPrefs.init();
		// The client is built with the Wearable API and connected asynchronously; later sends do
		// not wait for onConnected and instead block on getConnectedNodes(...).await().
		apiClient =  new GoogleApiClient.Builder( this )
		.addApi( Wearable.API )
		.addConnectionCallbacks( this )
		.build();
		
		// Connect is requested only when the client is neither connected nor already connecting.
		if(apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()){
			apiClient.connect();
		}
	}
	

	/*
	 * Sends the quick balance permission status to the Wear device:
	 * 10 when quick balance is unavailable or disabled for Wear,
	 * 11 when the Wear permission is granted, 9 otherwise.
	 */
	private void sendPermissionStatus(){
		
		// This check comes first, so code 10 wins over any stored permission value.
		if (!QuickBalanceManager.getInstance().isQuickBalanceAvailable() ||
			!QuickBalanceManager.getInstance().isWearEnabled()){
				sendMessage("/setPermission", 10);
				return;
		}
		
		// A missing preference is treated like a stored false, and both send 9.
		if(AppPrefs.contains("isWearPermissionEnabled")){
			
			if(AppPrefs.getBoolean("isWearPermissionEnabled")) {
				sendMessage("/setPermission", 11);
			} else {			
				sendMessage("/setPermission", 9);
	        }
			
		} else {
			
        	sendMessage("/setPermission", 9);
        	
        }
		
	}
	
	/**
	 * Handles the messages sent from the Android Wear app
	 */
	@Override
	public final void onMessageReceived(MessageEvent messageEvent) {
		final String messageBody=new String(messageEvent.getData());
		new StringBuilder("Path Received in MobileMessageListenerService ").append(messageEvent.getPath().toString());

		/*
		 * Check if its the initial handshake message sent by the Wearable
		 */
		if(messageEvent.getPath().toString().equalsIgnoreCase("/ping")){
			// Before config has loaded, the ping registers for the config result and starts
			// UnSecuredConfigService, and the reply comes later from onConfigLoaded. After that,
			// each ping is answered at once with the permission status.
			if (!isPingReceived()) {
				appSettings.registerCallback(AgentTypes.CONFIG_AGENT,this);
				Intent i = new Intent(this,UnSecuredConfigService.class);
	            startService(i);
			} else {
				sendPermissionStatus();
			}
		} else if(messageEvent.getPath().toString().equalsIgnoreCase("/setPermission")){
			
				// The watch is granting permission here, but the grant is refused with 10 when
				// quick balance or Wear support is off.
				if (!QuickBalanceManager.getInstance().isQuickBalanceAvailable() ||
						!QuickBalanceManager.getInstance().isWearEnabled()){
							sendMessage("/setPermission", 10);
					return;
				}
				
				// The grant is stored before anything else and announced to the rest of the app
				// through the com.banking.peer_enable broadcast.
				AppPrefs.putBoolean("isWearPermissionEnabled", true);
				Intent intent = new Intent();
				intent.setAction("com.banking.peer_enable");
				sendBroadcast(intent);
				
				// A stored, non-empty token allows the balance request straight away. For example,
				// a stored empty string has length 0 and falls through to the account details
				// check.
				if ((AppPrefs.contains("qb_oauth_token") && AppPrefs.getString("qb_oauth_token") != null && AppPrefs.getString("qb_oauth_token").length()>0)) {
					requestBalance();
					return;
				} else if (AppSession.getInstance().getDataContainer(AccountDetailsDataContainer.class.getName()) != null) {
					// Fetch the OAuth token first and request the balance once it is available
					QuickBalanceManager.getInstance().errorListener = new QuickBalanceManager.ResultListener() {
						
						// Result 0 requests the balance with the newly fetched token, and 1 sends
						// error 1 to the watch. Any other code only saves the registration state
						// again and sends nothing.
						@Override
						public final void onResult(int resultCode) {
							QuickBalanceManager.getInstance().saveRegDDState();
							AppPrefs.putBoolean("isWearPermissionEnabled", true);
							
							if(resultCode==0){
								AppUtils.vibrateOnError();
								requestBalance();
							}		
							
							if(resultCode == 1){
								AppUtils.vibrateOnError();
								QuickBalanceManager.getInstance().saveRegDDState();
								sendMessage("/sendError", 1);
							}
	
						}
					};
					// The enabled user is saved before the token fetch starts, and the listener
					// above is assigned before either call, so it is already in place when the
					// fetch reports its result.
					QuickBalanceManager.getInstance().saveEnabledUser();
					QuickBalanceManager.getInstance().fetchOAuthToken();
					QuickBalanceManager.getInstance().saveRegDDState();
				} else {
					// There is no token and no account details are loaded, so the watch gets error
					// 3.
					sendMessage("/sendError", 3);
				}												

			} else if(messageEvent.getPath().equalsIgnoreCase("/getBalance")){
				if (!QuickBalanceManager.getInstance().isQuickBalanceAvailable() ||
						!QuickBalanceManager.getInstance().isWearEnabled()){
							sendMessage("/setPermission", 10);
					return;
				}
				// A balance is only fetched when permission is stored as true; a missing or false
				// value answers 9.
				if(AppPrefs.contains("isWearPermissionEnabled")&&
						AppPrefs.getBoolean("isWearPermissionEnabled")){
					requestBalance();
					return;
				} else {
					sendMessage("/setPermission", 9);
					return;
				}												

			} else if(messageEvent.getPath().equalsIgnoreCase("/getTransaction")){
				// Transactions additionally require isTransactionsEnabled2, matching the
				// transEnable flag sent with the balance.
				if (!QuickBalanceManager.getInstance().isQuickBalanceAvailable() ||
						!QuickBalanceManager.getInstance().isTransactionsEnabled2() || 
						!QuickBalanceManager.getInstance().isWearEnabled()){
					sendMessage("/setPermission", 10);
					return;
				}
				
				String acctId = null;
				
				// The payload is the account id as bytes, decoded with the default charset. A null
				// or empty payload returns without any reply to the watch.
				if (messageEvent.getData() != null) {
					acctId = new String(messageEvent.getData());
				}
				
				if ((acctId == null) || !(acctId.length() > 0)) {					
					return;
				}
				
				if(AppPrefs.contains("isWearPermissionEnabled")&&
						AppPrefs.getBoolean("isWearPermissionEnabled")){
										
					Analytics.track(AnalyticsEvent.TRACK_ANDROID_WEAR_ACCOUNT_GET_TRANSACTION);
					if (acctId.length() > 0) {
						// Each request gets a new client built from the local IP address and two
						// freshly generated UUIDs.
						ApigeeClient settings=new ApigeeClient(AppUtils.getLocalIpAddress(),AppUtils.generateUuid(),AppUtils.generateUuid());
						// The URL is the base URL followed by the transaction details path, filled
						// in with fiid, the enabled id and the account id from the watch.
						String baseUrl=AppUtils.resolveStringId(R.string.apigee_base_url)+
								AppUtils.getString2(R.string.oauth2_base_get_transaction_details_url, 
										AppUtils.resolveStringId(R.string.fiid),AppPrefs.getString("qb_enabled_id"),acctId);
						ApigeeConnector.ResultCode ret = null;
						try {
							ret = ApigeeServiceFactory.create(QuickBalanceManager.getInstance().getMode(), AppUtils.getContext())
									.sendRequest(MobileMessageListenerService.this,settings,appName,
									AppPrefs.getString("qb_oauth_token"),
									baseUrl,AppUtils.resolveStringId(R.string.fiid),
									AppPrefs.getString("qb_enabled_id"),AppUtils.buildUserAgent(AgentTypes.AgentType.WEAR),
									transactionCallback);
						} catch (Exception e) {}

				        // Only an explicit FAILURE result sends error 1. If sendRequest throws,
				        // ret stays null and nothing is sent.
				        if (ret == ApigeeConnector.ResultCode.FAILURE) {  
				        	sendMessage("/sendError", 1);
				        }
						return;
					}
				} else {
					sendMessage("/setPermission", 9);
				}												
    		} else {
    			// Any unrecognised path is answered with code 6 on /setPermission.
    			sendMessage("/setPermission", 6);
    		}		
	}

	/**
	 * The int is encoded with WearPluginUtils.toByta and sent to every node connected at that
	 * moment; with no nodes, nothing is sent. Each call starts its own thread, so the order of
	 * separate calls is not guaranteed.
	 */
	public final void  sendMessage(
			final String sendPath,
			final int value) {
		if (apiClient != null){
			new Thread( new Runnable() {
				@Override 
				public void run() {
					// Broadcast the message to all the nodes launched
					NodeApi.GetConnectedNodesResult nodes	= Wearable.NodeApi.getConnectedNodes( apiClient ).await();
					new StringBuilder("Number of Nodes/Watches connected: ").append(nodes.getNodes().size());
					for(Node node : nodes.getNodes()) {
						new StringBuilder("Sending data: ").append(value);
						Wearable.MessageApi.sendMessage( apiClient, node.getId(), sendPath, WearPluginUtils.toByta(value)).await();
					}
				}
			}).start();
		}
	}

	@Override
	public final void onConfigLoaded( final Message msg) { 
		// The flag is set before the status is sent, so any later ping skips the config load and
		// replies directly.
		markPingReceived();
		sendPermissionStatus();
	}
	
	/**
	 * Sends the given data map to all connected nodes on the given path.
     */
	class SendToProxy implements Runnable {
		
		/**
		 * The map and path are held until run() executes on the thread started by the balance or
		 * transaction callback.
		 */
		private DataMap dataMap;
		private String path;

		public SendToProxy(
				final DataMap dataMap, 
				final String path
				) {
			this.dataMap = dataMap;
			this.path = path;
		}
		@Override
		public void run() {
			if (apiClient!=null) {
				NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
				for (Node node: nodes.getNodes()) {
					// The per-node sends are not awaited, so run() returns without waiting for
					// delivery.
					Wearable.MessageApi.sendMessage(apiClient, node.getId(), path,dataMap.toByteArray());
				}
			}
		}
	}

    /**
     * Requests the balance for the given user
     */
	private void requestBalance(){
		Analytics.track(AnalyticsEvent.TRACK_ANDROID_WEAR_ACCOUNT_GET_BALANCE);
		ApigeeClient settings=new ApigeeClient(AppUtils.getLocalIpAddress(),AppUtils.generateUuid(),AppUtils.generateUuid());
		// The URL is the base URL followed by the accounts path, filled in with fiid and the
		// stored enabled id.
		String baseUrl= AppUtils.resolveStringId(R.string.apigee_base_url)+
				AppUtils.getString2(R.string.get_accounts_url,AppUtils.resolveStringId(R.string.fiid),AppPrefs.getString("qb_enabled_id"));
		ApigeeConnector.ResultCode ret = null;

		try {
			 ret = ApigeeServiceFactory.create(QuickBalanceManager.getInstance().getMode(), AppUtils.getContext())
					.sendRequest(MobileMessageListenerService.this,settings,appName,
					AppPrefs.getString("qb_oauth_token"),
					baseUrl,AppUtils.resolveStringId(R.string.fiid),
					AppPrefs.getString("qb_enabled_id"),AppUtils.buildUserAgent(AgentTypes.AgentType.WEAR),
					balanceCallback);

		new StringBuilder("OAUTH2_TOKEN..").append(AppPrefs.getString("qb_oauth_token"));
        new StringBuilder("getBalance..settings:").append(settings.ipAddress);
        new StringBuilder("getBalance..ret:").append(ret);
        
        // Only an explicit FAILURE result sends error 1 to the watch; success replies arrive
        // through balanceCallback.
        if (ret == ApigeeConnector.ResultCode.FAILURE) {  
            sendMessage("/sendError", 1);
        }
		} catch (Exception e) { }
	}

	/**
	 * No action on failure, so pingReceived stays false and the next ping starts the config
	 * service again.
	 */
	@Override
	public final void onConfigFailed(Message msg) { }

	/*
	 * Invoked when a Wear node connects. Asks the Wear app for the permission
	 * as long as no permission state has been stored yet.
	 */
	@Override
	public final void onPeerConnected(
			final Node connectedNode) {
		super.onPeerConnected(connectedNode);
		// The watch is asked for permission only while no permission state is stored. The empty
		// /getPermission message goes to every connected node, not only the one that just
		// connected.
		if (!AppPrefs.contains("isWearPermissionEnabled")) {
			if(apiClient != null){
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
						for (Node node : nodes.getNodes()) {
							Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/getPermission", "".getBytes()).await();
						}
					}
				}).start();
		    }
		}
	}

	/**
	 * Connection state is not tracked here; every send relies on await() instead.
	 */
	@Override
	public final void onConnected(final Bundle connectionHint) { }

	@Override
	public final void onConnectionSuspended(final int cause) { }
}
