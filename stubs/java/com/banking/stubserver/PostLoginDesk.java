/*
 * Stands in for the bank's post-login services (part of the stub server): the answers to the
 * disclosures a customer must accept after login, the FI's disclosure page, the e-mail and PIN
 * update pages and the partner (SSO) pages of stubs/data/bank.json "postLogin".
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests: 1050 records the customer's acceptance of the FI's secondary disclosure (terms and
 * conditions), which is then no longer pending, and answers the customer (FICustomer); 1092
 * records the customer's answer (status Y or N) to a profile disclosure of a type (e-sign, TCPA).
 * <p>
 * Pages: GET /disclosures/terms, the terms the secondary disclosure shows; GET /sso/NAME, a page
 * of "postLogin" "ssoPages" (its HTML, or a file to download with its content type and file
 * name, or a failure with its HTTP status) for a request signed on with the SSO headers (intuit_sessionId of
 * an open session, or the cookie a signed-on page set); GET /sso/update-email and /sso/update-pin, the update forms, whose POST (field email,
 * or pin, and sessionId) updates the user, marks the profile status (EMAIL or HOST) valid and answers with the outcome page that leads to cma://?response=success.
 */
public final class PostLoginDesk implements StubServer.Desk {

    /** The cookie that keeps a browser signed on to the SSO pages after the first, signed, request. */
    private static final String SESSION_COOKIE = "sso_session";

    private Bank bank;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        server.handle(1050, this::acceptSecondaryDisclosure);
        server.handle(1092, this::disclosureStatus);
        server.serve("/disclosures/terms", exchange -> page(exchange, 200, bank.section("postLogin").get("termsPage").getAsString()));
        server.serve("/sso/", this::ssoPage);
    }

    /** The answers of the user's customer to disclosures: type and status (Y or N) of each. */
    public JsonArray disclosuresOf(String userName) {
        synchronized (bank) {
            return disclosures(bank.getCustomerOf(bank.getUser(userName)).getAsJsonObject("profile")).deepCopy();
        }
    }

    private Reply acceptSecondaryDisclosure(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            if (!user.get("customerId").getAsString().equals(form.get("fiCustomerId"))
                    || !"ACCEPT".equals(form.get("disclosure"))) {
                return Reply.error(400, "INVALID_DISCLOSURE", "USER_ERROR", "The disclosure answer is not valid.");
            }
            JsonObject profile = bank.getCustomerOf(user).getAsJsonObject("profile");
            if (profile.has("channelInfos")) {
                for (com.google.gson.JsonElement channel : profile.getAsJsonObject("channelInfos").getAsJsonArray("channelInfo")) {
                    channel.getAsJsonObject().addProperty("needsToAcceptSecondaryDisclosure", false);
                }
            }
            record(profile, "SECONDARY_DISCLOSURE", "Y");
            return Reply.xml("<FICustomer>" + Reply.xml(profile) + "</FICustomer>");
        }
    }

    private Reply disclosureStatus(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            String status = form.get("status");
            if (form.get("disclosureType") == null || !("Y".equals(status) || "N".equals(status))) {
                return Reply.error(400, "INVALID_DISCLOSURE", "USER_ERROR", "The disclosure answer is not valid.");
            }
            record(bank.getCustomerOf(user).getAsJsonObject("profile"), form.get("disclosureType"), status);
            return Reply.xml("<DisclosureStatus/>");
        }
    }

    private static void record(JsonObject profile, String type, String status) {
        JsonObject disclosure = new JsonObject();
        disclosure.addProperty("type", type);
        disclosure.addProperty("status", status);
        disclosures(profile).add(disclosure);
    }

    private static JsonArray disclosures(JsonObject profile) {
        if (!profile.has("disclosures")) {
            JsonObject disclosures = new JsonObject();
            disclosures.add("disclosure", new JsonArray());
            profile.add("disclosures", disclosures);
        }
        return profile.getAsJsonObject("disclosures").getAsJsonArray("disclosure");
    }

    private void ssoPage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/sso/".length());
        String sessionId = exchange.getRequestHeaders().getFirst("intuit_sessionId");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (sessionId == null && cookie != null && cookie.contains(SESSION_COOKIE + "=")) {
            sessionId = cookie.substring(cookie.indexOf(SESSION_COOKIE + "=") + SESSION_COOKIE.length() + 1).split(";")[0].trim();
        }
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(sessionId);
            JsonObject pages = bank.section("postLogin").getAsJsonObject("ssoPages");
            if ("POST".equals(exchange.getRequestMethod()) && (name.equals("update-email") || name.equals("update-pin"))) {
                Map<String, String> form = StubServer.parseForm(StubServer.readAll(exchange.getRequestBody()));
                user = bank.getSessionUser(form.get("sessionId"));
                String field = name.equals("update-email") ? "email" : "pin";
                String value = form.get(field);
                if (user == null || value == null || value.trim().isEmpty()) {
                    page(exchange, 200, "<html><body><script>location='cma://?response=failure'</script></body></html>");
                    return;
                }
                if (field.equals("email")) {
                    bank.getCustomerOf(user).getAsJsonObject("profile").getAsJsonObject("person").addProperty("emailAddress", value);
                } else {
                    user.addProperty("pin", value);
                }
                resolveStatus(user, field.equals("email") ? "EMAIL" : "HOST");
                page(exchange, 200, "<html><body><script>location='cma://?response=success'</script></body></html>");
                return;
            }
            if (user == null) {
                page(exchange, 401, "<html><head><title>Sign on required</title></head><body>Sign on required.</body></html>");
                return;
            }
            if (!pages.has(name)) {
                page(exchange, 404, "<html><head><title>404 Not Found</title></head><body>No such page.</body></html>");
                return;
            }
            JsonObject page = pages.getAsJsonObject(name);
            if (page.has("status")) {
                page(exchange, page.get("status").getAsInt(), page.get("html").getAsString());
            } else if (page.has("download")) {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + page.get("download").getAsString() + "\"");
                send(exchange, 200, page.get("contentType").getAsString(), page.get("content").getAsString());
            } else {
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/sso");
                page(exchange, 200, page.get("html").getAsString().replace("{session}", sessionId));
            }
        }
    }

    /** The user's profile status of that type is valid again, so it is no longer asked for. */
    private static void resolveStatus(JsonObject user, String type) {
        if (user.has("userConfiguration") && user.getAsJsonObject("userConfiguration").has("ProfileStatusConfiguration")) {
            for (com.google.gson.JsonElement status : user.getAsJsonObject("userConfiguration").getAsJsonArray("ProfileStatusConfiguration")) {
                if (type.equals(status.getAsJsonObject().get("type").getAsString())) {
                    status.getAsJsonObject().getAsJsonObject("status").addProperty("valid", true);
                }
            }
        }
    }

    /** The user's PIN, once the PIN update page has set one; null before. */
    public String pinOf(String userName) {
        synchronized (bank) {
            JsonObject user = bank.getUser(userName);
            return user.has("pin") ? user.get("pin").getAsString() : null;
        }
    }

    private static void page(HttpExchange exchange, int status, String html) throws IOException {
        send(exchange, status, "text/html; charset=UTF-8", html);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String content) throws IOException {
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
