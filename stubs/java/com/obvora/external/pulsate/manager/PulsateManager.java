// Stand-in for the Pulsate marketing push SDK (com.obvora), which no registry serves: its manager.
// The vendor's servers, push delivery and the SDK's own screens do not run here. It keeps in memory
// what the app tells it (the session's alias, whether the user is authorized, push, GPS and in-app
// messages on or off, the name sent, how often the feed was asked for) and makes up no messages.
package com.obvora.external.pulsate.manager;

import com.obvora.external.pulsate.listener.GetUnreadCountRequestListener;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.external.pulsate.listener.IPulsateUserUnauthorizedListener;
import com.obvora.internal.util.AuthorizationData;

import java.util.Date;
import java.util.List;

public class PulsateManager implements IPulsateManager {

    /** The alias of the running session; null when none runs. */
    public String alias;
    public boolean authorized;
    public boolean pushDisabled;
    public boolean gpsEnabled;
    public boolean inAppEnabled = true;
    public String firstName;
    public String lastName;
    public int feedShown;
    public IPulsateUserUnauthorizedListener unauthorizedListener;

    @Override
    public void startPulsateSession(IPulsateRequestListener listener) {
        startPulsateSessionForAlias(null, listener);
    }

    @Override
    public void startPulsateSessionForAlias(String customerAlias, IPulsateRequestListener listener) {
        alias = customerAlias;
        // Calls onSucess at once, on the caller's thread, and never onError, unlike the Pulsate
        // SDK, which reports only after its servers have started the session.
        listener.onSucess();
    }

    @Override
    public void startPulsateSessionWithBeaconsDisabled(IPulsateRequestListener listener) {
        startPulsateSession(listener);
    }

    @Override
    public void setGpsManagerEnabled(boolean enabled) {
        gpsEnabled = enabled;
    }

    @Override
    public void logoutCurrentAlias(IPulsateRequestListener listener) {
        alias = null;
        listener.onSucess();
    }

    @Override
    public void enableInAppNotification(boolean enabled) {
        inAppEnabled = enabled;
    }

    @Override
    public void showLastInAppNotification() {
    }

    @Override
    public void disablePushNotication(boolean disabled) {
        pushDisabled = disabled;
    }

    @Override
    public void setUserAuthorized(boolean isAuthorized) {
        authorized = isAuthorized;
    }

    @Override
    public void setUserUnauthorizedListener(IPulsateUserUnauthorizedListener listener) {
        // The listener is kept but never called, because no message arrives here for the user to
        // act on; the Pulsate SDK calls it when such a message needs a logged-in user.
        unauthorizedListener = listener;
    }

    @Override
    public void showLastUnauthorizedMessage() {
    }

    @Override
    public void setNewThreadButtonEnabled(boolean enabled) {
    }

    @Override
    public void setAuthorizationData(AuthorizationData data) {
    }

    @Override
    public void sendLocationWithBeaconEvents(boolean sendLocation) {
    }

    @Override
    public void updateFirstName(String name) {
        firstName = name;
    }

    @Override
    public void updateLastName(String name) {
        lastName = name;
    }

    @Override
    public void updateEmail(String email) {
    }

    @Override
    public void updateGender(int gender) {
    }

    @Override
    public void updateAge(String age) {
    }

    @Override
    public void setCustomerAlias(String aliasId) {
        alias = aliasId;
    }

    @Override
    public void setPrivacy(int privacyStatus) {
    }

    @Override
    public void createAttribute(String key, String value) {
    }

    @Override
    public void createAttribute(String key, int amount) {
    }

    @Override
    public void createAttribute(String key, float amount) {
    }

    @Override
    public void createAttribute(String key, boolean flag) {
    }

    @Override
    public void createAttribute(String key, Date date) {
    }

    @Override
    public void createEvent(String key) {
    }

    @Override
    public void createEvents(List<String> keys) {
    }

    @Override
    public void incrementCounter(String key, int amount) {
    }

    @Override
    public void decrementCounter(String key, int amount) {
    }

    @Override
    public void forceAttributeSync() {
    }

    @Override
    public void showFeed() {
        feedShown++;
    }

    @Override
    public void setHighPowerGPS() {
    }

    @Override
    public void setMediumPowerGPS() {
    }

    @Override
    public void setLowPowerGPS() {
    }

    @Override
    public void setNoPowerGPS() {
    }

    /**
     * The listener is never called back, unlike the Pulsate SDK, which answers with the unread
     * count.
     */
    @Override
    public void getUnreadCount(GetUnreadCountRequestListener listener) {
    }
}
