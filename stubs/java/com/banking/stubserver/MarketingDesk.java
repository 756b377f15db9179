/*
 * Stands in for the bank's record of the customers' answers to the marketing push disclosures
 * (PUSH_MKT_SETTING, PUSH_MKT_ACCEPTED): an answer is kept in the customer's profile in bank.json's
 * "customers", under disclosures, with the status "Y" (accepted) or "N".
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The marketing desk: request type 1051 (ESignDisclosure) records the signed-in customer's answer
 * and replies with the customer's record (FICustomer) as it stands then.
 */
public final class MarketingDesk implements StubServer.Desk {

    private Bank bank;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        server.handle(1051, this::answer);
    }

    private Reply answer(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            JsonObject customer = bank.getCustomerOf(user);
            String type = form.get("disclosureType");
            if (type == null || !customer.get("id").getAsString().equals(form.get("fiCustomerId"))) {
                return Reply.error(400, "INVALID_DISCLOSURE", "APP_ERROR", "The disclosure could not be recorded.");
            }
            JsonObject disclosure = find(customer.get("id").getAsString(), type);
            if (disclosure == null) {
                JsonObject profile = customer.getAsJsonObject("profile");
                if (!profile.has("disclosures")) {
                    profile.add("disclosures", new JsonObject());
                    profile.getAsJsonObject("disclosures").add("disclosure", new JsonArray());
                }
                disclosure = new JsonObject();
                disclosure.addProperty("type", type);
                profile.getAsJsonObject("disclosures").getAsJsonArray("disclosure").add(disclosure);
            }
            disclosure.addProperty("status", Boolean.parseBoolean(form.get("accepted")) ? "Y" : "N");
            return Reply.xml("<FICustomer>" + Reply.xml(customer.getAsJsonObject("profile")) + "</FICustomer>");
        }
    }

    /** The customer's answer to the disclosure of that type: "Y", "N", or null when none is kept. */
    public String status(String customerId, String type) {
        synchronized (bank) {
            JsonObject disclosure = find(customerId, type);
            return disclosure == null ? null : disclosure.get("status").getAsString();
        }
    }

    private JsonObject find(String customerId, String type) {
        JsonObject profile = bank.getCustomer(customerId).getAsJsonObject("profile");
        if (profile.has("disclosures")) {
            for (JsonElement disclosure : profile.getAsJsonObject("disclosures").getAsJsonArray("disclosure")) {
                if (type.equalsIgnoreCase(disclosure.getAsJsonObject().get("type").getAsString())) {
                    return disclosure.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
