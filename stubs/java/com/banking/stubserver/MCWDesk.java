/*
 * Stands in for the bank's mobile cash withdrawal service: it hands out the one-time access token
 * of a withdrawal and stages the withdrawal that an ATM later pays out, putting a hold on the
 * account's available balance. Each user's maximum and the accounts it refuses are seeded from the
 * "mcw" section of bank.json.
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The mobile cash requests: 1070 (access token) and 1071 (stage the withdrawal with the token).
 */
public final class MCWDesk implements StubServer.Desk {

    private Bank bank;
    private JsonObject mcw;
    /** The customer id of each access token not used yet, by token. */
    private final Map<String, String> tokens = new HashMap<>();

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        this.mcw = bank.section("mcw");
        server.handle(1070, this::accessToken);
        server.handle(1071, this::stage);
    }

    /** A copy of the customer's staged withdrawals. */
    public JsonArray getWithdrawals(String customerId) {
        synchronized (bank) {
            return user(customerId).getAsJsonArray("withdrawals").deepCopy();
        }
    }

    /** A one-time token for the signed-in user's next withdrawal (MCWAuthToken). */
    private Reply accessToken(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user.get("customerId").getAsString());
            return Reply.xml("<MCWAuthToken><accessToken>" + token + "</accessToken></MCWAuthToken>");
        }
    }

    /**
     * Stages a withdrawal: the token must be the user's and unused, the account one of the user's
     * deposit accounts with a card that the service does not refuse, and the amount whole twenties
     * within the user's maximum and the available balance, on which it is held (MCWInteraction).
     */
    private Reply stage(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            String customerId = user.get("customerId").getAsString();
            if (!customerId.equals(tokens.remove(String.valueOf(form.get("accessToken"))))) {
                return Reply.error(401, "INVALID_TOKEN", "SYSTEM_ERROR", "The withdrawal's authorization is not valid.");
            }
            JsonObject settings = user(customerId);
            JsonObject account = null;
            for (JsonElement element : bank.getCustomerOf(user).getAsJsonArray("accounts")) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("id").getAsString().equals(form.get("accountId"))) {
                    account = candidate;
                }
            }
            if (account == null || !"DEPOSIT".equals(account.get("category").getAsString())
                    || !account.getAsJsonObject("accountNumber").has("plasticCardValue")
                    || settings.getAsJsonArray("refusedAccounts").contains(account.get("id"))) {
                return Reply.error(400, "ACCOUNT_NOT_ELIGIBLE", "USER_ERROR", "Cash cannot be withdrawn from this account.");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(form.get("amount"));
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            BigDecimal twenty = BigDecimal.valueOf(20);
            if (amount.compareTo(twenty) < 0 || amount.remainder(twenty).signum() != 0
                    || amount.compareTo(settings.get("maximum").getAsBigDecimal()) > 0
                    || amount.compareTo(account.get("availableBalance").getAsBigDecimal()) > 0) {
                return Reply.error(400, "INVALID_AMOUNT", "USER_ERROR", "This amount cannot be withdrawn.");
            }
            account.addProperty("availableBalance",
                    account.get("availableBalance").getAsBigDecimal().subtract(amount).setScale(2).toPlainString());
            JsonObject withdrawal = new JsonObject();
            withdrawal.addProperty("id", "MCW-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            withdrawal.addProperty("accountId", account.get("id").getAsString());
            withdrawal.addProperty("amount", amount.setScale(2).toPlainString());
            withdrawal.addProperty("status", "STAGED");
            settings.getAsJsonArray("withdrawals").add(withdrawal);
            return Reply.xml("<MCWInteraction><id>" + withdrawal.get("id").getAsString() + "</id></MCWInteraction>");
        }
    }

    /** The customer's mobile cash settings and withdrawals; a customer not seeded gets none refused and no maximum. */
    private JsonObject user(String customerId) {
        JsonObject users = mcw.has("users") ? mcw.getAsJsonObject("users") : new JsonObject();
        mcw.add("users", users);
        if (!users.has(customerId)) {
            JsonObject user = new JsonObject();
            user.addProperty("maximum", "0");
            user.add("refusedAccounts", new JsonArray());
            users.add(customerId, user);
        }
        JsonObject user = users.getAsJsonObject(customerId);
        if (!user.has("withdrawals")) {
            user.add("withdrawals", new JsonArray());
        }
        return user;
    }
}
