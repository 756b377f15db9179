package com.banking.model.datacontainer;

import com.banking.model.datacontainer.location.Location;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The branches and ATMs found by a location search (Locations element), nearest first, with the
 * point the search started from.
 */
@Root(name = "Locations", strict = false)
public class LocationDataContainer extends BaseDataContainer {

    @Element(name = "startLatitude", required = false)
    private String startLatitude;

    @Element(name = "startLongitude", required = false)
    private String startLongitude;

    @ElementList(entry = "location", inline = true, required = false)
    private List<Location> list = new ArrayList<>();

    public String getStartLatitude() {
        return startLatitude;
    }

    public String getStartLongitude() {
        return startLongitude;
    }

    public List<Location> getList() {
        return list;
    }
}
