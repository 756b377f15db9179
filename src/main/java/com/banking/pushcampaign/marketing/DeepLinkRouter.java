package com.banking.pushcampaign.marketing;

import android.net.Uri;
import android.support.v4.util.SimpleArrayMap;

import com.banking.controller.IFSActivityController;
import com.banking.navigation.NavigationItem;
import com.banking.navigation.NavigationManager;
import com.banking.utils.AppUtils;
import com.banking.utils.SsoNavigationUtil;

/**
 * A helper class to centralize logic for handling fragment navigation based on deep links.
 */
public final class DeepLinkRouter
{
	/**
	 * Simple map of universal link host portion to navigation section in mobile UI.
	 */
	private static final SimpleArrayMap<String, NavigationManager.LinkDestination> sectionsByHost = new SimpleArrayMap<String, NavigationManager.LinkDestination>()
	{{
		// Keys are matched with equals against Uri.getHost() as given, so a host must be spelled
		// exactly as listed here. A host not listed here, other than "sso", is ignored.
		put("accounts", NavigationManager.LinkDestination.ACCOUNTS);
		put("transfers", NavigationManager.LinkDestination.TRANSFERS);
		put("billpay", NavigationManager.LinkDestination.BILL_PAY);
		put("rdc", NavigationManager.LinkDestination.RDC);
		put("p2p", NavigationManager.LinkDestination.P2P);
		put("rewards", NavigationManager.LinkDestination.REWARDS);
		put("settings", NavigationManager.LinkDestination.SETTINGS);
		put("messages", NavigationManager.LinkDestination.MESSAGES);
	}};
	
	/**
	 * App drawer navigation hooks
	 */
	private NavigationManager navigator;
	
	public DeepLinkRouter()
	{
		this.navigator = NavigationManager.getInstance();
	}
	
	/**
	 * Routes a universal link to an appropriate screen in the application.
	 */
	public void routeDeepLink(IFSActivityController controller, Uri uri)
	{
		if ("sso".equals(uri.getHost()))
		{
			String link = uri.getPath();
			// This drops the leading "/" of the path, then lowercases and trims it. For example,
			// the path "/BillPay " becomes "billpay". A null path is passed on as null.
			link = (link != null) ? (link.startsWith("/") ? link.substring(1) : link).toLowerCase().trim() : null;
			SsoNavigationUtil.openNavigationLink(link, AppUtils.getContext());
		}
		else if (sectionsByHost.get(uri.getHost()) != null)
		{
			NavigationManager nav = navigator;
			NavigationManager.LinkDestination section = sectionsByHost.get(uri.getHost());
			// The section's trackingName, lowercased, is the key into linksById. For example, the
			// value for "rewards" comes from REWARDS.trackingName.
			// createItem gives null for a feature that is off, which is then not opened.
			NavigationItem item = NavigationManager.createItem(null, nav.linksById.get(section.trackingName.toLowerCase()));
			if (item != null)
			{
				navigator.navigate(controller, item);
			}
		}
	}
}
