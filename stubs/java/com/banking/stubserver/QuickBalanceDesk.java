/*
 * Stands in for the quick-balance REST gateway: the OAuth2 token that a logged-in user's app gets
 * for quick balance, the user's accounts with their balances (all, or those the user keeps on),
 * an account's recent transactions, and the order and on/off state of the accounts, kept per user.
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The quick-balance gateway under /quickbalance/v1/ (the app's apigee_* URL resources). Every reply
 * echoes the request's di_tid header, as the app checks. Seed and state: the "quickBalance" section
 * of bank.json, with the applications allowed to ask for tokens, the recent transactions by
 * account id, and per user guid the saved account order and the accounts turned off.
 */
public final class QuickBalanceDesk implements StubServer.Desk {

    private static final Pattern USER_PATH = Pattern.compile(
            "/quickbalance/v1/fis/([^/]+)/users/([^/]+)/accounts(/complete|/order|/([^/]+)/transactions)?");
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private Bank bank;
    private JsonObject state;
    /** The guid each issued access token belongs to. */
    private final Map<String, String> tokens = new HashMap<>();

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        this.state = bank.section("quickBalance");
        server.serve("/quickbalance/v1/oauth2/token", exchange -> StubServer.send(exchange, token(exchange)));
        server.serve("/quickbalance/v1/fis/", exchange -> StubServer.send(exchange, accounts(exchange)));
    }

    /** The ids of the user's accounts in the order the user saved, with whether each is on; null before any save. */
    public List<String> savedOrder(String guid) {
        synchronized (bank) {
            JsonObject user = userState(guid, false);
            if (user == null) {
                return null;
            }
            List<String> order = new ArrayList<>();
            for (JsonElement id : user.getAsJsonArray("order")) {
                order.add(id.getAsString() + (contains(user.getAsJsonArray("off"), id.getAsString()) ? " off" : " on"));
            }
            return order;
        }
    }

    /**
     * POST: an access token for the user named by di_ficustomer, for a known application (Basic
     * credentials) whose request is signed OAuth 1.0 style with one of the user's device consumer keys.
     */
    private Reply token(HttpExchange exchange) throws IOException {
        echoTransactionId(exchange);
        String basic = exchange.getRequestHeaders().getFirst("Authorization");
        String body = StubServer.readAll(exchange.getRequestBody());
        Map<String, String> oauth = new HashMap<>();
        for (Matcher m = OAUTH_PARAM.matcher(body); m.find(); ) {
            oauth.put(m.group(1), m.group(2));
        }
        synchronized (bank) {
            JsonObject user = bank.getUserByGuid(exchange.getRequestHeaders().getFirst("di_ficustomer"));
            if (!"POST".equals(exchange.getRequestMethod()) || basic == null
                    || !contains(state.getAsJsonArray("applications"), basic.replaceFirst("^Basic ", ""))) {
                return Reply.error(401, "INVALID_CLIENT", "SYSTEM_ERROR", "Unknown application.");
            }
            if (user == null || !bank.getFiid().equals(exchange.getRequestHeaders().getFirst("di_fiid"))
                    || !body.startsWith("OAuth ") || !oauth.containsKey("oauth_signature") || !oauth.containsKey("oauth_token")
                    || !user.has("consumers") || !user.getAsJsonObject("consumers").has(oauth.get("oauth_consumer_key"))) {
                return Reply.error(401, "INVALID_GRANT", "USER_ERROR", "The request is not signed for this user.");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user.get("guid").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            reply.addProperty("token_type", "bearer");
            return Reply.bytes("application/json", reply.toString().getBytes("UTF-8"));
        }
    }

    /** GET the accounts (.../accounts, .../accounts/complete) or an account's transactions; PUT .../accounts/order. */
    private Reply accounts(HttpExchange exchange) throws IOException {
        echoTransactionId(exchange);
        Matcher path = USER_PATH.matcher(exchange.getRequestURI().getPath());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = StubServer.readAll(exchange.getRequestBody());
        synchronized (bank) {
            if (!path.matches() || !bank.getFiid().equals(path.group(1))) {
                return Reply.error(404, "NOT_FOUND", "SYSTEM_ERROR", "No such resource.");
            }
            String guid = path.group(2);
            JsonObject user = bank.getUserByGuid(guid);
            if (user == null || auth == null || !guid.equals(tokens.get(auth.replaceFirst("^Bearer ", "")))) {
                return Reply.error(403, "FORBIDDEN", "USER_ERROR", "The access token is not valid for this user.");
            }
            String part = path.group(3) == null ? "" : path.group(3);
            if (part.equals("/order")) {
                if (!"PUT".equals(exchange.getRequestMethod())) {
                    return Reply.error(405, "METHOD_NOT_ALLOWED", "SYSTEM_ERROR", "The order is saved with PUT.");
                }
                return saveOrder(guid, JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("accounts"));
            }
            if (part.endsWith("/transactions")) {
                return transactions(user, path.group(4));
            }
            return accountList(user, part.equals("/complete"));
        }
    }

    private Reply saveOrder(String guid, JsonArray accounts) {
        JsonObject user = userState(guid, true);
        JsonArray order = new JsonArray();
        JsonArray off = new JsonArray();
        for (JsonElement account : accounts) {
            String id = account.getAsJsonObject().get("id").getAsString();
            order.add(id);
            if (!account.getAsJsonObject().get("quickBalanceEnabled").getAsBoolean()) {
                off.add(id);
            }
        }
        user.add("order", order);
        user.add("off", off);
        return Reply.bytes("application/json", "{}".getBytes());
    }

    /** The user's accounts in the saved order (the others after them), with today's balances. */
    private Reply accountList(JsonObject user, boolean all) {
        JsonObject saved = userState(user.get("guid").getAsString(), false);
        List<JsonObject> accounts = new ArrayList<>();
        for (JsonElement account : bank.getCustomerOf(user).getAsJsonArray("accounts")) {
            accounts.add(account.getAsJsonObject());
        }
        if (saved != null) {
            final JsonArray order = saved.getAsJsonArray("order");
            accounts.sort((a, b) -> Integer.compare(rank(order, a), rank(order, b)));
        }
        StringBuilder xml = new StringBuilder("<accounts>");
        for (JsonObject account : accounts) {
            boolean on = saved == null || !contains(saved.getAsJsonArray("off"), account.get("id").getAsString());
            if (!all && !on) {
                continue;
            }
            xml.append("<account>").append(element("id", account, "id"))
                    .append(element("displayName", account, account.has("nickName") ? "nickName" : "description"))
                    .append(element("accountNumber", account, "displayAccountNumber"))
                    .append(element("currentBalance", account, "currentBalance"))
                    .append(element("availableBalance", account, "availableBalance"))
                    .append(element("accountType", account, "accountType"))
                    .append(element("category", account, "category"))
                    .append(element("nextPaymentAmount", account, "minimumPaymentAmount"));
            if (account.has("dueDate")) {
                xml.append("<nextPaymentDate>").append(account.get("dueDate").getAsString()).append("-12:00</nextPaymentDate>");
            }
            xml.append("<quickBalanceEnabled>").append(on).append("</quickBalanceEnabled></account>");
        }
        return Reply.xml(xml.append("</accounts>").toString());
    }

    /** The account's recent transactions, newest first; only the user's own accounts. */
    private Reply transactions(JsonObject user, String accountId) {
        boolean own = false;
        for (JsonElement account : bank.getCustomerOf(user).getAsJsonArray("accounts")) {
            own |= account.getAsJsonObject().get("id").getAsString().equals(accountId);
        }
        if (!own) {
            return Reply.error(404, "NOT_FOUND", "USER_ERROR", "No such account.");
        }
        JsonObject all = state.has("transactions") ? state.getAsJsonObject("transactions") : new JsonObject();
        StringBuilder xml = new StringBuilder("<transactions>");
        if (all.has(accountId)) {
            for (JsonElement transaction : all.getAsJsonArray(accountId)) {
                xml.append("<transaction>").append(Reply.xml(transaction.getAsJsonObject())).append("</transaction>");
            }
        }
        return Reply.xml(xml.append("</transactions>").toString());
    }

    /** The user's saved state, made when asked to; null when there is none. */
    private JsonObject userState(String guid, boolean create) {
        if (!state.has("users")) {
            state.add("users", new JsonObject());
        }
        JsonObject users = state.getAsJsonObject("users");
        if (create && !users.has(guid)) {
            users.add(guid, new JsonObject());
        }
        return users.has(guid) ? users.getAsJsonObject(guid) : null;
    }

    private static int rank(JsonArray order, JsonObject account) {
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).getAsString().equals(account.get("id").getAsString())) {
                return i;
            }
        }
        return order.size();
    }

    private static boolean contains(JsonArray values, String value) {
        if (values != null) {
            for (JsonElement element : values) {
                if (element.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String element(String name, JsonObject account, String member) {
        return account.has(member) ? "<" + name + ">" + Reply.escape(account.get(member).getAsString()) + "</" + name + ">" : "";
    }

    private static void echoTransactionId(HttpExchange exchange) {
        String transactionId = exchange.getRequestHeaders().getFirst("di_tid");
        if (transactionId != null) {
            exchange.getResponseHeaders().set("di_tid", transactionId);
        }
    }
}
