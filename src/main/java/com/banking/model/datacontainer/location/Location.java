/*
 * Holds one location parsed from a location element, with every field optional and null when
 * absent.
 */
package com.banking.model.datacontainer.location;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One branch or ATM: its address, position and type ("ATM", "Branch" or "ATM & Branch").
 */
@Root(name = "location", strict = false)
public class Location {

    @Element(name = "addressLine", required = false)
    private String addressLine;

    /**
     * Latitude and longitude stay text as sent, so callers must parse them to numbers before using
     * them as coordinates.
     */
    @Element(name = "latitude", required = false)
    private String latitude;

    @Element(name = "longitude", required = false)
    private String longitude;

    /**
     * The type is kept as plain text; nothing here limits it to the listed values.
     */
    @Element(name = "locationType", required = false)
    private String locationType;

    public String getAddressLine() {
        return addressLine;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocationType() {
        return locationType;
    }
}
