/*
 * Stands in for the bank's account history back end: the FI's settings for signed-in users
 * (AppSettings, with the check imaging ones), the transactions of an account between two dates,
 * and the front and back images of a check. Its state is the "history" section of bank.json:
 * "appSettings" (name to value) and "transactions" (per account id, each dated daysAgo days
 * before today).
 */
package com.banking.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The history desk: request types 1013 (AppSettings), 1003 (AccountTransactions) and 1014
 * (CheckImage).
 */
public final class HistoryDesk implements StubServer.Desk {

    private Bank bank;
    private JsonObject history;
    private volatile boolean available = true;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        this.history = bank.section("history");
        server.handle(1013, this::settings);
        server.handle(1003, this::transactions);
        server.handle(1014, this::checkImage);
    }

    /** The FI's settings for the signed-in user. */
    private Reply settings(Map<String, String> form, String serverUrl) {
        StringBuilder xml = new StringBuilder("<AppSettings>");
        synchronized (bank) {
            if (bank.getSessionUser(form.get("sessionId")) == null) {
                return StubServer.sessionEnded();
            }
            for (Map.Entry<String, JsonElement> setting : history.getAsJsonObject("appSettings").entrySet()) {
                xml.append("<setting name=\"").append(Reply.escape(setting.getKey())).append("\">")
                        .append(Reply.escape(setting.getValue().getAsString())).append("</setting>");
            }
        }
        return Reply.xml(xml.append("</AppSettings>").toString());
    }

    /** While the history service is down, pages of history are refused (503). */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * The account's transactions dated from startDate to endDate (today when absent), newest
     * first; each posted one carries the account's balance after it (ledgerBalance), worked back
     * from the current balance.
     */
    private Reply transactions(Map<String, String> form, String serverUrl) {
        if (!available) {
            return Reply.error(503, "SERVICE_UNAVAILABLE", "SYSTEM_ERROR", "Account history is not available right now.");
        }
        LocalDate today = LocalDate.now();
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(form.getOrDefault("startDate", ""));
            end = form.containsKey("endDate") ? LocalDate.parse(form.get("endDate")) : today;
        } catch (DateTimeParseException e) {
            return Reply.error(400, "INVALID_DATE", "APP_ERROR", "The dates must be yyyy-MM-dd.");
        }
        String accountId = form.get("accountId");
        StringBuilder xml = new StringBuilder("<AccountTransactions><accountId>").append(Reply.escape(accountId))
                .append("</accountId><range><startDate>").append(start).append("</startDate><endDate>")
                .append(end).append("</endDate></range>");
        synchronized (bank) {
            JsonObject account = accountOf(form);
            if (account == null) {
                return noAccount(form);
            }
            BigDecimal balance = new BigDecimal(account.get("currentBalance").getAsString());
            for (JsonObject item : transactionsOf(accountId)) {
                LocalDate date = today.minusDays(item.get("daysAgo").getAsInt());
                boolean pending = StubServer.flag(item, "pending");
                boolean credit = StubServer.flag(item, "credit");
                BigDecimal amount = new BigDecimal(item.get("amount").getAsString());
                String ledger = balance.toPlainString();
                if (!pending) {
                    balance = credit ? balance.subtract(amount) : balance.add(amount);
                }
                if (date.isBefore(start) || date.isAfter(end)) {
                    continue;
                }
                xml.append("<accountTransaction><accountId>").append(Reply.escape(accountId))
                        .append("</accountId><transactionDate>").append(date).append("</transactionDate>")
                        .append(Reply.xml(without(item, "daysAgo", "amount", "pending", "credit")))
                        .append("<amount><amount>").append(amount.toPlainString()).append("</amount></amount><pending>")
                        .append(pending).append("</pending><creditTransaction>").append(credit).append("</creditTransaction>");
                if (!pending) {
                    xml.append("<ledgerBalance><amount>").append(ledger).append("</amount></ledgerBalance>");
                }
                xml.append("</accountTransaction>");
            }
        }
        return Reply.xml(xml.append("</AccountTransactions>").toString());
    }

    /** The front and back of a check of the account, as base64 PNG images. */
    private Reply checkImage(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            if (accountOf(form) == null) {
                return noAccount(form);
            }
            for (JsonObject item : transactionsOf(form.get("accountId"))) {
                if (item.has("checkImageIdentifier")
                        && item.get("checkImageIdentifier").getAsString().equals(form.get("checkImageIdentifier"))) {
                    return Reply.xml("<CheckImage><frontImage>" + checkPng(item, true) + "</frontImage><backImage>"
                            + checkPng(item, false) + "</backImage></CheckImage>");
                }
            }
        }
        return Reply.error(404, "CHECK_IMAGE_NOT_FOUND", "USER_ERROR", "The image of this check is not available.");
    }

    /** The account of the form's accountId when the session's customer holds it, else null. */
    private JsonObject accountOf(Map<String, String> form) {
        JsonObject user = bank.getSessionUser(form.get("sessionId"));
        if (user == null) {
            return null;
        }
        for (JsonElement account : bank.getCustomerOf(user).getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("id").getAsString().equals(form.get("accountId"))) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply noAccount(Map<String, String> form) {
        return bank.getSessionUser(form.get("sessionId")) == null ? StubServer.sessionEnded()
                : Reply.error(404, "ACCOUNT_NOT_FOUND", "USER_ERROR", "No such account.");
    }

    /** The account's transactions, newest first (pending ones before posted ones of the same day). */
    private List<JsonObject> transactionsOf(String accountId) {
        List<JsonObject> items = new ArrayList<>();
        JsonObject all = history.getAsJsonObject("transactions");
        if (accountId != null && all.has(accountId)) {
            for (JsonElement item : all.getAsJsonArray(accountId)) {
                items.add(item.getAsJsonObject());
            }
        }
        items.sort(Comparator.comparingInt((JsonObject item) -> item.get("daysAgo").getAsInt())
                .thenComparing(item -> !StubServer.flag(item, "pending")));
        return items;
    }

    private static JsonObject without(JsonObject item, String... names) {
        JsonObject copy = item.deepCopy();
        for (String name : names) {
            copy.remove(name);
        }
        return copy;
    }

    /**
     * A plain image of one side of the check: a check-sized rectangle whose shade comes from the
     * check's number (front) or a plain grey (back).
     */
    private static String checkPng(JsonObject item, boolean front) {
        int shade = Math.floorMod(item.get("checkNumberStr").getAsString().hashCode(), 64);
        int color = front ? (200 + shade / 2) << 16 | 230 << 8 | (255 - shade) : 0xd2d2d2;
        BufferedImage image = new BufferedImage(240, 108, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
