package com.banking.wearplugin.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.banking.utils.AppPrefs;
import com.banking.utils.QuickBalanceManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import di.com.commonmodule.commonutils.WearPluginUtils;

/**
 * <p>This class is used to send the messages from the phone to the paired
 * Wear devices. This class is responsible
 * to make sure the message is sent to the Paired Wear Devices</p>
 * 
 *
 */
public class SendWearMessageIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	GoogleApiClient apiClient;
	
    public SendWearMessageIntentService() {
        super("SendWearMessageIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        apiClient =  new GoogleApiClient.Builder( this )
        .addApi( Wearable.API )
        .addConnectionCallbacks( this )
        .build();
        apiClient.connect();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
			return;
		}

        final int msgType = intent.getIntExtra("message_type", 1001);
        
        /*
         * Type 1001 is a regular message sent on the given path,
         * any other type carries an error code for the Wear device
         */
        if(msgType == 1001){
        	
        	// Send the message received from the phone
	        final String path = intent.getStringExtra("message_path");
	        if(path != null && path.equalsIgnoreCase("/setPermission")){	
	        	if(!QuickBalanceManager.getInstance().isWearEnabled()){
	        		sendMessage("/setPermission", 10);
	        	} else if(AppPrefs.contains("isWearPermissionEnabled")&&
	        			AppPrefs.getBoolean("isWearPermissionEnabled")) {
	        		sendMessage("/setPermission", 11);
		        } else {
		        	sendMessage("/setPermission", 9);
		        }
	        } else {
	        	if (apiClient != null){
	        		// Broadcast the message to all the nodes launched
	        		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( apiClient ).await();
	        		new StringBuilder("Number of Nodes/Watches connected: ").append(nodes.getNodes().size());
	        		for(Node node : nodes.getNodes()) {
	        			Wearable.MessageApi.sendMessage( apiClient, node.getId(), path, new byte[0] ).await();
	        		}
		        }
	        }
        } else {
        	/*
        	 * Send the error to be send to the Wear Device
        	 */
        	final int errorType = intent.getIntExtra("error_type", 6);
        	// Broadcast the message to all the nodes launched
        	NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( apiClient ).await();
        	new StringBuilder("Number of Nodes/Watches connected: ").append(nodes.getNodes().size());
        	for(Node node : nodes.getNodes()) {
        		Wearable.MessageApi.sendMessage( apiClient, node.getId(), "/sendError", WearPluginUtils.toByta(errorType)).await();
        	}
        }
    }

	@Override
	public final void onConnected(Bundle connectionHint) {

	}
	@Override
	public final void onConnectionSuspended(int cause) {

	}
    /*
     * When stopService is invoked in the controller we need to disconnect the api clients
     * of the Wear
     */
    @Override
    public boolean stopService(Intent name) {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
            if (apiClient != null) {
            	apiClient.unregisterConnectionCallbacks(this);
            }
        }
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            apiClient.unregisterConnectionCallbacks(this);
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {

    }

	private void sendMessage(
			final String sendPath,
			final int value) {
		if (apiClient != null){
			// onHandleIntent runs on the service's worker thread, so the blocking sends finish
			// here, before onDestroy disconnects the client.
			NodeApi.GetConnectedNodesResult nodes	= Wearable.NodeApi.getConnectedNodes( apiClient ).await();
			new StringBuilder("Number of Nodes/Watches connected: ").append(nodes.getNodes().size());
			for(Node node : nodes.getNodes()) {
				new StringBuilder("Sending data: ").append(value);
				Wearable.MessageApi.sendMessage( apiClient, node.getId(), sendPath, WearPluginUtils.toByta(value)).await();
			}
		}
	}
}
