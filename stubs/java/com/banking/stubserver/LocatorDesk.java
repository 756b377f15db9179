/*
 * Stands in for the bank's branch and ATM locator service (part of the stub server): finds the
 * FI's branches and ATMs of stubs/data/bank.json "locator" by address text or near a point.
 */
package com.banking.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Location search (request type 1021; form fields fiid, and addressLine or latitude and
 * longitude). By text, the locations whose address holds every word of the text, the search
 * starting at the first of them; by point, the nearest locations within the search radius,
 * nearest first, the search starting at the point. The answer is a Locations element with
 * startLatitude, startLongitude and one location element per place found (none when nothing
 * matched).
 */
final class LocatorDesk implements StubServer.Desk {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private Bank bank;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        server.handle(1021, this::search);
    }

    private Reply search(Map<String, String> form, String serverUrl) {
        if (!bank.getFiid().equals(form.get("fiid"))) {
            return Reply.error(404, "UNKNOWN_FI", "SYSTEM_ERROR", "No institution with id " + form.get("fiid") + ".");
        }
        String text = form.get("addressLine");
        List<JsonObject> found = new ArrayList<>();
        double[] start = null;
        synchronized (bank) {
            JsonObject locator = bank.section("locator");
            if (text != null && !text.trim().isEmpty()) {
                String[] words = text.trim().toLowerCase(Locale.US).split("\\s+");
                for (JsonElement element : locator.getAsJsonArray("locations")) {
                    String address = element.getAsJsonObject().get("addressLine").getAsString().toLowerCase(Locale.US);
                    boolean all = true;
                    for (String word : words) {
                        all &= address.contains(word);
                    }
                    if (all) {
                        found.add(element.getAsJsonObject());
                    }
                }
                if (!found.isEmpty()) {
                    start = position(found.get(0));
                }
            } else {
                try {
                    start = new double[] {Double.parseDouble(form.get("latitude")), Double.parseDouble(form.get("longitude"))};
                } catch (NullPointerException | NumberFormatException e) {
                    return Reply.error(400, "INVALID_LOCATION", "USER_ERROR", "Enter an address or share your location to search.");
                }
                double radius = locator.get("radiusKm").getAsDouble();
                for (JsonElement element : locator.getAsJsonArray("locations")) {
                    if (distanceKm(start, position(element.getAsJsonObject())) <= radius) {
                        found.add(element.getAsJsonObject());
                    }
                }
                final double[] from = start;
                found.sort(Comparator.comparingDouble(location -> distanceKm(from, position(location))));
            }
        }
        StringBuilder xml = new StringBuilder("<Locations>");
        if (start != null) {
            xml.append("<startLatitude>").append(start[0]).append("</startLatitude><startLongitude>")
                    .append(start[1]).append("</startLongitude>");
        }
        for (JsonObject location : found) {
            xml.append("<location>").append(Reply.xml(location)).append("</location>");
        }
        return Reply.xml(xml.append("</Locations>").toString());
    }

    private static double[] position(JsonObject location) {
        return new double[] {location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble()};
    }

    /** The great-circle distance between two points (haversine). */
    static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}
