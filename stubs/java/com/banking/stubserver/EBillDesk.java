/*
 * Stands in for the bank's e-bill service, which cannot be had here: enrolling a payee in e-bills
 * through the form the payee asks for, viewing, filing and stopping e-bills. The forms are in the
 * "ebill" section of bank.json (by payee name), with the values users enrolled with; the payees
 * and their e-bills are bill pay's (the "billpay" section, by user name).
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * E-bill requests: 1077 an enrollment step (without token.* fields it answers with the payee's
 * form; with them it checks the required fields and those that must match the payee's records,
 * keeps the values and enrolls the payee, whose e-bills are then pending), 1080 where a bill is
 * viewed (the page GET /ebill/BILLID), 1089 a bill filed as paid, 1081 a payee's e-bills stopped.
 */
public final class EBillDesk implements StubServer.Desk {

    private Bank bank;
    private JsonObject state;
    private JsonObject billPay;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        this.state = bank.section("ebill");
        this.billPay = bank.section("billpay");
        server.handle(1077, (form, url) -> withUser(form, user -> enroll(user, form)));
        server.handle(1080, (form, url) -> withUser(form, user -> {
            JsonObject bill = find(list("ebills", user), form.get("billId"));
            return bill == null ? noBill() : Reply.xml("<ViewEBill><imageUrl>" + Reply.escape(url + "ebill/"
                    + bill.get("id").getAsString()) + "</imageUrl></ViewEBill>");
        }));
        server.handle(1089, (form, url) -> withUser(form, user -> file(user, form)));
        server.handle(1081, (form, url) -> withUser(form, user -> stop(user, form.get("payeeId"))));
        server.serve("/ebill/", this::serveBill);
    }

    /** The values the user enrolled the payee with (token id to value), or null. */
    public JsonObject getEnrollment(String userName, String payeeId) {
        synchronized (bank) {
            JsonObject users = state.getAsJsonObject("enrollments");
            JsonObject user = users != null ? users.getAsJsonObject(Bank.normalize(userName)) : null;
            return user != null && user.has(payeeId) ? user.getAsJsonObject(payeeId).deepCopy() : null;
        }
    }

    /** The payment status of the user's e-bill, or null when there is no such bill. */
    public String getBillStatus(String userName, String billId) {
        synchronized (bank) {
            JsonObject bill = find(list("ebills", Bank.normalize(userName)), billId);
            return bill != null ? bill.get("paymentStatus").getAsString() : null;
        }
    }

    private interface UserRequest {
        Reply handle(String userName);
    }

    private Reply withUser(Map<String, String> form, UserRequest request) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            return user == null ? StubServer.sessionEnded() : request.handle(Bank.normalize(user.get("userName").getAsString()));
        }
    }

    /** The user's bill pay list of that kind (payees, ebills); empty when none. */
    private JsonArray list(String kind, String userName) {
        JsonObject byUser = billPay.getAsJsonObject(kind);
        return byUser != null && byUser.has(userName) ? byUser.getAsJsonArray(userName) : new JsonArray();
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static Reply noBill() {
        return Reply.error(404, "EBILL_NOT_FOUND", "USER_ERROR", "There is no such e-bill.");
    }

    private Reply enroll(String userName, Map<String, String> form) {
        JsonObject payee = find(list("payees", userName), form.getOrDefault("payeeId", ""));
        if (payee == null) {
            return Reply.error(404, "PAYEE_NOT_FOUND", "USER_ERROR", "There is no such payee.");
        }
        String status = payee.has("eBillStatus") ? payee.get("eBillStatus").getAsString() : "NOT_AVAILABLE";
        JsonArray tokens = state.getAsJsonObject("forms").getAsJsonArray(payee.get("name").getAsString());
        if (tokens == null || !status.matches("BILLS_AVAILABLE|ENROLLMENT_FAILED|ACTIVE")) {
            return Reply.error(409, "EBILL_NOT_AVAILABLE", "USER_ERROR", "This payee does not offer e-bills.");
        }
        String payeeId = payee.get("id").getAsString();
        JsonObject enrolled = getEnrollment(userName, payeeId);
        if (form.keySet().stream().noneMatch(name -> name.startsWith("token."))) {
            StringBuilder xml = new StringBuilder("<EBillEnrollment><status>IN_PROGRESS</status><EBillEnrollmentData><payeeId>")
                    .append(Reply.escape(payeeId)).append("</payeeId>");
            for (JsonElement element : tokens) {
                JsonObject token = element.getAsJsonObject();
                String id = token.get("tokenId").getAsString();
                xml.append("<Token><tokenId>").append(Reply.escape(id)).append("</tokenId><label>")
                        .append(Reply.escape(token.get("label").getAsString())).append("</label><required>")
                        .append(StubServer.flag(token, "required")).append("</required>");
                if (enrolled != null && enrolled.has(id)) {
                    xml.append("<value>").append(Reply.escape(enrolled.get(id).getAsString())).append("</value>");
                }
                xml.append("</Token>");
            }
            return Reply.xml(xml.append("</EBillEnrollmentData></EBillEnrollment>").toString());
        }
        JsonObject values = new JsonObject();
        for (JsonElement element : tokens) {
            JsonObject token = element.getAsJsonObject();
            String id = token.get("tokenId").getAsString();
            String value = form.getOrDefault("token." + id, "").trim();
            String label = token.get("label").getAsString();
            if (value.isEmpty() && StubServer.flag(token, "required")) {
                return Reply.error(400, "EBILL_FIELD_REQUIRED", "USER_ERROR", label + " is required.");
            }
            if (token.has("matches") && !value.equals(field(payee, token.get("matches").getAsString()))) {
                return Reply.error(400, "EBILL_FIELD_MISMATCH", "USER_ERROR", label + " does not match the payee's records.");
            }
            if (!value.isEmpty()) {
                values.addProperty(id, value);
            }
        }
        if (!state.has("enrollments")) {
            state.add("enrollments", new JsonObject());
        }
        JsonObject users = state.getAsJsonObject("enrollments");
        if (!users.has(userName)) {
            users.add(userName, new JsonObject());
        }
        users.getAsJsonObject(userName).add(payeeId, values);
        if (!"ACTIVE".equals(status)) {
            payee.addProperty("eBillStatus", "ENROLLMENT_PENDING");
        }
        payee.addProperty("eBillEditable", true);
        return Reply.xml("<EBillEnrollment><status>COMPLETE</status></EBillEnrollment>");
    }

    /** A field of the payee's records, such as accountNumber or address.postalCode. */
    private static String field(JsonObject payee, String path) {
        JsonElement value = payee;
        for (String name : path.split("\\.")) {
            value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(name) : null;
        }
        return value != null ? value.getAsString() : null;
    }

    /** An unpaid bill paid elsewhere is filed: FILED_MARKED_PAID is the one status a user sets. */
    private Reply file(String userName, Map<String, String> form) {
        JsonObject bill = find(list("ebills", userName), form.getOrDefault("billId", ""));
        if (bill == null) {
            return noBill();
        }
        if (!"FILED_MARKED_PAID".equals(form.get("paymentStatus")) || !"UNPAID".equals(bill.get("paymentStatus").getAsString())) {
            return Reply.error(409, "EBILL_NOT_UNPAID", "USER_ERROR", "Only an unpaid e-bill can be filed as paid.");
        }
        bill.addProperty("paymentStatus", "FILED_MARKED_PAID");
        return Reply.xml("<Success/>");
    }

    /** The payee sends no more e-bills: its bills go and it may be enrolled again. */
    private Reply stop(String userName, String payeeId) {
        JsonObject payee = find(list("payees", userName), payeeId);
        if (payee == null) {
            return Reply.error(404, "PAYEE_NOT_FOUND", "USER_ERROR", "There is no such payee.");
        }
        payee.addProperty("eBillStatus", "BILLS_AVAILABLE");
        JsonArray bills = list("ebills", userName);
        for (int i = bills.size() - 1; i >= 0; i--) {
            if (payeeId.equals(bills.get(i).getAsJsonObject().get("payeeId").getAsString())) {
                bills.remove(i);
            }
        }
        return Reply.xml("<StopEBill><status>COMPLETE</status></StopEBill>");
    }

    /** The bill as a plain page: the payee, amounts and dates. */
    private void serveBill(HttpExchange exchange) throws IOException {
        String billId = exchange.getRequestURI().getPath().substring("/ebill/".length());
        Reply reply = null;
        synchronized (bank) {
            for (Map.Entry<String, JsonElement> user : billPay.getAsJsonObject("ebills").entrySet()) {
                JsonObject bill = find(user.getValue().getAsJsonArray(), billId);
                if (bill != null) {
                    reply = Reply.bytes("text/html; charset=UTF-8", ("<html><body><h1>" + Reply.escape(bill.get("payeeName").getAsString())
                            + "</h1><p>Amount due: " + bill.get("dueAmount").getAsString() + "</p><p>Minimum due: "
                            + bill.get("minDueAmount").getAsString() + "</p><p>Due on " + bill.get("dueDate").getAsString()
                            + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        StubServer.send(exchange, reply != null ? reply : noBill());
    }
}
