/*
 * Stands in for the state of the bank's back end: the institution (FI) and its configuration, its
 * users, customers and their accounts, and the open sessions, kept in memory and seeded from
 * stubs/data/bank.json when the stub server starts.
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The bank's state. Each request handler works on it under its lock.
 */
public final class Bank {

    private final Path dataDir;
    private final JsonObject seed;
    private final JsonObject fi;
    /** The users, by user name in lower case. */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** The customers, by customer id. */
    private final Map<String, JsonObject> customers = new HashMap<>();
    /** The user name of each open session, by session id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** The status of each user's out-of-band login approval (INITIATED, ACCEPTED), by user name. */
    private final Map<String, String> approvals = new HashMap<>();

    private Bank(Path dataDir, JsonObject seed) {
        this.dataDir = dataDir;
        this.seed = seed;
        this.fi = seed.getAsJsonObject("fi");
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(normalize(user.getAsJsonObject().get("userName").getAsString()), user.getAsJsonObject());
        }
        for (JsonElement customer : seed.getAsJsonArray("customers")) {
            customers.put(customer.getAsJsonObject().get("id").getAsString(), customer.getAsJsonObject());
        }
    }

    /** A user name as users log in with it: without surrounding blanks, in lower case. */
    static String normalize(String userName) {
        return userName == null ? "" : userName.trim().toLowerCase(Locale.US);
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
        JsonObject configuration = JsonParser.parseString(fi.getAsJsonObject("preLoginConfiguration").toString()
                .replace("{server}", serverUrl)).getAsJsonObject();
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

    /**
     * An area's own part of the seed, the top-level object of that name in bank.json (an empty one
     * when the file has none); the area's desk keeps its state in it.
     */
    synchronized JsonObject section(String name) {
        if (!seed.has(name)) {
            seed.add(name, new JsonObject());
        }
        return seed.getAsJsonObject(name);
    }

    /** A request of the signed-in customer. */
    interface CustomerRequest {
        Reply handle(Map<String, String> form, JsonObject customer);
    }

    /** Answers a request of the session's customer under the bank's lock; an ended session is refused. */
    synchronized Reply withCustomer(Map<String, String> form, CustomerRequest request) {
        JsonObject user = getSessionUser(form.get("sessionId"));
        return user == null ? StubServer.sessionEnded() : request.handle(form, getCustomerOf(user));
    }

    /** The user of that name, or null. */
    synchronized JsonObject getUser(String userName) {
        return users.get(normalize(userName));
    }

    /** The user whose guid that is, or null. */
    synchronized JsonObject getUserByGuid(String guid) {
        for (JsonObject user : users.values()) {
            if (user.get("guid").getAsString().equals(guid)) {
                return user;
            }
        }
        return null;
    }

    /** The customer record of the user. */
    synchronized JsonObject getCustomerOf(JsonObject user) {
        return customers.get(user.get("customerId").getAsString());
    }

    /** The customer with that id, or null. */
    synchronized JsonObject getCustomer(String customerId) {
        return customers.get(customerId);
    }

    /** All customers. */
    synchronized Iterable<JsonObject> getCustomers() {
        return new ArrayList<>(customers.values());
    }

    /**
     * The configuration of a signed-in user, keyed by configuration name: the FI's, with the
     * user's own configurations (the user's "userConfiguration") in place of the FI's.
     */
    synchronized JsonObject getUserConfiguration(JsonObject user, String serverUrl) {
        JsonObject configuration = fi.getAsJsonObject("userConfiguration").deepCopy();
        if (user.has("userConfiguration")) {
            for (Map.Entry<String, JsonElement> own : user.getAsJsonObject("userConfiguration").entrySet()) {
                configuration.add(own.getKey(), own.getValue());
            }
        }
        return JsonParser.parseString(configuration.toString().replace("{server}", serverUrl)).getAsJsonObject();
    }

    /**
     * The consumer key and secret of the user's device: the pair of the key the device sent, when
     * the user has it, else a new pair kept for the user.
     */
    synchronized String[] consumerOf(JsonObject user, String consumerKey) {
        if (!user.has("consumers")) {
            user.add("consumers", new JsonObject());
        }
        JsonObject consumers = user.getAsJsonObject("consumers");
        if (consumerKey == null || !consumers.has(consumerKey)) {
            consumerKey = UUID.randomUUID().toString();
            consumers.addProperty(consumerKey, UUID.randomUUID().toString());
        }
        return new String[] {consumerKey, consumers.get(consumerKey).getAsString()};
    }

    /** Opens a session for the user; returns its id. */
    synchronized String openSession(JsonObject user) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, normalize(user.get("userName").getAsString()));
        return sessionId;
    }

    /** Ends the session; false when there was no such session. */
    synchronized boolean endSession(String sessionId) {
        return sessionId != null && sessions.remove(sessionId) != null;
    }

    /** The user of the open session, or null when there is no such session. */
    synchronized JsonObject getSessionUser(String sessionId) {
        String userName = sessionId != null ? sessions.get(sessionId) : null;
        return userName != null ? users.get(userName) : null;
    }

    /** The status of the user's out-of-band login approval, or null when none is pending. */
    synchronized String getApproval(String userName) {
        return approvals.get(normalize(userName));
    }

    /** Sets the status of the user's out-of-band login approval; null ends it. */
    synchronized void setApproval(String userName, String status) {
        if (status == null) {
            approvals.remove(normalize(userName));
        } else {
            approvals.put(normalize(userName), status);
        }
    }

    /** The phones the user approves logins on, or null when the user's logins need no approval. */
    synchronized JsonArray getApprovalPhones(JsonObject user) {
        return user.has("outOfBandPhones") ? user.getAsJsonArray("outOfBandPhones") : null;
    }
}
