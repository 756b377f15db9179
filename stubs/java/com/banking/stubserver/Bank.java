/*
 * Stands in for the state of the bank's back end: the institution (FI) and its configuration,
 * kept in memory and seeded from stubs/data/bank.json when the stub server starts.
 */
package com.banking.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The bank's state. Each request handler works on it under its lock.
 */
final class Bank {

    private final Path dataDir;
    private final JsonObject fi;

    private Bank(Path dataDir, JsonObject seed) {
        this.dataDir = dataDir;
        this.fi = seed.getAsJsonObject("fi");
    }

    /** Reads the seed file bank.json of the data folder. */
    static Bank load(Path dataDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("bank.json"), StandardCharsets.UTF_8)) {
            return new Bank(dataDir, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    Path getDataDir() {
        return dataDir;
    }

    synchronized String getFiid() {
        return fi.get("fiid").getAsString();
    }

    /** The file name of the FI's login branding image in the data folder, or null. */
    synchronized String getBrandingImage() {
        return fi.has("brandingImage") ? fi.get("brandingImage").getAsString() : null;
    }

    /**
     * The FI's pre-login configurations, keyed by configuration name, with the login image
     * configuration pointing at this server's copy of the branding image.
     */
    synchronized JsonObject getPreLoginConfiguration(String serverUrl) {
        JsonObject configuration = fi.getAsJsonObject("preLoginConfiguration").deepCopy();
        String image = getBrandingImage();
        if (image != null) {
            JsonObject brandingImage = new JsonObject();
            brandingImage.addProperty("url", serverUrl + "images/" + image);
            JsonObject loginImage = new JsonObject();
            loginImage.add("brandingImage", brandingImage);
            configuration.add("UnSecureLoginImageConfiguration", loginImage);
        }
        return configuration;
    }
}
