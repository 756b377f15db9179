/*
 * Stands in for the bank's alerts service, which cannot be had here: the event types it offers,
 * each customer's destinations (where alerts go: a device's push token) and alert subscriptions
 * (an event on an account, its condition, the destinations it goes to), and the alerts it sent.
 * State per customer, seeded from the "alerts" section of stubs/data/bank.json.
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The alerts service at /alerts/v1/fis/{fiId}/...: GET eventTypes; for a customer,
 * .../customers/{customerId}/destinations (GET, POST adds, PUT changes), .../subscriptions (GET,
 * POST adds, PUT changes) and .../messages?start=CURSOR (GET, the alerts sent since then, newest
 * first). Requests are signed in: the intuit_sessionId header names an open session of the
 * customer.
 */
public final class AlertsDesk implements StubServer.Desk {

    private static final String MESSAGING_NS = "http://schema.intuit.com/domain/banking/messaging/v1";
    private static final String COMMON_NS = "http://schema.intuit.com/fs/common/v2";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'-'Z");

    private Bank bank;
    private JsonObject alerts;

    @Override
    public void open(StubServer server, Bank bank) {
        this.bank = bank;
        alerts = bank.section("alerts");
        // The seeded alerts were sent some days before the server started.
        for (Map.Entry<String, JsonElement> customer : customers().entrySet()) {
            for (JsonElement message : messagesOf(customer.getValue().getAsJsonObject())) {
                JsonObject sent = message.getAsJsonObject();
                if (sent.has("sentDaysAgo")) {
                    sent.addProperty("sentDateTime", ZonedDateTime.now().minusDays(sent.get("sentDaysAgo").getAsLong()).format(TIME));
                    sent.remove("sentDaysAgo");
                }
            }
        }
        server.serve("/alerts/", this::serve);
    }

    /** The customer's subscriptions as the service keeps them (id, eventTypeId, status, conditions, actions). */
    public JsonArray subscriptions(String customerId) {
        synchronized (bank) {
            return customer(customerId).getAsJsonArray("subscriptions").deepCopy();
        }
    }

    private JsonObject customers() {
        if (!alerts.has("customers")) {
            alerts.add("customers", new JsonObject());
        }
        return alerts.getAsJsonObject("customers");
    }

    private JsonObject customer(String customerId) {
        JsonObject customers = customers();
        if (!customers.has(customerId)) {
            customers.add(customerId, new JsonObject());
        }
        JsonObject customer = customers.getAsJsonObject(customerId);
        for (String list : new String[] {"destinations", "subscriptions", "messages"}) {
            if (!customer.has(list)) {
                customer.add(list, new JsonArray());
            }
        }
        return customer;
    }

    private static JsonArray messagesOf(JsonObject customer) {
        return customer.has("messages") ? customer.getAsJsonArray("messages") : new JsonArray();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/alerts/v1/fis/".length()).split("/");
        String method = exchange.getRequestMethod();
        String body = StubServer.readAll(exchange.getRequestBody());
        Reply reply;
        synchronized (bank) {
            if (path.length < 2 || !bank.getFiid().equals(path[0])) {
                reply = Reply.error(404, "NOT_FOUND", "SYSTEM_ERROR", "No such alerts resource.");
            } else if (path.length == 2 && "eventTypes".equals(path[1]) && "GET".equals(method)) {
                reply = eventTypes();
            } else if (path.length != 4 || !"customers".equals(path[1])) {
                reply = Reply.error(404, "NOT_FOUND", "SYSTEM_ERROR", "No such alerts resource.");
            } else if (!isSignedIn(exchange, path[2])) {
                reply = StubServer.sessionEnded();
            } else {
                JsonObject customer = customer(path[2]);
                try {
                    reply = answer(method, path[3], customer, bank.getCustomerOf(bank.getSessionUser(
                            exchange.getRequestHeaders().getFirst("intuit_sessionId"))), body, exchange.getRequestURI().getRawQuery());
                } catch (Exception e) {
                    reply = Reply.error(400, "INVALID_REQUEST", "SYSTEM_ERROR", "The request could not be read: " + e.getMessage());
                }
            }
        }
        StubServer.send(exchange, reply);
    }

    private boolean isSignedIn(HttpExchange exchange, String customerId) {
        JsonObject user = bank.getSessionUser(exchange.getRequestHeaders().getFirst("intuit_sessionId"));
        return user != null && customerId.equals(user.get("customerId").getAsString());
    }

    private Reply answer(String method, String resource, JsonObject customer, JsonObject record, String body, String query)
            throws Exception {
        switch (method + " " + resource) {
            case "GET destinations":
                return destinationsXml(customer);
            case "POST destinations":
            case "PUT destinations":
                return saveDestination("POST".equals(method), customer, parse(body).getDocumentElement());
            case "GET subscriptions":
                StringBuilder xml = new StringBuilder("<Subscriptions>");
                for (JsonElement subscription : customer.getAsJsonArray("subscriptions")) {
                    xml.append(subscriptionXml("subscription", subscription.getAsJsonObject()));
                }
                return Reply.xml(xml.append("</Subscriptions>").toString());
            case "POST subscriptions":
            case "PUT subscriptions":
                return saveSubscription("POST".equals(method), customer, record, parse(body).getDocumentElement());
            case "GET messages":
                return messages(customer, query);
            default:
                return Reply.error(405, "METHOD_NOT_ALLOWED", "SYSTEM_ERROR", method + " is not allowed on " + resource + ".");
        }
    }

    private Reply eventTypes() {
        StringBuilder xml = new StringBuilder("<EventTypes>");
        for (JsonElement type : alerts.getAsJsonArray("eventTypes")) {
            xml.append("<eventType>").append(Reply.escape(type.getAsString())).append("</eventType>");
        }
        return Reply.xml(xml.append("</EventTypes>").toString());
    }

    // ---------------------------------------------------------------- destinations

    private Reply destinationsXml(JsonObject customer) {
        StringBuilder xml = new StringBuilder("<Destinations>");
        for (JsonElement destination : customer.getAsJsonArray("destinations")) {
            xml.append("<destination>").append(Reply.xml(destination.getAsJsonObject())).append("</destination>");
        }
        return Reply.xml(xml.append("</Destinations>").toString());
    }

    /** Adds a destination (with a new id) or changes the one of the id given. */
    private Reply saveDestination(boolean add, JsonObject customer, Element element) {
        JsonObject destination = new JsonObject();
        for (String field : new String[] {"id", "type", "address", "deviceId", "deviceDetails", "platform"}) {
            String value = text(element, field);
            if (value != null) {
                destination.addProperty(field, value);
            }
        }
        if (!destination.has("type") || !destination.has("address")) {
            return Reply.error(400, "INVALID_DESTINATION", "USER_ERROR", "A destination needs a type and an address.");
        }
        JsonArray destinations = customer.getAsJsonArray("destinations");
        if (add) {
            destination.addProperty("id", "D-" + (destinations.size() + 1) + "-" + Integer.toHexString(destination.get("address").getAsString().hashCode()));
            destinations.add(destination);
            return Reply.xml("<destination>" + Reply.xml(destination) + "</destination>");
        }
        int index = indexOf(destinations, text(element, "id"));
        if (index < 0) {
            return Reply.error(404, "DESTINATION_NOT_FOUND", "SYSTEM_ERROR", "No such destination.");
        }
        destinations.set(index, destination);
        return Reply.xml("<destination>" + Reply.xml(destination) + "</destination>");
    }

    // ---------------------------------------------------------------- subscriptions

    /**
     * Adds a subscription (a new id, status A) or changes the one of its id. The event type must be
     * offered, the ACCOUNT condition one of the customer's accounts, and every CONTACTID one of the
     * customer's destinations.
     */
    private Reply saveSubscription(boolean add, JsonObject customer, JsonObject record, Element element) {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("fiId", bank.getFiid());
        subscription.addProperty("fiCustomerId", record.get("id").getAsString());
        subscription.addProperty("eventTypeId", text(element, "eventTypeId"));
        subscription.add("conditions", entries(child(element, "subscriptionEventConditionsMap")));
        JsonArray actions = new JsonArray();
        for (Element action : children(child(element, "subscriptionActions"), "subscriptionAction")) {
            JsonObject saved = new JsonObject();
            saved.addProperty("name", text(action, "name"));
            saved.add("attributes", entries(child(action, "subscriptionActionAttributesMap")));
            actions.add(saved);
        }
        subscription.add("actions", actions);

        if (!alerts.getAsJsonArray("eventTypes").contains(subscription.get("eventTypeId"))) {
            return Reply.error(400, "INVALID_EVENT_TYPE", "USER_ERROR", "No alert of type " + text(element, "eventTypeId") + ".");
        }
        JsonObject conditions = subscription.getAsJsonObject("conditions");
        if (!conditions.has("ACCOUNT") || indexOf(record.getAsJsonArray("accounts"), conditions.get("ACCOUNT").getAsString()) < 0) {
            return Reply.error(400, "INVALID_ACCOUNT", "USER_ERROR", "The alert's account is not one of yours.");
        }
        for (JsonElement action : actions) {
            JsonObject attributes = action.getAsJsonObject().getAsJsonObject("attributes");
            if (attributes.has("CONTACTID") && !attributes.get("CONTACTID").getAsString().isEmpty()) {
                for (String contact : attributes.get("CONTACTID").getAsString().split(",")) {
                    if (indexOf(customer.getAsJsonArray("destinations"), contact.trim()) < 0) {
                        return Reply.error(400, "INVALID_DESTINATION", "USER_ERROR", "No destination " + contact.trim() + ".");
                    }
                }
            }
        }

        JsonArray subscriptions = customer.getAsJsonArray("subscriptions");
        String now = ZonedDateTime.now().format(TIME);
        if (add) {
            subscription.addProperty("id", "S-" + (subscriptions.size() + 1) + "-" + Long.toHexString(System.nanoTime() & 0xffffff));
            subscription.addProperty("status", "A");
            subscription.addProperty("createdDateTime", now);
            subscriptions.add(subscription);
        } else {
            int index = indexOf(subscriptions, text(element, "id"));
            if (index < 0) {
                return Reply.error(404, "SUBSCRIPTION_NOT_FOUND", "SYSTEM_ERROR", "No such alert subscription.");
            }
            JsonObject old = subscriptions.get(index).getAsJsonObject();
            subscription.addProperty("id", old.get("id").getAsString());
            subscription.addProperty("status", old.get("status").getAsString());
            subscription.addProperty("createdDateTime", old.get("createdDateTime").getAsString());
            subscription.addProperty("updateDateTime", now);
            subscriptions.set(index, subscription);
        }
        return Reply.xml(subscriptionXml("Subscription", subscription));
    }

    private String subscriptionXml(String element, JsonObject subscription) {
        StringBuilder xml = new StringBuilder("<").append(element).append(" xmlns=\"").append(MESSAGING_NS)
                .append("\" xmlns:ns2=\"").append(COMMON_NS).append("\">");
        for (String field : new String[] {"id", "fiId", "fiCustomerId", "eventTypeId", "createdDateTime", "status", "updateDateTime"}) {
            if (subscription.has(field)) {
                xml.append('<').append(field).append('>').append(Reply.escape(subscription.get(field).getAsString()))
                        .append("</").append(field).append('>');
            }
        }
        xml.append("<subscriptionEventConditionsMap>").append(mapXml(subscription.getAsJsonObject("conditions")))
                .append("</subscriptionEventConditionsMap><subscriptionActions>");
        for (JsonElement action : subscription.getAsJsonArray("actions")) {
            JsonObject saved = action.getAsJsonObject();
            xml.append("<subscriptionAction><name>").append(Reply.escape(saved.get("name").getAsString()))
                    .append("</name><subscriptionActionAttributesMap>").append(mapXml(saved.getAsJsonObject("attributes")))
                    .append("</subscriptionActionAttributesMap></subscriptionAction>");
        }
        return xml.append("</subscriptionActions></").append(element).append('>').toString();
    }

    private static String mapXml(JsonObject map) {
        StringBuilder xml = new StringBuilder("<ns2:map>");
        for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
            xml.append("<ns2:entry><ns2:key>").append(Reply.escape(entry.getKey())).append("</ns2:key><ns2:value>")
                    .append(Reply.escape(entry.getValue().getAsString())).append("</ns2:value></ns2:entry>");
        }
        return xml.append("</ns2:map>").toString();
    }

    // ---------------------------------------------------------------- message history

    /** The alerts sent at or after the cursor (start), newest first. */
    private Reply messages(JsonObject customer, String query) throws IOException {
        String start = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("start=")) {
                    start = URLDecoder.decode(pair.substring("start=".length()), "UTF-8");
                }
            }
        }
        ZonedDateTime since;
        try {
            since = start != null && !start.isEmpty() ? ZonedDateTime.parse(start, TIME) : null;
        } catch (DateTimeParseException e) {
            return Reply.error(400, "INVALID_CURSOR", "SYSTEM_ERROR", "The history cursor is not a time.");
        }
        java.util.List<JsonObject> sent = new java.util.ArrayList<>();
        for (JsonElement message : customer.getAsJsonArray("messages")) {
            JsonObject alert = message.getAsJsonObject();
            if (since == null || !ZonedDateTime.parse(alert.get("sentDateTime").getAsString(), TIME).isBefore(since)) {
                sent.add(alert);
            }
        }
        sent.sort((a, b) -> ZonedDateTime.parse(b.get("sentDateTime").getAsString(), TIME)
                .compareTo(ZonedDateTime.parse(a.get("sentDateTime").getAsString(), TIME)));
        StringBuilder xml = new StringBuilder("<Messages>");
        for (JsonObject alert : sent) {
            xml.append("<message><id>").append(Reply.escape(alert.get("id").getAsString())).append("</id><sentDateTime>")
                    .append(Reply.escape(alert.get("sentDateTime").getAsString())).append("</sentDateTime><status>")
                    .append(Reply.escape(alert.get("status").getAsString())).append("</status><value>")
                    .append(Reply.cdata(alert.get("value").toString())).append("</value></message>");
        }
        return Reply.xml(xml.append("</Messages>").toString());
    }

    // ---------------------------------------------------------------- XML

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The first child element of that local name, or null. */
    private static Element child(Element parent, String name) {
        java.util.List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static java.util.List<Element> children(Element parent, String name) {
        java.util.List<Element> found = new java.util.ArrayList<>();
        if (parent != null) {
            NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node instanceof Element && name.equals(node.getLocalName())) {
                    found.add((Element) node);
                }
            }
        }
        return found;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element != null ? element.getTextContent().trim() : null;
    }

    /** The key/value entries of a map element (its ns2:map child) as an object. */
    private static JsonObject entries(Element mapHolder) {
        JsonObject entries = new JsonObject();
        for (Element entry : children(child(mapHolder, "map"), "entry")) {
            String value = text(entry, "value");
            entries.addProperty(text(entry, "key"), value != null ? value : "");
        }
        return entries;
    }

    private static int indexOf(JsonArray objects, String id) {
        for (int i = 0; i < objects.size(); i++) {
            JsonObject object = objects.get(i).getAsJsonObject();
            if (id != null && object.has("id") && id.equals(object.get("id").getAsString())) {
                return i;
            }
        }
        return -1;
    }
}
