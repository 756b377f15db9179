/*
 * Stands in for a pulsate manager by giving every method of IPulsateManager an empty body, so
 * callers can hold the interface type and switch this class in or out without changing their own
 * code. It has no fields and reads, checks or keeps no argument, so null, empty or repeated input
 * has no effect and raises no exception.
 */
package com.obvora.external.pulsate.factory;

import com.obvora.external.pulsate.listener.GetUnreadCountRequestListener;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.external.pulsate.listener.IPulsateUserUnauthorizedListener;
import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.util.AuthorizationData;

import java.util.Date;
import java.util.List;

/**
 * Implements an empty pulsate manager, for use when there is no actual pulsate
 * implementation.  This is basically for the case of being able to turn pulsate
 * on and off without having to change application code.
 */
public class EmptyPulsateManager implements IPulsateManager
{
	/**
	 * The listener passed here is never called back, so code that relies on it for a session
	 * result gets none under this class.
	 */
	public void startPulsateSession(IPulsateRequestListener oPulsateRequestListener)
	{
	}

	public void startPulsateSessionForAlias(String customerAlias, IPulsateRequestListener oPulsateRequestListener)
	{
	}

	public void startPulsateSessionWithBeaconsDisabled(IPulsateRequestListener oPulsateRequestListener)
	{
	}
	
	public void setGpsManagerEnabled(boolean isGPSManagerEnabled)
	{
	}

	public void logoutCurrentAlias(IPulsateRequestListener oPulsateRequestListener)
	{
	}

	public void enableInAppNotification(boolean isInAppNotificationEnabled)
	{
	}

	public void showLastInAppNotification()
	{
	}

	public void disablePushNotication(boolean isPushDisabled)
	{
	}

	public void setUserAuthorized(boolean isAuthorized)
	{
	}

	public void setUserUnauthorizedListener(IPulsateUserUnauthorizedListener oUserUnauthorizedListener)
	{
	}

	public void showLastUnauthorizedMessage()
	{
	}

	public void setNewThreadButtonEnabled(boolean enabled)
	{
	}

	public void setAuthorizationData(AuthorizationData data)
	{
	}

	public void sendLocationWithBeaconEvents(boolean sendLocation)
	{
	}

	public void updateFirstName(String firstName)
	{
	}

	public void updateLastName(String lastName)
	{
	}

	public void updateEmail(String email)
	{
	}

	public void updateGender(int gender)
	{
	}

	public void updateAge(String age)
	{
	}

	public void setCustomerAlias(String aliasId)
	{
	}

	public void setPrivacy(int privacyStatus)
	{
	}

	/**
	 * Each createAttribute overload discards its key and value, as do the event and counter
	 * methods below, so nothing is recorded for forceAttributeSync to act on later.
	 */
	public void createAttribute(String key, String value)
	{
	}

	public void createAttribute(String key, int amount)
	{
	}

	public void createAttribute(String key, float amount)
	{
	}

	public void createAttribute(String key, boolean flag)
	{
	}

	public void createAttribute(String key, Date date)
	{
	}

	public void createEvent(String key)
	{
	}

	public void createEvents(List<String> keys)
	{
	}

	public void incrementCounter(String key, int amount)
	{
	}

	public void decrementCounter(String key, int amount)
	{
	}

	public void forceAttributeSync()
	{
	}

	public void showFeed()
	{
	}

	/**
	 * The four GPS power setters keep no current level, so calling them in any order leaves no
	 * state behind.
	 */
	public void setHighPowerGPS()
	{
	}

	public void setMediumPowerGPS()
	{
	}

	public void setLowPowerGPS()
	{
	}

	public void setNoPowerGPS()
	{
	}

	/**
	 * Never invokes the listener, so a caller that learns the unread count only through this
	 * callback never receives one.
	 */
	public void getUnreadCount(GetUnreadCountRequestListener oGetUnreadCountRequestListener)
	{
	}
}
