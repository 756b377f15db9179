package com.banking.utils;

import com.banking.model.datacontainer.LocationDataContainer;
import com.banking.session.AppSession;

/**
 * Keeps the result of the last location search, which the locator's map, list and detail screens
 * read from the session.
 */
public final class LocationResultHelper {

    private LocationResultHelper() {
    }

    /** A search that brought no container back leaves an empty result, not the previous one. */
    public static void saveLocation(LocationDataContainer dataContainer) {
        AppSession.getInstance().put(dataContainer != null ? dataContainer : new LocationDataContainer());
    }
}
