/*
 * Stands in for the bank's scheduling service: keeps each customer's scheduled recurring
 * transfers (subscriptions of event type SCHTRNSFR), lists them, takes new and changed ones as the
 * Subscription XML the app sends, checks them, and deletes them. State: the "schedules" section of
 * stubs/data/bank.json, one list of schedules per customer id, each with its conditions (FREQUENCY,
 * STARTDATE, LIFETYPE, ...) and its transfer (FROMACCT, TOACCT, TXNAMOUNT, MEMO, ...).
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Requests: 1067 lists the customer's schedules (Subscriptions), 1068 creates or changes one
 * (form field subscription, the Subscription XML; the answer is the schedule as kept), 1069
 * deletes the one with subscriptionId.
 */
public final class ScheduleDesk implements StubServer.Desk {

    private static final String MESSAGING = "http://schema.intuit.com/domain/banking/messaging/v1";
    private static final String COMMON = "http://schema.intuit.com/fs/common/v2";

    private Bank bank;
    private JsonObject state;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        this.state = bank.section("schedules");
        server.handle(1067, (form, url) -> bank.withCustomer(form, this::list));
        server.handle(1068, (form, url) -> bank.withCustomer(form, this::submit));
        server.handle(1069, (form, url) -> bank.withCustomer(form, this::delete));
    }

    /** The customer's schedules at the server, as "id:FREQUENCY:TXNAMOUNT:LIFETYPE". */
    public List<String> schedules(String customerId) {
        synchronized (bank) {
            List<String> schedules = new ArrayList<>();
            for (JsonElement each : schedulesOf(customerId)) {
                JsonObject schedule = each.getAsJsonObject();
                schedules.add(schedule.get("id").getAsString() + ":" + text(schedule, "conditions", "FREQUENCY") + ":"
                        + text(schedule, "transfer", "TXNAMOUNT") + ":" + text(schedule, "conditions", "LIFETYPE"));
            }
            return schedules;
        }
    }

    private static String text(JsonObject schedule, String part, String key) {
        JsonObject values = schedule.getAsJsonObject(part);
        return values.has(key) ? values.get(key).getAsString() : "";
    }

    private JsonArray schedulesOf(String customerId) {
        if (!state.has(customerId)) {
            state.add(customerId, new JsonArray());
        }
        return state.getAsJsonArray(customerId);
    }

    private Reply list(Map<String, String> form, JsonObject customer) {
        StringBuilder xml = new StringBuilder("<Subscriptions xmlns=\"" + MESSAGING + "\" xmlns:ns2=\"" + COMMON + "\">");
        for (JsonElement schedule : schedulesOf(customer.get("id").getAsString())) {
            xml.append(subscriptionXml("subscription", customer, schedule.getAsJsonObject()));
        }
        return Reply.xml(xml.append("</Subscriptions>").toString());
    }

    private Reply delete(Map<String, String> form, JsonObject customer) {
        JsonArray schedules = schedulesOf(customer.get("id").getAsString());
        for (JsonElement schedule : schedules) {
            if (schedule.getAsJsonObject().get("id").getAsString().equals(form.get("subscriptionId"))) {
                schedules.remove(schedule);
                return Reply.xml("<Subscriptions/>");
            }
        }
        return Reply.error(404, "SUBSCRIPTION_NOT_FOUND", "USER_ERROR", "No such scheduled transfer.");
    }

    /** Reads the Subscription XML, checks it and keeps it as a new schedule or in place of its id's. */
    private Reply submit(Map<String, String> form, JsonObject customer) {
        JsonObject schedule = new JsonObject();
        JsonObject conditions = new JsonObject();
        JsonObject transfer = new JsonObject();
        String id;
        try {
            Element root = parse(form.getOrDefault("subscription", ""));
            id = childText(root, "id");
            for (Element entry : descendants(child(root, "subscriptionEventConditionsMap"), "entry")) {
                conditions.addProperty(childText(entry, "key"), childText(entry, "value"));
            }
            for (Element action : descendants(child(root, "subscriptionActions"), "subscriptionAction")) {
                if ("TRNSFR".equals(childText(action, "name"))) {
                    for (Element entry : descendants(action, "entry")) {
                        transfer.addProperty(childText(entry, "key"), childText(entry, "value"));
                    }
                }
            }
            if (!"SCHTRNSFR".equals(childText(root, "eventTypeId"))) {
                throw new IllegalArgumentException("event type");
            }
            if (!customer.get("id").getAsString().equals(childText(root, "fiCustomerId"))) {
                return Reply.error(403, "CUSTOMER_MISMATCH", "APP_ERROR", "The scheduled transfer is not the signed-in customer's.");
            }
        } catch (Exception e) {
            return Reply.error(400, "INVALID_SUBSCRIPTION", "APP_ERROR", "The scheduled transfer could not be read.");
        }
        schedule.add("conditions", conditions);
        schedule.add("transfer", transfer);
        Reply refused = check(customer, conditions, transfer);
        if (refused != null) {
            return refused;
        }
        JsonArray schedules = schedulesOf(customer.get("id").getAsString());
        if (id != null && !id.isEmpty()) {
            JsonObject known = null;
            for (JsonElement each : schedules) {
                if (each.getAsJsonObject().get("id").getAsString().equals(id)) {
                    known = each.getAsJsonObject();
                }
            }
            if (known == null) {
                return Reply.error(404, "SUBSCRIPTION_NOT_FOUND", "USER_ERROR", "No such scheduled transfer.");
            }
            known.add("conditions", conditions);
            known.add("transfer", transfer);
            schedule = known;
        } else {
            int next = state.has("next") ? state.get("next").getAsInt() : 1;
            state.addProperty("next", next + 1);
            schedule.addProperty("id", "S-" + customer.get("id").getAsString() + "-" + next);
            schedule.addProperty("status", "A");
            schedules.add(schedule);
        }
        return Reply.xml(subscriptionXml("Subscription", customer, schedule).replaceFirst("<Subscription>",
                "<Subscription xmlns=\"" + MESSAGING + "\" xmlns:ns2=\"" + COMMON + "\">"));
    }

    /** The refusal of a schedule whose accounts, amount or dates do not hold, else null. */
    private static Reply check(JsonObject customer, JsonObject conditions, JsonObject transfer) {
        boolean from = false;
        boolean to = false;
        for (JsonElement account : customer.getAsJsonArray("accounts")) {
            String id = account.getAsJsonObject().get("id").getAsString();
            from |= id.equals(text(transfer, "FROMACCT"));
            to |= id.equals(text(transfer, "TOACCT"));
        }
        if (!from || !to || text(transfer, "FROMACCT").equals(text(transfer, "TOACCT"))) {
            return Reply.error(400, "INVALID_ACCOUNT", "USER_ERROR", "These accounts cannot be used for a transfer.");
        }
        try {
            if (new BigDecimal(text(transfer, "TXNAMOUNT")).signum() <= 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            return Reply.error(400, "INVALID_AMOUNT", "USER_ERROR", "Please enter an amount greater than zero.");
        }
        Date start = date(text(conditions, "STARTDATE"));
        Date today = date(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
        if (start == null || start.before(today)) {
            return Reply.error(400, "28012", "USER_ERROR", "The start date may not be in the past.");
        }
        String lifeType = text(conditions, "LIFETYPE");
        if ("ENDDATE".equals(lifeType)) {
            Date end = date(text(conditions, "ENDDATE"));
            if (end == null || !end.after(start)) {
                return Reply.error(400, "28013", "USER_ERROR", "The end date must be after the start date.");
            }
        } else if ("NUMBEROFEXECUTIONS".equals(lifeType)) {
            try {
                if (Integer.parseInt(text(conditions, "NUMBEROFEXECUTIONS")) < 1) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                return Reply.error(400, "28014", "USER_ERROR", "The number of transfers must be at least 1.");
            }
        }
        return null;
    }

    private static String text(JsonObject values, String key) {
        return values.has(key) ? values.get(key).getAsString() : "";
    }

    private static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The schedule as the element (Subscription alone, subscription in a list) that the app reads. */
    private String subscriptionXml(String element, JsonObject customer, JsonObject schedule) {
        StringBuilder xml = new StringBuilder("<").append(element).append("><id>").append(Reply.escape(schedule.get("id").getAsString()))
                .append("</id><fiId>").append(Reply.escape(bank.getFiid())).append("</fiId><fiCustomerId>")
                .append(Reply.escape(customer.get("id").getAsString()))
                .append("</fiCustomerId><eventTypeId>SCHTRNSFR</eventTypeId><status>").append(schedule.get("status").getAsString())
                .append("</status><subscriptionEventConditionsMap>").append(map(schedule.getAsJsonObject("conditions")))
                .append("</subscriptionEventConditionsMap><subscriptionActions><subscriptionAction><name>TRNSFR</name>")
                .append("<subscriptionActionAttributesMap>").append(map(schedule.getAsJsonObject("transfer")))
                .append("</subscriptionActionAttributesMap></subscriptionAction></subscriptionActions>");
        return xml.append("</").append(element).append(">").toString();
    }

    private static String map(JsonObject values) {
        StringBuilder xml = new StringBuilder("<ns2:map>");
        for (Map.Entry<String, JsonElement> value : values.entrySet()) {
            xml.append("<ns2:entry><ns2:key>").append(Reply.escape(value.getKey())).append("</ns2:key><ns2:value>")
                    .append(Reply.escape(value.getValue().getAsString())).append("</ns2:value></ns2:entry>");
        }
        return xml.append("</ns2:map>").toString();
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    private static List<Element> descendants(Element parent, String localName) {
        List<Element> found = new ArrayList<>();
        if (parent != null) {
            org.w3c.dom.NodeList nodes = parent.getElementsByTagNameNS("*", localName);
            for (int i = 0; i < nodes.getLength(); i++) {
                found.add((Element) nodes.item(i));
            }
        }
        return found;
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        Element child = child(parent, localName);
        return child != null ? child.getTextContent().trim() : null;
    }
}
