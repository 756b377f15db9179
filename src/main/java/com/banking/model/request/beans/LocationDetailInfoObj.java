package com.banking.model.request.beans;

import com.banking.model.datacontainer.LocationDataContainer;

/**
 * Asks for the FI's branches and ATMs near an address or near a point (latitude and longitude).
 */
public class LocationDetailInfoObj extends BaseInfoObj {

    public LocationDetailInfoObj() {
        super(1021, LocationDataContainer.class);
    }

    public void setFiid(String fiid) {
        setParam("fiid", fiid);
    }

    public void setAddressLine(String addressLine) {
        setParam("addressLine", addressLine);
    }

    public void setLatitude(String latitude) {
        setParam("latitude", latitude);
    }

    public void setLongitude(String longitude) {
        setParam("longitude", longitude);
    }
}
