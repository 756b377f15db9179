/*
 * Stands in for the person-to-person payment provider behind the bank's server: a provider
 * session per signed-in user, the FI's P2P settings, the accounts a payment can be sent from,
 * the user's contacts with their phone numbers, and the user's payments, which can be sent and,
 * while the provider holds them for review, cancelled. Seeded from the "p2p" section of bank.json.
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
 * The P2P requests (types 1032-1041). A payment above the FI's review limit is held as PENDING;
 * others are PROCESSED at once. A payment to a contact with no confirmed phone number needs the
 * second-factor token (one of the contact's numbers, or a new one), which confirms that number.
 */
public final class P2PDesk implements StubServer.Desk {

    private Bank bank;
    private JsonObject p2p;
    /** The customer id of each open provider session, by provider session id. */
    private final Map<String, String> providerSessions = new HashMap<>();

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        this.p2p = bank.section("p2p");
        server.handle(1032, this::user);
        server.handle(1033, this::fi);
        server.handle(1034, this::accounts);
        server.handle(1035, this::contacts);
        server.handle(1036, this::payments);
        server.handle(1037, this::postPayment);
        server.handle(1041, this::cancelPayment);
    }

    /** A copy of the customer's payments as the provider keeps them. */
    public JsonArray getPayments(String customerId) {
        synchronized (bank) {
            return p2p.getAsJsonObject("users").getAsJsonObject(customerId).getAsJsonArray("payments").deepCopy();
        }
    }

    /** Opens the signed-in user's provider session (P2PUser). */
    private Reply user(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            String customerId = user.get("customerId").getAsString();
            if (!p2p.getAsJsonObject("users").has(customerId)) {
                return Reply.error(403, "P2P_NOT_ENROLLED", "USER_ERROR", "You are not signed up for person-to-person payments.");
            }
            String providerSessionId = UUID.randomUUID().toString();
            providerSessions.put(providerSessionId, customerId);
            return Reply.xml("<P2PUser><sessionId>" + providerSessionId + "</sessionId></P2PUser>");
        }
    }

    private Reply fi(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            if (member(form) == null) {
                return providerSessionEnded();
            }
            return Reply.xml("<P2PFI><phoneNumber>" + p2p.get("phoneNumber").getAsString() + "</phoneNumber><maxNoOfContacts>"
                    + p2p.get("maxNoOfContacts").getAsInt() + "</maxNoOfContacts></P2PFI>");
        }
    }

    /** The customer's deposit accounts that money can be sent from (P2PAccounts). */
    private Reply accounts(Map<String, String> form, String serverUrl) {
        StringBuilder xml = new StringBuilder("<P2PAccounts>");
        synchronized (bank) {
            if (member(form) == null) {
                return providerSessionEnded();
            }
            for (JsonElement element : bank.getCustomerOf(bank.getSessionUser(form.get("sessionId"))).getAsJsonArray("accounts")) {
                JsonObject account = element.getAsJsonObject();
                if (isSendingAccount(account)) {
                    xml.append("<account><id>").append(Reply.escape(account.get("id").getAsString())).append("</id><name>")
                            .append(Reply.escape(nameOf(account))).append("</name><displayAccountNumber>")
                            .append(Reply.escape(account.get("displayAccountNumber").getAsString()))
                            .append("</displayAccountNumber></account>");
                }
            }
        }
        return Reply.xml(xml.append("</P2PAccounts>").toString());
    }

    /** A page of the user's contacts (P2PContacts). */
    private Reply contacts(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject member = member(form);
            if (member == null) {
                return providerSessionEnded();
            }
            return Reply.xml("<P2PContacts>" + page(member.getAsJsonArray("contacts"), form, false) + "</P2PContacts>");
        }
    }

    /** A page of the user's payments, with the names of their contacts and accounts (P2PPayments). */
    private Reply payments(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject member = member(form);
            if (member == null) {
                return providerSessionEnded();
            }
            return Reply.xml("<P2PPayments>" + page(member.getAsJsonArray("payments"), form, true) + "</P2PPayments>");
        }
    }

    private String page(JsonArray items, Map<String, String> form, boolean payments) {
        int offset = Integer.parseInt(form.getOrDefault("pageOffset", "0"));
        int limit = Integer.parseInt(form.getOrDefault("pageLimit", "100"));
        StringBuilder xml = new StringBuilder("<totalCount>" + items.size() + "</totalCount>");
        String entry = payments ? "payment" : "contact";
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            xml.append('<').append(entry).append('>').append(Reply.xml(payments ? view(item, form) : item))
                    .append("</").append(entry).append('>');
        }
        return xml.toString();
    }

    /**
     * Sends a payment: the contact, the account (whose balances it is taken from), the amount,
     * the delivery speed and, for a contact with no confirmed phone, the second-factor token.
     */
    private Reply postPayment(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject member = member(form);
            if (member == null) {
                return providerSessionEnded();
            }
            JsonObject contact = find(member.getAsJsonArray("contacts"), form.get("contactId"));
            JsonObject account = sendingAccount(form, form.get("fromAccountId"));
            if (contact == null || account == null) {
                return Reply.error(400, "INVALID_PAYMENT", "USER_ERROR", "Choose a contact and an account to send from.");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(form.get("amount"));
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            if (amount.signum() <= 0) {
                return Reply.error(400, "INVALID_AMOUNT", "USER_ERROR", "Enter an amount greater than zero.");
            }
            if (amount.compareTo(account.get("availableBalance").getAsBigDecimal()) > 0) {
                return Reply.error(400, "INSUFFICIENT_FUNDS", "USER_ERROR", "The amount is more than the available balance of the account.");
            }
            String speed = form.get("transferSpeed");
            if (!"STANDARD".equals(speed) && !"NEXT_DAY".equals(speed)) {
                return Reply.error(400, "INVALID_SPEED", "USER_ERROR", "Choose how fast the money is delivered.");
            }
            if (!hasConfirmedPhone(contact)) {
                String token = form.get("SecondFactorToken");
                if (token == null) {
                    return Reply.error(400, "SECOND_FACTOR_REQUIRED", "USER_ERROR", "Choose the phone number of the contact to confirm the payment.");
                }
                String digits = token.replaceAll("\\D", "");
                if (digits.length() != 10) {
                    return Reply.error(400, "INVALID_PHONE_NUMBER", "USER_ERROR", "Enter a phone number of ten digits.");
                }
                confirmPhone(contact, digits);
            }
            adjustBalances(account, amount.negate());
            JsonObject payment = new JsonObject();
            payment.addProperty("id", "PM-" + UUID.randomUUID().toString().substring(0, 8));
            payment.addProperty("contactId", contact.get("id").getAsString());
            payment.addProperty("accountId", account.get("id").getAsString());
            payment.addProperty("amount", amount.setScale(2).toPlainString());
            payment.addProperty("transferSpeed", speed);
            payment.addProperty("status", amount.compareTo(p2p.get("reviewLimit").getAsBigDecimal()) > 0 ? "PENDING" : "PROCESSED");
            payment.addProperty("confirmationNumber", "P2P" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            member.getAsJsonArray("payments").add(payment);
            return Reply.xml("<payment>" + Reply.xml(view(payment, form)) + "</payment>");
        }
    }

    /** Cancels a payment that the provider holds: it is dropped and its amount goes back to the account. */
    private Reply cancelPayment(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject member = member(form);
            if (member == null) {
                return providerSessionEnded();
            }
            JsonArray payments = member.getAsJsonArray("payments");
            JsonObject payment = find(payments, form.get("paymentId"));
            if (payment == null) {
                return Reply.error(404, "PAYMENT_NOT_FOUND", "USER_ERROR", "There is no such payment.");
            }
            if (!"PENDING".equals(payment.get("status").getAsString())) {
                return Reply.error(400, "PAYMENT_NOT_CANCELLABLE", "USER_ERROR", "This payment has gone out and can no longer be cancelled.");
            }
            payments.remove(payment);
            JsonObject account = sendingAccount(form, payment.get("accountId").getAsString());
            if (account != null) {
                adjustBalances(account, payment.get("amount").getAsBigDecimal());
            }
            return Reply.xml("<P2PPaymentCancel/>");
        }
    }

    /** The payment as the app shows it: with its contact's name and token, and its account's name and number. */
    private JsonObject view(JsonObject payment, Map<String, String> form) {
        JsonObject view = payment.deepCopy();
        JsonObject contact = find(member(form).getAsJsonArray("contacts"), payment.get("contactId").getAsString());
        JsonObject account = sendingAccount(form, payment.get("accountId").getAsString());
        view.addProperty("firstName", contact.get("firstName").getAsString());
        view.addProperty("lastName", contact.get("lastName").getAsString());
        view.addProperty("token", contact.get("token").getAsString());
        if (account != null) {
            view.addProperty("accountName", nameOf(account));
            view.addProperty("displayAccountNumber", account.get("displayAccountNumber").getAsString());
        }
        return view;
    }

    /** The P2P record of the user whose bank session and provider session the request carries, or null. */
    private JsonObject member(Map<String, String> form) {
        JsonObject user = bank.getSessionUser(form.get("sessionId"));
        String customerId = providerSessions.get(form.get("providerSessionId"));
        if (user == null || customerId == null || !customerId.equals(user.get("customerId").getAsString())) {
            return null;
        }
        return p2p.getAsJsonObject("users").getAsJsonObject(customerId);
    }

    private JsonObject sendingAccount(Map<String, String> form, String accountId) {
        JsonObject account = find(bank.getCustomerOf(bank.getSessionUser(form.get("sessionId"))).getAsJsonArray("accounts"), accountId);
        return account != null && isSendingAccount(account) ? account : null;
    }

    private static boolean isSendingAccount(JsonObject account) {
        return "DEPOSIT".equals(account.get("category").getAsString())
                && StubServer.flag(account.getAsJsonObject("displayFlag"), "transferFrom");
    }

    private static String nameOf(JsonObject account) {
        return (account.has("nickName") ? account.get("nickName") : account.get("description")).getAsString();
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasConfirmedPhone(JsonObject contact) {
        for (JsonElement phone : contact.getAsJsonArray("phoneToken")) {
            if (StubServer.flag(phone.getAsJsonObject(), "confirmed")) {
                return true;
            }
        }
        return false;
    }

    /** Confirms the contact's phone number of those digits, adding it when the contact has no such number. */
    private static void confirmPhone(JsonObject contact, String digits) {
        for (JsonElement phone : contact.getAsJsonArray("phoneToken")) {
            if (phone.getAsJsonObject().get("phoneNumber").getAsString().equals(digits)) {
                phone.getAsJsonObject().addProperty("confirmed", true);
                return;
            }
        }
        JsonObject phone = new JsonObject();
        phone.addProperty("phoneNumber", digits);
        phone.addProperty("confirmed", true);
        contact.getAsJsonArray("phoneToken").add(phone);
    }

    private static void adjustBalances(JsonObject account, BigDecimal change) {
        for (String balance : new String[] {"availableBalance", "currentBalance"}) {
            account.addProperty(balance, account.get(balance).getAsBigDecimal().add(change).setScale(2).toPlainString());
        }
    }

    private static Reply providerSessionEnded() {
        return Reply.error(401, "P2P_SESSION_EXPIRED", "SYSTEM_ERROR", "Your payments session has ended. Please open it again.");
    }
}
