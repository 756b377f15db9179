package com.banking.pushcampaign.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.banking.activities.LoginActivity;
import com.banking.controller.IFSActivityController;
import com.banking.navigation.NavigationManager;
import com.banking.pushcampaign.marketing.DeepLinkRouter;
import com.banking.pushcampaign.marketing.TimestampedLink;
import com.banking.session.AppSession;
import com.banking.utils.AppPrefs;
import com.google.gson.Gson;

/**
 * This activity only routes. It finishes in onCreate whether the user is logged in or not.
 */
public class DeepLinkActivity extends IFSActivityController
{
	@Override
	protected final NavigationManager.LinkDestination getNavigationSection()
	{
		// Null places this activity in no navigation section.
		return null;
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	AppSession sess = AppSession.getInstance();
    	if (!sess.isLoggedIn)
    	{
    		/*
    		 * We've been hit with a deep link without being fully logged in:
    		 * send them to the login screen and store their deep link.
    		 */
    		Uri data = getIntent().getData();
    		// The intent is expected to carry data, since toString() is called on it. The link is
    		// saved as JSON together with the time it arrived.
    		TimestampedLink timestamped = new TimestampedLink(data.toString(), System.currentTimeMillis());
    		
    		AppPrefs.putString("LAST_UNAUTHORISED_DEEP_LINK", new Gson().toJson(timestamped));
    		
    		Intent loginIntent = new Intent(this, LoginActivity.class);
    		startActivity(loginIntent);
    	}
    	else
    	{
    		DeepLinkRouter router = new DeepLinkRouter();
        	// Routing runs before finish(), with this activity as the controller.
        	router.routeDeepLink(this, getIntent().getData());
    	}
    	
		/*
		 * Regardless of destination, this activity in the stack is just a router only.
		 */
		finish();
    }
}
