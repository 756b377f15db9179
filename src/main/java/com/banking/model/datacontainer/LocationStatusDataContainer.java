package com.banking.model.datacontainer;

/**
 * The outcome of a location lookup that no screen was listening for: 1001 location not
 * available, 1002 failed with a message, 1003 results stored; and the device's position used.
 */
public class LocationStatusDataContainer {

    private int locationRetrivalStatus;
    private String locationErrorMessage;
    private double latitude;
    private double longitude;

    public int getLocationRetrivalStatus() {
        return locationRetrivalStatus;
    }

    public void setLocationRetrivalStatus(int locationRetrivalStatus) {
        this.locationRetrivalStatus = locationRetrivalStatus;
    }

    public String getLocationErrorMessage() {
        return locationErrorMessage;
    }

    public void setLocationErrorMessage(String locationErrorMessage) {
        this.locationErrorMessage = locationErrorMessage;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
