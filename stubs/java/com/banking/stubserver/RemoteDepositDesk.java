/*
 * Stands in for the bank's remote deposit service: takes a check deposit (the amount and the
 * images of both sides) into one of the customer's deposit accounts, within the per-check and
 * daily limits of the "remoteDeposit" section of stubs/data/bank.json, and records it as
 * submitted for review.
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Request 1147 (deposit a check): customerId, accountId, amount, frontImage and backImage
 * (Base64 JPEG or PNG). The answer is the RemoteDepositTransaction.
 */
public final class RemoteDepositDesk implements StubServer.Desk {

    private Bank bank;
    private JsonObject state;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        this.state = bank.section("remoteDeposit");
        server.handle(1147, this::deposit);
    }

    /** The deposits taken so far, each with the user, account, amount, status and image sizes. */
    public List<JsonObject> deposits() {
        synchronized (bank) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement deposit : deposits(state)) {
                list.add(deposit.getAsJsonObject().deepCopy());
            }
            return list;
        }
    }

    private Reply deposit(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            JsonObject account = null;
            for (JsonElement candidate : bank.getCustomerOf(user).getAsJsonArray("accounts")) {
                JsonObject a = candidate.getAsJsonObject();
                if (a.get("id").getAsString().equals(form.get("accountId")) && "DEPOSIT".equals(a.get("category").getAsString())) {
                    account = a;
                }
            }
            if (account == null) {
                return Reply.error(400, "INVALID_ACCOUNT", "USER_ERROR", "Checks cannot be deposited into this account.");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(form.get("amount"));
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            if (amount.signum() <= 0) {
                return Reply.error(400, "INVALID_AMOUNT", "USER_ERROR", "Enter the amount of the check.");
            }
            int front = imageSize(form.get("frontImage"));
            int back = imageSize(form.get("backImage"));
            if (front == 0 || back == 0) {
                return Reply.error(400, "MISSING_IMAGE", "USER_ERROR", "Pictures of both sides of the check are needed.");
            }
            BigDecimal perCheck = new BigDecimal(state.get("perCheckLimit").getAsString());
            if (amount.compareTo(perCheck) > 0) {
                return Reply.error(400, "AMOUNT_OVER_LIMIT", "USER_ERROR",
                        "The amount is over your limit of $" + perCheck + " for one check.");
            }
            String userName = user.get("userName").getAsString();
            String today = LocalDate.now().toString();
            BigDecimal daily = new BigDecimal(state.get("dailyLimit").getAsString());
            BigDecimal depositedToday = BigDecimal.ZERO;
            for (JsonElement earlier : deposits(state)) {
                JsonObject e = earlier.getAsJsonObject();
                if (e.get("userName").getAsString().equals(userName) && e.get("transactionDate").getAsString().startsWith(today)) {
                    depositedToday = depositedToday.add(new BigDecimal(e.get("amount").getAsString()));
                }
            }
            if (depositedToday.add(amount).compareTo(daily) > 0) {
                return Reply.error(400, "DAILY_LIMIT_EXCEEDED", "USER_ERROR",
                        "The deposit would take you over your daily limit of $" + daily + ".");
            }
            JsonObject deposit = new JsonObject();
            deposit.addProperty("confirmationNumber", "RD" + (100001 + deposits(state).size()));
            deposit.addProperty("accountId", account.get("id").getAsString());
            deposit.addProperty("amount", amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
            deposit.addProperty("status", "SUBMITTED");
            deposit.addProperty("transactionDate", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            JsonObject recorded = deposit.deepCopy();
            recorded.addProperty("userName", userName);
            recorded.addProperty("frontImageBytes", front);
            recorded.addProperty("backImageBytes", back);
            deposits(state).add(recorded);
            return Reply.xml("<RemoteDepositTransaction>" + Reply.xml(deposit) + "</RemoteDepositTransaction>");
        }
    }

    private static JsonArray deposits(JsonObject state) {
        if (!state.has("deposits")) {
            state.add("deposits", new JsonArray());
        }
        return state.getAsJsonArray("deposits");
    }

    /** The size of the Base64 image, or 0 when it is missing or neither a JPEG nor a PNG. */
    private static int imageSize(String base64) {
        try {
            byte[] image = Base64.getDecoder().decode(base64 == null ? "" : base64);
            boolean jpeg = image.length > 2 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8;
            boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            return jpeg || png ? image.length : 0;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
