/*
 * Declares the operations a pulsate manager must offer: starting and ending a session, toggling
 * notifications and GPS, updating user profile fields, recording attributes, events and counters,
 * and reading the unread count. Every method returns void, so any outcome reaches the caller only
 * through the listener arguments some of them take.
 */
package com.obvora.external.pulsate.manager;

import com.obvora.external.pulsate.listener.GetUnreadCountRequestListener;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.external.pulsate.listener.IPulsateUserUnauthorizedListener;
import com.obvora.internal.util.AuthorizationData;

import java.util.Date;
import java.util.List;

public interface IPulsateManager
{
	/**
	 * Implementations report the session outcome, if at all, through the listener;
	 * EmptyPulsateManager accepts it and never calls it.
	 */
	public void startPulsateSession(IPulsateRequestListener oPulsateRequestListener);
	public void startPulsateSessionForAlias(String customerAlias, IPulsateRequestListener oPulsateRequestListener);
	public void startPulsateSessionWithBeaconsDisabled(IPulsateRequestListener oPulsateRequestListener);
	public void setGpsManagerEnabled(boolean isGPSManagerEnabled);
	
	public void logoutCurrentAlias(IPulsateRequestListener oPulsateRequestListener);

	public void enableInAppNotification(boolean isInAppNotificationEnabled);
	public void showLastInAppNotification();
	public void disablePushNotication(boolean isPushDisabled);
	public void setUserAuthorized(boolean isAuthorized);
	
	public void setUserUnauthorizedListener(IPulsateUserUnauthorizedListener oUserUnauthorizedListener);
	public void showLastUnauthorizedMessage();
	public void setNewThreadButtonEnabled(boolean enabled);
	
	public void setAuthorizationData(AuthorizationData data);
	
	public void sendLocationWithBeaconEvents(boolean sendLocation);
	
	public void updateFirstName(String firstName);
	public void updateLastName(String lastName);
	public void updateEmail(String email);
	public void updateGender(int gender);
	public void updateAge(String age);
	public void setCustomerAlias(String aliasId);
	public void setPrivacy(int privacyStatus);
	/**
	 * The overloads are chosen at compile time by the static type of the value:
	 * createAttribute("k", 5) picks the int form and 5f the float form, while a bare null literal
	 * matches both the String and Date forms and does not compile.
	 */
	public void createAttribute(String key, String value);
	public void createAttribute(String key, int amount);
	public void createAttribute(String key, float amount);
	public void createAttribute(String key, boolean flag);
	public void createAttribute(String key, Date date);
	public void createEvent(String key);
	public void createEvents(List<String> keys);
	public void incrementCounter(String key, int amount);
	public void decrementCounter(String key, int amount);
	public void forceAttributeSync();
	public void showFeed();
	
	public void setHighPowerGPS();
	public void setMediumPowerGPS();
	public void setLowPowerGPS();
	public void setNoPowerGPS();
	
	/**
	 * The count can arrive only through the listener, since the method itself returns nothing.
	 */
	public void getUnreadCount(GetUnreadCountRequestListener oGetUnreadCountRequestListener);
}
