/*
 * Stands in for the bank's alternate credential service: a customer's device registers a
 * fingerprint or eyeprint credential in place of the password, and deletes it again. Each
 * credential is kept with its user (in memory) and can be logged in with, from the device whose
 * consumer key registered it.
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Request 1058 (add: credentialType, appType, deviceName, consumerKey) and 1060 (delete:
 * alternateCredentialId); both answer with the user's AlternateCredentials.
 */
public final class AlternateCredentialDesk implements StubServer.Desk {

    private Bank bank;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        server.handle(1058, this::add);
        server.handle(1060, this::delete);
    }

    /** The types of the user's alternate credentials. */
    public List<String> credentialTypes(String userName) {
        synchronized (bank) {
            List<String> types = new ArrayList<>();
            for (JsonElement credential : credentials(bank.getUser(userName))) {
                types.add(credential.getAsJsonObject().get("type").getAsString());
            }
            return types;
        }
    }

    /** Whether the login form carries an alternate credential of the user, from the device that registered it. */
    static boolean matches(JsonObject user, Map<String, String> form) {
        String value = form.get("alternateCredential");
        for (JsonElement credential : credentials(user)) {
            JsonObject c = credential.getAsJsonObject();
            if (value != null && value.equals(c.get("value").getAsString())
                    && c.get("consumerKey").getAsString().equals(form.get("consumerKey"))) {
                return true;
            }
        }
        return false;
    }

    private Reply add(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            String type = form.get("credentialType");
            String consumerKey = form.get("consumerKey");
            if (type == null || consumerKey == null || !user.has("consumers") || !user.getAsJsonObject("consumers").has(consumerKey)) {
                return Reply.error(400, "25140", "USER_ERROR", "This device cannot register a credential.");
            }
            // A device keeps one credential of each type: a new one replaces the old.
            JsonArray list = credentials(user);
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject c = list.get(i).getAsJsonObject();
                if (c.get("type").getAsString().equals(type) && c.get("consumerKey").getAsString().equals(consumerKey)) {
                    list.remove(i);
                }
            }
            JsonObject credential = new JsonObject();
            credential.addProperty("id", "AC-" + UUID.randomUUID());
            credential.addProperty("type", type);
            credential.addProperty("value", UUID.randomUUID().toString());
            credential.addProperty("appType", form.getOrDefault("appType", ""));
            credential.addProperty("deviceName", form.getOrDefault("deviceName", ""));
            credential.addProperty("consumerKey", consumerKey);
            list.add(credential);
            return reply(user);
        }
    }

    private Reply delete(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            JsonArray list = credentials(user);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsJsonObject().get("id").getAsString().equals(form.get("alternateCredentialId"))) {
                    list.remove(i);
                    return reply(user);
                }
            }
            return Reply.error(404, "25141", "USER_ERROR", "No such credential.");
        }
    }

    private static Reply reply(JsonObject user) {
        StringBuilder xml = new StringBuilder("<AlternateCredentials>");
        for (JsonElement credential : credentials(user)) {
            JsonObject c = credential.getAsJsonObject().deepCopy();
            c.remove("consumerKey");
            xml.append("<alternateCredential>").append(Reply.xml(c)).append("</alternateCredential>");
        }
        return Reply.xml(xml.append("</AlternateCredentials>").toString());
    }

    private static JsonArray credentials(JsonObject user) {
        if (!user.has("alternateCredentials")) {
            user.add("alternateCredentials", new JsonArray());
        }
        return user.getAsJsonArray("alternateCredentials");
    }
}
