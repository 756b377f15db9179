/*
 * Stands in for the bank's bill pay back end and its payee directory, which cannot be had here:
 * the user's registration for bill pay (with its registration web page), payees, the accounts
 * bills are paid from, business dates, scheduled payments, e-bills, expedited delivery options,
 * and the merchant search and add-payee service of the add-payee SDK. State per user (by user
 * name) in the "billpay" section of bank.json.
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Map;

/**
 * Bill pay requests: 1042 data freshness, 1008 payees (mode 1 list, 2 one payee), 1083 one payee,
 * 1078 delete a payee (mode 3), 1088 update a payee, 1075 a payee's payments, 1007 funding accounts,
 * 1031 business dates, 1019 schedule a payment, 1020 scheduled payments, 1091 one payment, 1093
 * change a scheduled payment, 1011 cancel it, 1085 unpaid e-bills, 1079 a payee's e-bills, 1076
 * one e-bill, 1090 expedited options, 1082 a payee's payment rules, 1086 save a rule, 1087 delete
 * it. A user who has not registered for bill pay is refused with BILL_PAY_NOT_REGISTERED.
 * <p>
 * Pages: GET /billpay/FIID/register (the registration page; the session comes in the
 * intuit_sessionId header), POST /billpay/register/complete (registers the user and answers with
 * a redirect to cma://BPReg-Success). Add-payee service: GET /addpayee/merchants?query=Q (the
 * matching merchants, JSON), POST /addpayee/payees (merchantId, accountNumber, nickname).
 */
public final class BillPayDesk implements StubServer.Desk {

    private Bank bank;
    private JsonObject state;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        this.state = bank.section("billpay");
        // A seeded payment date "+N" is the Nth business day from today.
        if (state.has("payments")) {
            for (Map.Entry<String, JsonElement> byUser : state.getAsJsonObject("payments").entrySet()) {
                for (JsonElement payment : byUser.getValue().getAsJsonArray()) {
                    String date = payment.getAsJsonObject().get("paymentDate").getAsString();
                    if (date.startsWith("+")) {
                        payment.getAsJsonObject().addProperty("paymentDate",
                                addBusinessDays(LocalDate.now(), Integer.parseInt(date.substring(1))).toString());
                    }
                }
            }
        }
        server.handle(1042, (form, url) -> withUser(form, user -> freshness()));
        server.handle(1008, (form, url) -> withUser(form, user -> payees(user, form)));
        server.handle(1083, (form, url) -> withUser(form, user -> payees(user, form)));
        server.handle(1078, (form, url) -> withUser(form, user -> payees(user, form)));
        server.handle(1088, (form, url) -> withUser(form, user -> updatePayee(user, form)));
        server.handle(1075, (form, url) -> withUser(form, user -> payeeHistory(user, form)));
        server.handle(1091, (form, url) -> withUser(form, user -> payment(user, form)));
        server.handle(1093, (form, url) -> withUser(form, user -> updatePayment(user, form)));
        server.handle(1011, (form, url) -> withUser(form, user -> cancelPayment(user, form)));
        server.handle(1076, (form, url) -> withUser(form, user -> eBill(user, form)));
        server.handle(1082, (form, url) -> withUser(form, user -> paymentRules(user, form)));
        server.handle(1086, (form, url) -> withUser(form, user -> savePaymentRule(user, form)));
        server.handle(1087, (form, url) -> withUser(form, user -> deletePaymentRule(user, form)));
        server.handle(1007, (form, url) -> withUser(form, this::fundingAccounts));
        server.handle(1031, (form, url) -> withUser(form, user -> businessDates(user, form)));
        server.handle(1019, (form, url) -> withUser(form, user -> schedulePayment(user, form)));
        server.handle(1020, (form, url) -> withUser(form, this::scheduledPayments));
        server.handle(1085, (form, url) -> withUser(form, user -> eBills(user, null, "UnpaidBills")));
        server.handle(1079, (form, url) -> withUser(form, user -> eBills(user, form.get("payeeIds"), "EBills")));
        server.handle(1090, (form, url) -> withUser(form, user -> expeditedOptions(user, form)));
        server.serve("/billpay/", this::serveRegistration);
        server.serve("/addpayee/", this::serveAddPayee);
    }

    // ------------------------------------------------------------ state a test reads

    /** The user's payments, as JSON objects (id, payeeId, fundingAccountId, amount, paymentDate, memo, status). */
    public JsonArray getPayments(String userName) {
        synchronized (bank) {
            return of("payments", userName).deepCopy();
        }
    }

    /** The user's payees, as JSON objects. */
    public JsonArray getPayees(String userName) {
        synchronized (bank) {
            return of("payees", userName).deepCopy();
        }
    }

    /** The user's payment rules, as the XML the app sent with their ids. */
    public java.util.List<String> getPaymentRules(String userName) {
        synchronized (bank) {
            java.util.List<String> rules = new java.util.ArrayList<>();
            for (JsonElement rule : of("rules", userName)) {
                rules.add(rule.getAsJsonObject().get("xml").getAsString());
            }
            return rules;
        }
    }

    public boolean isRegistered(String userName) {
        synchronized (bank) {
            return registered().contains(new JsonPrimitive(Bank.normalize(userName)));
        }
    }

    // ------------------------------------------------------------ requests

    private interface UserRequest {
        Reply handle(String userName);
    }

    /** Runs the request for the session's registered user, under the bank's lock. */
    private Reply withUser(Map<String, String> form, UserRequest request) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return StubServer.sessionEnded();
            }
            String userName = Bank.normalize(user.get("userName").getAsString());
            if (!registered().contains(new JsonPrimitive(userName))) {
                return Reply.error(403, "BILL_PAY_NOT_REGISTERED", "USER_ERROR", "You have not registered for bill pay.");
            }
            return request.handle(userName);
        }
    }

    private JsonArray registered() {
        if (!state.has("registered")) {
            state.add("registered", new JsonArray());
        }
        return state.getAsJsonArray("registered");
    }

    /** The user's list of that kind (payees, payments, ebills), made empty when the user has none. */
    private JsonArray of(String kind, String userName) {
        if (!state.has(kind)) {
            state.add(kind, new JsonObject());
        }
        JsonObject byUser = state.getAsJsonObject(kind);
        if (!byUser.has(userName)) {
            byUser.add(userName, new JsonArray());
        }
        return byUser.getAsJsonArray(userName);
    }

    private JsonObject find(JsonArray list, String id) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply freshness() {
        StringBuilder xml = new StringBuilder("<BillsDataChange>");
        for (String name : new String[] {"Account", "Payment", "Bill", "Payee"}) {
            xml.append("<entity><name>").append(name).append("</name><fresh>true</fresh></entity>");
        }
        return Reply.xml(xml.append("</BillsDataChange>").toString());
    }

    private Reply payees(String userName, Map<String, String> form) {
        JsonArray payees = of("payees", userName);
        if ("1".equals(form.get("mode"))) {
            StringBuilder xml = new StringBuilder("<Payees>");
            for (JsonElement payee : payees) {
                xml.append("<Payee>").append(Reply.xml(payee.getAsJsonObject())).append("</Payee>");
            }
            return Reply.xml(xml.append("</Payees>").toString());
        }
        JsonObject payee = find(payees, form.getOrDefault("payeeId", ""));
        if (payee == null) {
            return Reply.error(404, "PAYEE_NOT_FOUND", "USER_ERROR", "There is no such payee.");
        }
        if ("3".equals(form.get("mode"))) {
            payees.remove(payee);
            for (JsonElement payment : of("payments", userName)) {
                if (isScheduled(payment.getAsJsonObject()) && payment.getAsJsonObject().get("payeeId").getAsString()
                        .equals(payee.get("id").getAsString())) {
                    payment.getAsJsonObject().addProperty("status", "CANCELLED");
                }
            }
        }
        return Reply.xml("<PayeeDetails><Payee>" + Reply.xml(payee) + "</Payee></PayeeDetails>");
    }

    private static boolean isScheduled(JsonObject payment) {
        return "SCHEDULED".equals(payment.get("status").getAsString());
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Saves a payee: the account number is required; a payee without a merchant (UNMANAGED) also
     * needs its name and address, with a ZIP code of 5 or 9 digits and a phone of 10 digits, if any.
     */
    private Reply updatePayee(String userName, Map<String, String> form) {
        JsonObject payee = find(of("payees", userName), form.getOrDefault("payeeId", ""));
        if (payee == null) {
            return Reply.error(404, "PAYEE_NOT_FOUND", "USER_ERROR", "There is no such payee.");
        }
        if (isBlank(form.get("accountNumber")) && !"UNMANAGED".equals(payee.get("payeeType").getAsString())) {
            return refused("ACCOUNT_NUMBER_REQUIRED", "Enter the account number.");
        }
        if ("UNMANAGED".equals(payee.get("payeeType").getAsString())) {
            for (String field : new String[] {"name", "address1", "city", "state", "postalCode"}) {
                if (isBlank(form.get(field))) {
                    return refused("FIELD_REQUIRED", "Enter the payee's " + field + ".");
                }
            }
            if (!form.get("postalCode").matches("\\d{5}(\\d{4})?")) {
                return refused("INVALID_ZIP", "The ZIP code must have 5 or 9 digits.");
            }
            if (!isBlank(form.get("phoneNumber")) && !form.get("phoneNumber").replaceAll("\\D", "").matches("1?\\d{10}")) {
                return refused("INVALID_PHONE", "The phone number must have 10 digits.");
            }
            payee.addProperty("name", form.get("name").trim());
            JsonObject address = new JsonObject();
            for (String field : new String[] {"address1", "address2", "city", "state", "postalCode"}) {
                address.addProperty(field, isBlank(form.get(field)) ? null : form.get(field).trim());
            }
            payee.add("address", address);
            if (!isBlank(form.get("phoneNumber"))) {
                JsonObject phone = new JsonObject();
                phone.addProperty("number", form.get("phoneNumber").replaceAll("\\D", ""));
                payee.add("phoneNumber", phone);
            }
        }
        payee.addProperty("accountNumber", form.getOrDefault("accountNumber", "").trim());
        payee.addProperty("nickname", isBlank(form.get("nickname")) ? null : form.get("nickname").trim());
        return Reply.xml("<PayeeDetails><Payee>" + Reply.xml(payee) + "</Payee></PayeeDetails>");
    }

    /** The payments to the payee, the latest payment date first. */
    private Reply payeeHistory(String userName, Map<String, String> form) {
        String payeeId = form.getOrDefault("payeeId", "");
        StringBuilder xml = new StringBuilder("<PayeeHistory><payeeId>" + Reply.escape(payeeId) + "</payeeId>");
        java.util.List<JsonObject> payments = new java.util.ArrayList<>();
        for (JsonElement payment : of("payments", userName)) {
            if (payment.getAsJsonObject().get("payeeId").getAsString().equals(payeeId)) {
                payments.add(payment.getAsJsonObject());
            }
        }
        payments.sort((a, b) -> b.get("paymentDate").getAsString().compareTo(a.get("paymentDate").getAsString()));
        for (JsonObject payment : payments) {
            xml.append("<Payment>").append(Reply.xml(payment)).append("</Payment>");
        }
        return Reply.xml(xml.append("</PayeeHistory>").toString());
    }

    private Reply payment(String userName, Map<String, String> form) {
        JsonObject payment = find(of("payments", userName), form.getOrDefault("paymentId", ""));
        return payment == null ? Reply.error(404, "PAYMENT_NOT_FOUND", "USER_ERROR", "There is no such payment.")
                : Reply.xml("<SchedulePaymentConfirmation><Payment>" + Reply.xml(payment) + "</Payment></SchedulePaymentConfirmation>");
    }

    /** Changes a scheduled payment's account, amount, date and memo, with the checks of a new payment. */
    private Reply updatePayment(String userName, Map<String, String> form) {
        JsonObject payment = find(of("payments", userName), form.getOrDefault("paymentId", ""));
        if (payment == null || !isScheduled(payment)) {
            return Reply.error(404, "PAYMENT_NOT_SCHEDULED", "USER_ERROR", "Only a scheduled payment can be changed.");
        }
        Map<String, String> changed = new java.util.HashMap<>(form);
        changed.put("payeeId", payment.get("payeeId").getAsString());
        changed.put("deliveryMethod", payment.get("deliveryMethod").getAsString());
        Reply refusal = checkPayment(userName, changed);
        if (refusal != null) {
            return refusal;
        }
        fill(userName, payment, changed);
        return Reply.xml("<SchedulePaymentConfirmation><Payment>" + Reply.xml(payment) + "</Payment></SchedulePaymentConfirmation>");
    }

    private Reply cancelPayment(String userName, Map<String, String> form) {
        JsonObject payment = find(of("payments", userName), form.getOrDefault("paymentId", ""));
        if (payment == null || !isScheduled(payment)) {
            return Reply.error(404, "PAYMENT_NOT_SCHEDULED", "USER_ERROR", "Only a scheduled payment can be cancelled.");
        }
        payment.addProperty("status", "CANCELLED");
        return Reply.xml("<CancelPayment/>");
    }

    private Reply eBill(String userName, Map<String, String> form) {
        JsonObject bill = find(of("ebills", userName), form.getOrDefault("billId", ""));
        return bill == null ? Reply.error(404, "EBILL_NOT_FOUND", "USER_ERROR", "There is no such e-bill.")
                : Reply.xml("<EBillDetails><EBill>" + Reply.xml(bill) + "</EBill></EBillDetails>");
    }

    /** The user's deposit accounts; the first is the default. */
    private Reply fundingAccounts(String userName) {
        StringBuilder xml = new StringBuilder("<FundingAccounts>");
        boolean first = true;
        for (JsonElement element : bank.getCustomerOf(bank.getUser(userName)).getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if ("DEPOSIT".equals(account.get("category").getAsString())) {
                JsonObject funding = new JsonObject();
                funding.addProperty("id", account.get("id").getAsString());
                funding.addProperty("name", account.get("description").getAsString());
                funding.add("nickname", account.get("nickName"));
                funding.addProperty("accountNumber", account.get("displayAccountNumber").getAsString());
                funding.addProperty("default", first);
                xml.append("<FundingAccount>").append(Reply.xml(funding)).append("</FundingAccount>");
                first = false;
            }
        }
        return Reply.xml(xml.append("</FundingAccounts>").toString());
    }

    /**
     * Only Saturday and Sunday are treated as non-business days here, so a bank holiday that falls
     * on a weekday counts as a business day when payment dates, lead days and delivery dates are
     * worked out; a US bank's business days also leave out Federal Reserve holidays.
     */
    private static boolean isBusinessDay(LocalDate date) {
        return date.getDayOfWeek() != DayOfWeek.SATURDAY && date.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    private static LocalDate addBusinessDays(LocalDate date, int days) {
        LocalDate result = date;
        for (int added = 0; added < days; ) {
            result = result.plusDays(1);
            if (isBusinessDay(result)) {
                added++;
            }
        }
        return result;
    }

    private static int leadDays(JsonObject payee) {
        return payee.has("leadDays") ? payee.get("leadDays").getAsInt() : 0;
    }

    /** The lead days of that delivery method: its expedited option's, else the payee's. */
    private int leadDays(JsonObject payee, String deliveryMethod) {
        for (JsonElement option : state.has("expeditedOptions") ? state.getAsJsonArray("expeditedOptions") : new JsonArray()) {
            if (deliveryMethod.equals(option.getAsJsonObject().get("deliveryMethod").getAsString())) {
                return option.getAsJsonObject().get("leadDays").getAsInt();
            }
        }
        return leadDays(payee);
    }

    /** The business days from the start date (not before today) to the end date, with their delivery dates. */
    private Reply businessDates(String userName, Map<String, String> form) {
        JsonObject payee = find(of("payees", userName), form.getOrDefault("payeeId", ""));
        if (payee == null) {
            return Reply.error(404, "PAYEE_NOT_FOUND", "USER_ERROR", "There is no such payee.");
        }
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(form.get("startDate"));
            end = LocalDate.parse(form.get("endDate"));
        } catch (DateTimeParseException | NullPointerException e) {
            return Reply.error(400, "INVALID_DATE_RANGE", "SYSTEM_ERROR", "The dates must be given as yyyy-MM-dd.");
        }
        StringBuilder xml = new StringBuilder("<BusinessDates>");
        for (LocalDate date = start.isBefore(LocalDate.now()) ? LocalDate.now() : start; !date.isAfter(end); date = date.plusDays(1)) {
            if (isBusinessDay(date)) {
                xml.append("<BusinessDate><date>").append(date).append("</date><expectedDeliveryDate>")
                        .append(addBusinessDays(date, leadDays(payee))).append("</expectedDeliveryDate></BusinessDate>");
            }
        }
        return Reply.xml(xml.append("</BusinessDates>").toString());
    }

    private static Reply refused(String code, String message) {
        return Reply.error(400, code, "USER_ERROR", message);
    }

    /**
     * Schedules a payment on a business day from today on, from one of the user's deposit accounts,
     * of at most its available balance.
     */
    private Reply schedulePayment(String userName, Map<String, String> form) {
        Reply refusal = checkPayment(userName, form);
        if (refusal != null) {
            return refusal;
        }
        JsonArray payments = of("payments", userName);
        JsonObject payment = new JsonObject();
        int count = 0;
        for (Map.Entry<String, JsonElement> byUser : state.getAsJsonObject("payments").entrySet()) {
            count += byUser.getValue().getAsJsonArray().size();
        }
        payment.addProperty("id", "PM-" + (1001 + count));
        payment.addProperty("confirmationNumber", "BP" + (700001 + count));
        payment.addProperty("payeeId", form.get("payeeId"));
        payment.addProperty("status", "SCHEDULED");
        payment.addProperty("deliveryMethod", form.getOrDefault("deliveryMethod", "STANDARD"));
        fill(userName, payment, form);
        payments.add(payment);
        if (form.containsKey("billId")) {
            JsonObject bill = find(of("ebills", userName), form.get("billId"));
            if (bill != null) {
                bill.addProperty("paymentStatus", "SCHEDULED");
            }
        }
        return Reply.xml("<SchedulePaymentConfirmation><Payment>" + Reply.xml(payment) + "</Payment></SchedulePaymentConfirmation>");
    }

    /** The user's deposit account of that id, or null. */
    private JsonObject fundingAccount(String userName, String accountId) {
        for (JsonElement account : bank.getCustomerOf(bank.getUser(userName)).getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("id").getAsString().equals(accountId)
                    && "DEPOSIT".equals(account.getAsJsonObject().get("category").getAsString())) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static BigDecimal amount(Map<String, String> form) {
        try {
            return new BigDecimal(form.getOrDefault("amount", "").replace(",", "").replace("$", ""));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Why the payment can't be made, or null: a payment goes to one of the user's payees, from one
     * of the user's deposit accounts, of at most its available balance, on a business day from
     * today on; faster delivery only to a payee that offers it.
     */
    private Reply checkPayment(String userName, Map<String, String> form) {
        JsonObject payee = find(of("payees", userName), form.getOrDefault("payeeId", ""));
        if (payee == null) {
            return Reply.error(404, "PAYEE_NOT_FOUND", "USER_ERROR", "There is no such payee.");
        }
        JsonObject fundingAccount = fundingAccount(userName, form.getOrDefault("fundingAccountId", ""));
        if (fundingAccount == null) {
            return refused("INVALID_FUNDING_ACCOUNT", "Bills can only be paid from your checking or savings accounts.");
        }
        BigDecimal amount = amount(form);
        if (amount.signum() <= 0 || amount.scale() > 2) {
            return refused("INVALID_AMOUNT", "Enter an amount greater than zero.");
        }
        if (amount.compareTo(fundingAccount.get("availableBalance").getAsBigDecimal()) > 0) {
            return refused("INSUFFICIENT_FUNDS", "The amount is more than the available balance of the account.");
        }
        LocalDate date;
        try {
            date = LocalDate.parse(form.getOrDefault("paymentDate", ""));
        } catch (DateTimeParseException e) {
            date = null;
        }
        if (date == null || date.isBefore(LocalDate.now()) || !isBusinessDay(date)) {
            return refused("INVALID_PAYMENT_DATE", "Payments can be made on business days from today on.");
        }
        String deliveryMethod = form.getOrDefault("deliveryMethod", "STANDARD");
        if (!"STANDARD".equals(deliveryMethod) && !StubServer.flag(payee, "supportExpeditedPayment")) {
            return refused("DELIVERY_METHOD_NOT_SUPPORTED", "This payee cannot be paid faster.");
        }
        if ("OVERNIGHT_CHECK".equals(deliveryMethod) && !form.containsKey("address1")) {
            return refused("ADDRESS_REQUIRED", "An overnight check needs the address to send it to.");
        }
        return null;
    }

    /** Writes the payment's account, amount, date, memo and e-bill, with the names and dates they bring. */
    private void fill(String userName, JsonObject payment, Map<String, String> form) {
        JsonObject payee = find(of("payees", userName), payment.get("payeeId").getAsString());
        JsonObject account = fundingAccount(userName, form.get("fundingAccountId"));
        LocalDate date = LocalDate.parse(form.get("paymentDate"));
        payment.addProperty("payeeName", payee.has("nickname") ? payee.get("nickname").getAsString() : payee.get("name").getAsString());
        payment.addProperty("payeeAccountNumber", payee.get("accountNumber").getAsString());
        payment.addProperty("fundingAccountId", account.get("id").getAsString());
        payment.addProperty("fundingAccountName", account.has("nickName") ? account.get("nickName").getAsString()
                : account.get("description").getAsString());
        payment.addProperty("amount", amount(form).setScale(2).toPlainString());
        payment.addProperty("paymentDate", date.toString());
        payment.addProperty("deliveryDate", addBusinessDays(date, leadDays(payee, payment.get("deliveryMethod").getAsString())).toString());
        payment.addProperty("memo", isBlank(form.get("memo")) ? null : form.get("memo"));
        payment.addProperty("billId", form.get("billId"));
        if (form.containsKey("address1")) {
            JsonObject address = new JsonObject();
            for (String field : new String[] {"address1", "address2", "city", "state", "postalCode", "country"}) {
                address.addProperty(field, form.get(field));
            }
            payment.add("address", address);
        }
    }

    private Reply scheduledPayments(String userName) {
        StringBuilder xml = new StringBuilder("<Success><Payments>");
        for (JsonElement payment : of("payments", userName)) {
            if (isScheduled(payment.getAsJsonObject())) {
                xml.append("<Payment>").append(Reply.xml(payment.getAsJsonObject())).append("</Payment>");
            }
        }
        return Reply.xml(xml.append("</Payments></Success>").toString());
    }

    /** The unpaid e-bills of all payees (no payee ids), or all e-bills of the payees named. */
    private Reply eBills(String userName, String payeeIds, String root) {
        StringBuilder xml = new StringBuilder("<" + root + ">");
        for (JsonElement element : of("ebills", userName)) {
            JsonObject bill = element.getAsJsonObject();
            boolean wanted = payeeIds == null || payeeIds.isEmpty()
                    ? "UNPAID".equals(bill.get("paymentStatus").getAsString())
                    : ("," + payeeIds + ",").contains("," + bill.get("payeeId").getAsString() + ",");
            if (wanted) {
                xml.append("<EBill>").append(Reply.xml(bill)).append("</EBill>");
            }
        }
        return Reply.xml(xml.append("</").append(root).append(">").toString());
    }

    /** The FI's expedited options, for a payee that can be paid faster: next business day, delivery the day after. */
    private Reply expeditedOptions(String userName, Map<String, String> form) {
        JsonObject payee = find(of("payees", userName), form.getOrDefault("payeeId", ""));
        if (payee == null) {
            return Reply.error(404, "PAYEE_NOT_FOUND", "USER_ERROR", "There is no such payee.");
        }
        StringBuilder xml = new StringBuilder("<PaymentOptions>");
        if (StubServer.flag(payee, "supportExpeditedPayment") && state.has("expeditedOptions")) {
            LocalDate payOn = isBusinessDay(LocalDate.now()) ? LocalDate.now() : addBusinessDays(LocalDate.now(), 1);
            for (JsonElement element : state.getAsJsonArray("expeditedOptions")) {
                JsonObject option = element.getAsJsonObject().deepCopy();
                option.addProperty("nextPaymentDate", payOn.toString());
                option.addProperty("expectedDeliveryDate", addBusinessDays(payOn, option.get("leadDays").getAsInt()).toString());
                xml.append("<PaymentOption>").append(Reply.xml(option)).append("</PaymentOption>");
            }
        }
        return Reply.xml(xml.append("</PaymentOptions>").toString());
    }

    private static String element(String xml, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private Reply paymentRules(String userName, Map<String, String> form) {
        String payeeId = form.getOrDefault("payeeId", "");
        StringBuilder xml = new StringBuilder("<PaymentRules><payeeId>" + Reply.escape(payeeId) + "</payeeId>");
        for (JsonElement rule : of("rules", userName)) {
            if (rule.getAsJsonObject().get("payeeId").getAsString().equals(payeeId)) {
                xml.append(rule.getAsJsonObject().get("xml").getAsString());
            }
        }
        return Reply.xml(xml.append("</PaymentRules>").toString());
    }

    /**
     * Saves a payee's rule (its XML, given an id): it pays from one of the user's deposit accounts;
     * a recurring rule pays an amount above zero on a frequency.
     */
    private Reply savePaymentRule(String userName, Map<String, String> form) {
        JsonObject payee = find(of("payees", userName), form.getOrDefault("payeeId", ""));
        String xml = form.getOrDefault("paymentRule", "").replaceFirst("^<\\?xml[^>]*>", "").trim();
        if (payee == null) {
            return Reply.error(404, "PAYEE_NOT_FOUND", "USER_ERROR", "There is no such payee.");
        }
        if (fundingAccount(userName, String.valueOf(element(xml, "accountId"))) == null) {
            return refused("INVALID_FUNDING_ACCOUNT", "Choose the account to pay from.");
        }
        if (xml.contains("<recurringRule")) {
            String amount = element(xml, "amount");
            Map<String, String> check = new java.util.HashMap<>();
            check.put("amount", String.valueOf(amount));
            if (amount(check).signum() <= 0 || element(xml, "frequency") == null) {
                return refused("INVALID_AMOUNT", "Enter an amount greater than zero and how often to pay it.");
            }
        }
        JsonArray rules = of("rules", userName);
        String id = element(xml, "id");
        if (id == null) {
            id = "RL-" + (rules.size() + 1);
            xml = xml.replaceFirst("(<PaymentRule[^>]*>)", "$1<id>" + id + "</id>");
        }
        for (int i = rules.size() - 1; i >= 0; i--) {
            if (rules.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                rules.remove(i);
            }
        }
        JsonObject rule = new JsonObject();
        rule.addProperty("id", id);
        rule.addProperty("payeeId", payee.get("id").getAsString());
        rule.addProperty("xml", xml);
        rules.add(rule);
        return Reply.xml("<PaymentRuleDetails>" + xml + "</PaymentRuleDetails>");
    }

    private Reply deletePaymentRule(String userName, Map<String, String> form) {
        JsonArray rules = of("rules", userName);
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).getAsJsonObject().get("id").getAsString().equals(form.get("paymentRuleId"))) {
                rules.remove(i);
                return Reply.xml("<DeletePaymentRule/>");
            }
        }
        return Reply.error(404, "RULE_NOT_FOUND", "USER_ERROR", "There is no such payment rule.");
    }

    // ------------------------------------------------------------ registration page

    private void serveRegistration(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        synchronized (bank) {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/billpay/register/complete")) {
                JsonObject user = bank.getSessionUser(StubServer.parseForm(StubServer.readAll(exchange.getRequestBody())).get("session"));
                if (user == null) {
                    exchange.getResponseHeaders().set("Location", "cma://BPReg-Fail");
                } else {
                    JsonPrimitive name = new JsonPrimitive(Bank.normalize(user.get("userName").getAsString()));
                    if (!registered().contains(name)) {
                        registered().add(name);
                    }
                    exchange.getResponseHeaders().set("Location", "cma://BPReg-Success");
                }
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            if (!path.equals("/billpay/" + bank.getFiid() + "/register")) {
                reply = Reply.error(404, "NOT_FOUND", "SYSTEM_ERROR", "No page " + path + ".");
            } else {
                String sessionId = exchange.getRequestHeaders().getFirst("intuit_sessionId");
                reply = Reply.bytes("text/html; charset=UTF-8", (bank.getSessionUser(sessionId) == null
                        ? "<html><body><p>Your session has ended.</p><a href=\"cma://BPReg-Fail\">Close</a></body></html>"
                        : "<html><body><h1>Register for bill pay</h1><p>Pay your bills from your accounts.</p>"
                                + "<form method=\"post\" action=\"/billpay/register/complete\">"
                                + "<input type=\"hidden\" name=\"session\" value=\"" + Reply.escape(sessionId) + "\">"
                                + "<input type=\"submit\" value=\"Register\"></form>"
                                + "<a href=\"cma://BPReg-Cancel\">Cancel</a></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        }
        StubServer.send(exchange, reply);
    }

    // ------------------------------------------------------------ add-payee service

    private void serveAddPayee(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(exchange.getRequestHeaders().getFirst("sessionId"));
            if (user == null) {
                reply = StubServer.sessionEnded();
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/addpayee/merchants")) {
                String raw = exchange.getRequestURI().getRawQuery();
                String query = raw != null && raw.startsWith("query=")
                        ? URLDecoder.decode(raw.substring(6), "UTF-8").toLowerCase(Locale.US) : "";
                JsonArray found = new JsonArray();
                for (JsonElement merchant : state.getAsJsonArray("merchants")) {
                    if (!query.isEmpty() && merchant.toString().toLowerCase(Locale.US).contains(query)) {
                        found.add(merchant);
                    }
                }
                reply = Reply.bytes("application/json; charset=UTF-8", found.toString().getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/addpayee/payees")) {
                reply = addPayee(Bank.normalize(user.get("userName").getAsString()),
                        StubServer.parseForm(StubServer.readAll(exchange.getRequestBody())));
            } else {
                reply = Reply.error(404, "NOT_FOUND", "SYSTEM_ERROR", "No service " + path + ".");
            }
        }
        StubServer.send(exchange, reply);
    }

    /** Adds the merchant as a payee of the user; the same merchant and account number twice is refused. */
    private Reply addPayee(String userName, Map<String, String> form) {
        JsonObject merchant = null;
        for (JsonElement element : state.getAsJsonArray("merchants")) {
            if (element.getAsJsonObject().getAsJsonObject("id").get("value").getAsString().equals(form.get("merchantId"))) {
                merchant = element.getAsJsonObject();
            }
        }
        String accountNumber = form.getOrDefault("accountNumber", "").trim();
        if (merchant == null) {
            return Reply.error(404, "MERCHANT_NOT_FOUND", "USER_ERROR", "There is no such company.");
        }
        if (accountNumber.isEmpty()) {
            return refused("ACCOUNT_NUMBER_REQUIRED", "Enter your account number.");
        }
        JsonArray payees = of("payees", userName);
        for (JsonElement payee : payees) {
            if (accountNumber.equals(payee.getAsJsonObject().get("accountNumber").getAsString())
                    && merchant.get("name").getAsString().equals(payee.getAsJsonObject().get("name").getAsString())) {
                return Reply.error(409, "DUPLICATE_PAYEE", "USER_ERROR", "You already have this payee.");
            }
        }
        JsonObject payee = new JsonObject();
        payee.addProperty("id", "PY-" + userName + "-" + (payees.size() + 1));
        payee.addProperty("name", merchant.get("name").getAsString());
        String nickname = form.getOrDefault("nickname", "").trim();
        payee.addProperty("nickname", nickname.isEmpty() ? null : nickname);
        payee.addProperty("accountNumber", accountNumber);
        payee.addProperty("merchantId", form.get("merchantId"));
        payee.addProperty("payeeType", "MANAGED");
        payee.add("defaultDeliveryMethod", merchant.get("defaultDeliveryMethod"));
        payee.add("leadDays", merchant.get("leadDays"));
        payee.addProperty("eBillStatus", "NOT_AVAILABLE");
        payees.add(payee);
        return Reply.bytes("application/json; charset=UTF-8", payee.toString().getBytes(StandardCharsets.UTF_8));
    }
}
