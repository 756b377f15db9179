/*
 * Stands in for the bank's transfer service: moves money between a customer's accounts and to the
 * customer's intra-FI recipients (accounts of other customers at the FI), answers the fee test and
 * the payoff test before a transfer, and keeps each customer's recipients. State: the "transfers"
 * section of stubs/data/bank.json (fees by account type, recipients by customer id) and the
 * accounts' balances in "customers".
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests: 1061 list, 1062 add and 1063 remove recipients; 1065 and 1066 test a transfer for its
 * fee; 1045 gives the to account's payoff amount; 1005 moves money between the customer's
 * accounts, 1064 to a recipient.
 */
public final class TransferDesk implements StubServer.Desk {

    private Bank bank;
    private JsonObject state;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        this.state = bank.section("transfers");
        server.handle(1061, (form, url) -> bank.withCustomer(form, this::recipients));
        server.handle(1062, (form, url) -> bank.withCustomer(form, this::addRecipient));
        server.handle(1063, (form, url) -> bank.withCustomer(form, this::removeRecipient));
        for (int type : new int[] {1005, 1045, 1064, 1065, 1066}) {
            server.handle(type, (form, url) -> bank.withCustomer(form, this::transfer));
        }
    }

    /** The customer's recipients at the server, as "nickName:accountId". */
    public List<String> recipients(String customerId) {
        synchronized (bank) {
            List<String> names = new ArrayList<>();
            for (JsonElement recipient : recipientsOf(customerId)) {
                names.add(recipient.getAsJsonObject().get("nickName").getAsString() + ":"
                        + recipient.getAsJsonObject().get("accountId").getAsString());
            }
            return names;
        }
    }

    /** The available balance of the customer's account with that id, or null. */
    public String availableBalance(String customerId, String accountId) {
        synchronized (bank) {
            JsonObject account = ownAccount(bank.getCustomer(customerId), accountId);
            return account != null ? account.get("availableBalance").getAsString() : null;
        }
    }

    private JsonArray recipientsOf(String customerId) {
        JsonObject all = state.has("recipients") ? state.getAsJsonObject("recipients") : new JsonObject();
        state.add("recipients", all);
        if (!all.has(customerId)) {
            all.add(customerId, new JsonArray());
        }
        return all.getAsJsonArray(customerId);
    }

    /** The recipient's account: the account of that id of the recipient's customer. */
    private JsonObject accountOf(JsonObject recipient) {
        return ownAccount(bank.getCustomer(recipient.get("customerId").getAsString()), recipient.get("accountId").getAsString());
    }

    private static JsonObject ownAccount(JsonObject customer, String accountId) {
        for (JsonElement account : customer.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("id").getAsString().equals(accountId)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private String recipientXml(JsonObject recipient) {
        JsonObject account = accountOf(recipient);
        return "<recipient><id>" + Reply.escape(recipient.get("id").getAsString()) + "</id><nickName>"
                + Reply.escape(recipient.get("nickName").getAsString()) + "</nickName><displayAccountNumber>"
                + Reply.escape(account.get("displayAccountNumber").getAsString()) + "</displayAccountNumber></recipient>";
    }

    private Reply recipients(Map<String, String> form, JsonObject customer) {
        StringBuilder xml = new StringBuilder("<Recipients>");
        for (JsonElement recipient : recipientsOf(customer.get("id").getAsString())) {
            xml.append(recipientXml(recipient.getAsJsonObject()));
        }
        return Reply.xml(xml.append("</Recipients>").toString());
    }

    /** Adds the other customer whose account has that number and whose name ends with the last name. */
    private Reply addRecipient(Map<String, String> form, JsonObject customer) {
        String nickName = form.getOrDefault("nickName", "").trim();
        String lastName = form.getOrDefault("lastName", "").trim().toLowerCase();
        for (JsonObject owner : bank.getCustomers()) {
            for (JsonElement account : owner.getAsJsonArray("accounts")) {
                JsonObject number = account.getAsJsonObject().getAsJsonObject("accountNumber");
                if (!nickName.isEmpty() && !lastName.isEmpty() && owner != customer && number != null
                        && number.get("hostValue").getAsString().equals(form.getOrDefault("accountNumber", "").trim())
                        && owner.getAsJsonObject("profile").get("name").getAsString().toLowerCase().endsWith(lastName)) {
                    int next = state.has("nextRecipient") ? state.get("nextRecipient").getAsInt() : 1;
                    state.addProperty("nextRecipient", next + 1);
                    JsonObject recipient = new JsonObject();
                    recipient.addProperty("id", "R-" + customer.get("id").getAsString() + "-" + next);
                    recipient.addProperty("nickName", nickName);
                    recipient.addProperty("customerId", owner.get("id").getAsString());
                    recipient.addProperty("accountId", account.getAsJsonObject().get("id").getAsString());
                    recipientsOf(customer.get("id").getAsString()).add(recipient);
                    return Reply.xml(recipientXml(recipient));
                }
            }
        }
        return Reply.error(404, "RECIPIENT_NOT_FOUND", "USER_ERROR", "No other member has an account with that number and last name.");
    }

    private Reply removeRecipient(Map<String, String> form, JsonObject customer) {
        JsonArray recipients = recipientsOf(customer.get("id").getAsString());
        for (JsonElement recipient : recipients) {
            if (recipient.getAsJsonObject().get("id").getAsString().equals(form.get("recipientId"))) {
                recipients.remove(recipient);
                return Reply.xml("<Recipients/>");
            }
        }
        return Reply.error(404, "RECIPIENT_NOT_FOUND", "USER_ERROR", "No such recipient.");
    }

    private Reply transfer(Map<String, String> form, JsonObject customer) {
        JsonObject from = ownAccount(customer, form.getOrDefault("fromAccount", ""));
        JsonObject to = null;
        if (form.containsKey("toRecipientId")) {
            for (JsonElement recipient : recipientsOf(customer.get("id").getAsString())) {
                if (recipient.getAsJsonObject().get("id").getAsString().equals(form.get("toRecipientId"))) {
                    to = accountOf(recipient.getAsJsonObject());
                }
            }
        } else {
            to = ownAccount(customer, form.getOrDefault("toAccount", ""));
        }
        if (from == null || to == null || from == to || !flag(from, "transferFrom") || !flag(to, "transferTo")) {
            return Reply.error(400, "INVALID_ACCOUNT", "USER_ERROR", "These accounts cannot be used for a transfer.");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(form.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        String type = form.getOrDefault("transferType", "");
        if ("TEST_LOC_PAYDOWN".equals(type)) {
            BigDecimal payoff = to.has("payOffAmount") ? new BigDecimal(to.get("payOffAmount").getAsString())
                    : new BigDecimal(to.get("currentBalance").getAsString()).abs();
            return Reply.xml("<Transfer><transferStatus>SUCCESS</transferStatus><toAcctPayOffAmount><amount>"
                    + payoff.setScale(2) + "</amount></toAcctPayOffAmount></Transfer>");
        }
        if (amount.signum() <= 0) {
            return Reply.error(400, "INVALID_AMOUNT", "USER_ERROR", "Please enter an amount greater than zero.");
        }
        JsonObject fees = state.has("fees") ? state.getAsJsonObject("fees") : new JsonObject();
        String fee = fees.has(from.get("accountType").getAsString()) ? fees.get(from.get("accountType").getAsString()).getAsString() : null;
        if (type.startsWith("TEST_")) {
            return Reply.xml("<Transfer><transferStatus>SUCCESS</transferStatus>"
                    + (fee != null ? "<transferFee><amount>" + fee + "</amount></transferFee>" : "") + "</Transfer>");
        }
        BigDecimal debit = amount.add(fee != null ? new BigDecimal(fee) : BigDecimal.ZERO);
        if (new BigDecimal(from.get("availableBalance").getAsString()).compareTo(debit) < 0) {
            return Reply.error(400, "INSUFFICIENT_FUNDS", "USER_ERROR", "The available balance of "
                    + from.get("description").getAsString() + " is too low for this transfer.");
        }
        add(from, debit.negate());
        add(to, amount);
        return Reply.xml("<Transfer><transferStatus>SUCCESS</transferStatus></Transfer>");
    }

    private static boolean flag(JsonObject account, String name) {
        return account.has("displayFlag") && StubServer.flag(account.getAsJsonObject("displayFlag"), name);
    }

    private static void add(JsonObject account, BigDecimal amount) {
        for (String balance : new String[] {"availableBalance", "currentBalance"}) {
            if (account.has(balance)) {
                account.addProperty(balance, new BigDecimal(account.get(balance).getAsString()).add(amount).setScale(2).toPlainString());
            }
        }
    }
}
