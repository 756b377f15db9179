/*
 * Looks up location details either for a search passed in the intent bundle or for the device
 * position found by LocationFinder, then reports the outcome. With a "bundle" extra,
 * onStartCommand builds a LocationDetailInfoObj from the search text or the search-this-area
 * coordinates; without it, LocationFinder is started and its callbacks on this class either pass
 * coordinates to updateLocation or report an error. requestLocationDetails sends the bean through
 * NetworkService with this service as callback, and onMessage turns the result into saved location
 * data or an error. Outcomes go to AppSession's locationCallbacks when set, otherwise into a
 * LocationStatusDataContainer stored in the session.
 */
package com.banking.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.banking.R;
import com.banking.callbacks.LocationCallback;
import com.banking.callbacks.LocationCallbacks;
import com.banking.callbacks.MessageHandler;
import com.banking.session.AppSession;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.LocationDataContainer;
import com.banking.model.datacontainer.LocationStatusDataContainer;
import com.banking.model.request.beans.BaseInfoObj;
import com.banking.model.request.beans.LocationDetailInfoObj;
import com.banking.utils.AppUtils;
import com.banking.utils.LocationFinder;
import com.banking.utils.LocationResultHelper;
import com.banking.utils.SessionTimer;

public class LocationService
extends Service
implements LocationCallback,
MessageHandler {
    /**
     * Set by onUseLastKnown; the next start without a bundle then calls locationFinder.start()
     * instead of asking the provider for updates.
     */
    private boolean useLastKnown;
    private LocationFinder locationFinder;
    /**
     * Last coordinates passed to updateLocation, 0.0 until then; saveStatus stores them and
     * notifyLocationChanged sends them.
     */
    private double latitude;
    private double longitude;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("bundle")) {
            Bundle bundle = intent.getBundleExtra("bundle");
            LocationDetailInfoObj locationDetailInfoObj = new LocationDetailInfoObj();
            locationDetailInfoObj.setFiid(AppUtils.resolveStringId(R.string.fiid));
            String search = bundle.getString("search");
            if (search != null) {
                locationDetailInfoObj.setAddressLine(search);
            }
            String searchLatitude = bundle.getString("SEARCH_THIS_AREA_LATITUDE");
            String searchLongitude = bundle.getString("SEARCH_THIS_AREA_LONGITUDE");
            // Both coordinates are needed; one alone is ignored, while a search address and
            // coordinates may both be set.
            if (searchLatitude != null && searchLongitude != null) {
                locationDetailInfoObj.setLatitude(searchLatitude);
                locationDetailInfoObj.setLongitude(searchLongitude);
            }
            this.requestLocationDetails(locationDetailInfoObj);
        } else {
            if (this.locationFinder == null) {
                // The finder is created once and reused by later starts, with this service
                // receiving its callbacks.
                this.locationFinder = new LocationFinder(this);
                this.locationFinder.callback = this;
            }
            // On a first start useLastKnown is false, so updates are requested only when the
            // finder has a locationProvider; otherwise nothing is started.
            if (this.useLastKnown) {
                this.locationFinder.start();
            } else {
                LocationFinder locationFinder = this.locationFinder;
                if (locationFinder.locationProvider != null) {
                    locationFinder.locationProvider.requestUpdates();
                }
            }
        }
        // 0 is START_STICKY_COMPATIBILITY.
        return 0;
    }

    @Override
    public void onDestroy() {
        // The finder is stopped, its updates removed and its callback detached so no later
        // callback reaches this destroyed service.
        if (this.locationFinder != null) {
            LocationFinder locationFinder = this.locationFinder;
            locationFinder.stop();
            if (locationFinder.locationProvider != null) {
                locationFinder.locationProvider.removeUpdates();
            }
            this.locationFinder.callback = null;
            this.locationFinder = null;
        }
    }

    @Override
    public final void onMessage(Message message) {
        // On 2002 the session's location container is saved; a listener is then told there are no
        // results, and without one status 1003 is stored.
        switch (message.arg1) {
            case 2002: {
                LocationDataContainer locationDataContainer = (LocationDataContainer)AppSession.getInstance().getDataContainer(LocationDataContainer.class.getName());
                LocationResultHelper.saveLocation(locationDataContainer);
                LocationCallbacks locationCallbacks = AppSession.getInstance().locationCallbacks;
                if (locationCallbacks != null) {
                    locationCallbacks.showNoResults();
                } else {
                    this.saveStatus(1003, null);
                }
                this.stopSelf();
                return;
            }
        }
        // Codes without a case return without reporting or stopping; 2004 and 2016 give the
        // network error, 2007 the network alert, and 2008 falls through to the error lookup.
        switch (message.arg1) {
            default: {
                return;
            }
            case 2004: 
            case 2016: {
                this.reportError(AppUtils.resolveStringId(R.string.Network_Error), null);
                return;
            }
            case 2007: {
                this.reportError(AppUtils.resolveStringId(R.string.AlertMessage_NetworkError), null);
                return;
            }
            case 2008:
        }
        // For 2008, arg2 holds the key of the error container.
        ErrorDataContainer errorDataContainer = AppSession.getInstance().getError(message.arg2);
        if (errorDataContainer != null && errorDataContainer.getErrorCode() != null) {
            // USER_ERROR messages are shown as they are; only the app and OS update codes are
            // passed on with them.
            if (errorDataContainer.getErrorType().equalsIgnoreCase("USER_ERROR")) {
                // App or OS update errors pass their code on to the listener
                if (errorDataContainer.getErrorCode().equals(this.getResources().getString(R.string.app_update_error_code)) || errorDataContainer.getErrorCode().equals(this.getResources().getString(R.string.os_update_error_code))) {
                    this.reportError(AppSession.getInstance().getError(message.arg2).getErrorMessage(), errorDataContainer.getErrorCode());
                    return;
                }
                this.reportError(AppSession.getInstance().getError(message.arg2).getErrorMessage(), null);
                return;
            }
            // Other error types show their own message only when AppUtils counts the code as a
            // system error.
            if (AppUtils.isSystemErrorMessage(errorDataContainer.getErrorCode())) {
                this.reportError(errorDataContainer.getErrorMessage(), null);
                return;
            }
        }
        // No container, no code, or an error that is neither a user nor a system error all end
        // with the generic backend message.
        this.reportError(AppUtils.resolveStringId(R.string.AlertMessage_BackendServerError), null);
    }

    @Override
    public final void onLocationChanged(double lat, double lon) {
        new StringBuilder("Location changed lat=").append(String.valueOf(lat)).append(" lon=").append(String.valueOf(lon));
        AppUtils.vibrateOnError();
        this.updateLocation(lat, lon);
    }

    @Override
    public final void onLocationUnavailable() {
        AppUtils.vibrateOnError();
        this.reportError(AppUtils.resolveStringId(R.string.AlertMessage_Locator_LocationNotAvailable), null);
    }

    @Override
    public final void onLastKnownLocation() {
        AppUtils.vibrateOnError();
        // A null last location is reported like an unavailable location.
        Location location = this.locationFinder.getLastLocation();
        if (location != null) {
            this.updateLocation(location.getLatitude(), location.getLongitude());
        } else {
            this.reportError(AppUtils.resolveStringId(R.string.AlertMessage_Locator_LocationNotAvailable), null);
        }
    }

    @Override
    public final void onLocationTimeout() {
        AppUtils.vibrateOnError();
        this.reportError(AppUtils.resolveStringId(R.string.AlertMessage_Locator_LocationNotAvailable), null);
    }

    @Override
    public final void onUseLastKnown() {
        AppUtils.vibrateOnError();
        // Only sets the flag; nothing starts now, it changes the next onStartCommand.
        this.useLastKnown = true;
    }

    @Override
    public final void onPendingIntent(PendingIntent pendingIntent) {
        AppSession appSession = AppSession.getInstance();
        LocationCallbacks locationCallbacks = appSession.locationCallbacks;
        if (locationCallbacks != null) {
            // Known coordinates go to the listener before it receives the pending intent; without
            // a listener status 1002 is stored with the unavailable message.
            this.notifyLocationChanged();
            locationCallbacks.startLocationResolution(pendingIntent);
        } else {
            this.saveStatus(1002, AppUtils.resolveStringId(R.string.AlertMessage_Locator_LocationNotAvailable));
        }
        this.stopSelf();
    }

    @Override
    public final void onLocationError() {
        this.reportError(AppUtils.resolveStringId(R.string.AlertMessage_Locator_LocationNotAvailable), null);
    }

    /**
     * The fields are updated before sending so later saveStatus and notifyLocationChanged calls
     * use these coordinates.
     */
    private void updateLocation(double lat, double lon) {
        LocationDetailInfoObj locationDetailInfoObj = new LocationDetailInfoObj();
        locationDetailInfoObj.setLatitude(String.valueOf(lat));
        locationDetailInfoObj.setLongitude(String.valueOf(lon));
        locationDetailInfoObj.setFiid(AppUtils.resolveStringId(R.string.fiid));
        this.latitude = lat;
        this.longitude = lon;
        this.requestLocationDetails(locationDetailInfoObj);
    }

    private void requestLocationDetails(BaseInfoObj baseInfoObj) {
        int requestType = baseInfoObj.getRequestType();
        AppSession appSession = AppSession.getInstance();
        // The bean's type is also written to the shared session field requestType.
        appSession.requestType = requestType;
        appSession.storeRequest(baseInfoObj, baseInfoObj.getRequestId());
        appSession.registerCallback(baseInfoObj.getRequestId(), this);
        SessionTimer sessionTimer = SessionTimer.getInstance();
        // Stop then start restarts the session timer on every request.
        sessionTimer.stop();
        sessionTimer.start();
        Intent intent = new Intent(this.getApplicationContext(), NetworkService.class);
        intent.putExtra("requestId", baseInfoObj.getRequestId());
        this.startService(intent);
    }

    /**
     * A listener gets the message and code, which is non-null only for update errors; without one
     * status 1002 is stored. Both paths stop the service.
     */
    private void reportError(String errorMessage, String errorCode) {
        AppSession appSession = AppSession.getInstance();
        LocationCallbacks locationCallbacks = appSession.locationCallbacks;
        if (locationCallbacks != null) {
            this.notifyLocationChanged();
            locationCallbacks.onError(errorMessage, errorCode);
        } else {
            this.saveStatus(1002, errorMessage);
        }
        this.stopSelf();
    }

    /**
     * Status 1002 means an error and 1003 a finished lookup with no listener; the coordinates are
     * 0.0 if none were found.
     */
    private void saveStatus(int status, String errorMessage) {
        LocationStatusDataContainer locationStatusDataContainer = new LocationStatusDataContainer();
        locationStatusDataContainer.setLocationErrorMessage(errorMessage);
        locationStatusDataContainer.setLocationRetrivalStatus(status);
        locationStatusDataContainer.setLatitude(this.latitude);
        locationStatusDataContainer.setLongitude(this.longitude);
        AppSession appSession = AppSession.getInstance();
        appSession.put(locationStatusDataContainer);
    }

    private void notifyLocationChanged() {
        LocationCallbacks locationCallbacks = AppSession.getInstance().locationCallbacks;
        // 0.0 counts as unset, so either coordinate exactly 0.0 skips the call; for example (0.0,
        // 10.5) is not sent.
        if (locationCallbacks != null && this.latitude != 0.0 && this.longitude != 0.0) {
            locationCallbacks.onLocationUpdated(Double.toString(this.latitude), Double.toString(this.longitude));
        }
    }
}
