/*
 * Stands in for the bank's servers, which cannot be had here: one small HTTP server on this
 * machine's loopback that does the back end's work on in-memory state seeded from
 * stubs/data/bank.json. It answers the pre-login (unsecured) configuration request, serves the
 * FI's login branding image, and logs users in: the session, the FI customer, the user's
 * configuration and the accounts, with the out-of-band approval of a login.
 */
package com.banking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stub server.
 * <p>
 * Banking requests: POST /service with form fields requestType, requestId and the request bean's
 * fields (header sessionId once logged in), as the app's NetworkService sends them. The answer is
 * 200 with the XML of the request's data container, or an error status with
 * {@code <Error><errorCode/><errorType/><errorMessage/></Error>}. Each later area of the back end
 * (transfers, bill pay, ...) is a {@link Desk} of its own, listed in the constructor, that
 * registers its request types with {@link #handle} and any other HTTP path with {@link #serve}.
 * <p>
 * Files: GET /images/NAME serves the PNG image NAME of the data folder; GET /recover, the FI's
 * credential recovery page (bank.json "fi" "recoverPage").
 * <p>
 * Out-of-band approval: POST /oob/approve with form field userName approves the user's pending
 * login, as the user's registered phone would; {@link #approveOutOfBand} does the same in-process.
 * <p>
 * Start alone with {@code main} (arguments: [port [data folder]]), or in-process with
 * {@link #start()} / {@link #stop()}.
 */
public final class StubServer {

    /** The port of the app's server_url and apigee_base_url string resources. */
    public static final int DEFAULT_PORT = 8088;
    /** The data folder, relative to the project folder, unless the stubserver.data property says otherwise. */
    public static final String DEFAULT_DATA_DIR = "stubs/data";

    /** Handles one banking request type: the form fields and this server's base URL give the answer. */
    interface RequestHandler {
        Reply handle(Map<String, String> form, String serverUrl);
    }

    /** One area of the back end: registers its request handlers and paths, and works on the bank's state. */
    public interface Desk {
        void open(StubServer server, Bank bank);
    }

    private final Bank bank;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<Integer, RequestHandler> handlers = new HashMap<>();
    private final List<Desk> desks = new ArrayList<>();

    private StubServer(Bank bank, int port) throws IOException {
        this.bank = bank;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/service", this::serveRequest);
        server.createContext("/images/", this::serveImage);
        server.createContext("/oob/approve", this::serveApproval);

        handlers.put(1012, this::unsecuredConfiguration);
        handlers.put(1009, this::login);
        handlers.put(1029, this::loginApprovalStatus);
        handlers.put(1004, this::fiCustomer);
        handlers.put(1006, this::userConfiguration);
        handlers.put(1002, this::accounts);
        handlers.put(1010, this::logout);
        handlers.put(1015, this::changePassword);
        server.createContext("/recover", exchange -> send(exchange, Reply.bytes("text/html; charset=UTF-8",
                bank.section("fi").get("recoverPage").getAsString().getBytes(StandardCharsets.UTF_8))));

        for (Desk desk : new Desk[] {
                // each area's desk, one line each
                new AlertsDesk(),
                new TransferDesk(),
                new ScheduleDesk(),
                new P2PDesk(),
                new MCWDesk(),
                new RemoteDepositDesk(),
                new AlternateCredentialDesk(),
                new QuickBalanceDesk(),
                new HistoryDesk(),
                new LocatorDesk(),
                new PostLoginDesk(),
                new MarketingDesk(),
                new BillPayDesk(),
                new EBillDesk(),
        }) {
            desks.add(desk);
            desk.open(this, bank);
        }
    }

    /** Registers the handler of a banking request type. */
    void handle(int requestType, RequestHandler handler) {
        handlers.put(requestType, handler);
    }

    /** Serves another HTTP path (a gateway, a web page) beside /service. */
    void serve(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The area desk of that class, for a run that looks at its state. */
    public <T extends Desk> T desk(Class<T> type) {
        for (Desk desk : desks) {
            if (type.isInstance(desk)) {
                return type.cast(desk);
            }
        }
        throw new IllegalArgumentException("no desk " + type.getName());
    }

    /** Starts a server on the default port with the default data folder. */
    public static StubServer start() throws IOException {
        return start(DEFAULT_PORT, Paths.get(System.getProperty("stubserver.data", DEFAULT_DATA_DIR)));
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer stubServer = new StubServer(Bank.load(dataDir), port);
        stubServer.server.start();
        return stubServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : System.getProperty("stubserver.data", DEFAULT_DATA_DIR));
        StubServer stubServer = start(port, dataDir);
        System.out.println("Stub server on http://127.0.0.1:" + stubServer.getPort() + "/ with data from " + dataDir.toAbsolutePath());
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            stubServer.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    // ---------------------------------------------------------------- banking requests

    /** The FI's pre-login configuration, for the FI named by the fiid field. */
    private Reply unsecuredConfiguration(Map<String, String> form, String serverUrl) {
        String fiid = form.get("fiid");
        if (!bank.getFiid().equals(fiid)) {
            return Reply.error(404, "UNKNOWN_FI", "SYSTEM_ERROR", "No institution with id " + fiid + ".");
        }
        return Reply.xml("<UnSecureConfig><configuration>"
                + Reply.cdata(bank.getPreLoginConfiguration(serverUrl).toString())
                + "</configuration></UnSecureConfig>");
    }

    /**
     * Logs a user in with user name and password, or an alternate credential of the device. A
     * legacy user, a user whose password must be changed, and a user whose logins need an
     * out-of-band approval that has not been given yet are refused with the reason. Otherwise a session opens: its id, the user's guid and customer
     * id, the session's OAuth token and secret, and the consumer key and secret of the device.
     */
    private Reply login(Map<String, String> form, String serverUrl) {
        String userName = form.get("userName");
        synchronized (bank) {
            JsonObject user = bank.getUser(userName);
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))
                    && !AlternateCredentialDesk.matches(user, form)) {
                return Reply.error(401, "INVALID_CREDENTIALS", "USER_ERROR", "The user name or password is incorrect.");
            }
            if (flag(user, "legacy")) {
                return Reply.error(403, "LEGACY_USER", "USER_ERROR",
                        "Your online banking must be converted before you can log in here.");
            }
            if (flag(user, "mustChangePassword")) {
                return Reply.error(403, "MUST_CHANGE_PASSWORD", "USER_ERROR", "Your password has expired. Please choose a new one.");
            }
            JsonArray phones = bank.getApprovalPhones(user);
            if (phones != null) {
                if (phones.size() == 0) {
                    return Reply.error(403, "NO_PHONE_DESTINATIONS", "USER_ERROR", "No phone is registered to approve your login.");
                }
                if (!"ACCEPTED".equals(bank.getApproval(userName))) {
                    bank.setApproval(userName, "INITIATED");
                    return Reply.error(401, "OOB_APPROVAL_REQUIRED", "USER_ERROR", "Approve this login on your registered phone.");
                }
                bank.setApproval(userName, null);
            }
            String[] consumer = bank.consumerOf(user, form.get("consumerKey"));
            return Reply.xml("<AuthToken><sessionId>" + bank.openSession(user) + "</sessionId><guid>"
                    + Reply.escape(user.get("guid").getAsString()) + "</guid><fiCustomerId>"
                    + Reply.escape(user.get("customerId").getAsString()) + "</fiCustomerId><oauthToken>"
                    + UUID.randomUUID() + "</oauthToken><oauthTokenSecret>" + UUID.randomUUID()
                    + "</oauthTokenSecret><consumerKey>" + consumer[0] + "</consumerKey><consumerSecret>"
                    + consumer[1] + "</consumerSecret></AuthToken>");
        }
    }

    /**
     * The status of the user's out-of-band login approval: ACCEPTED, or while it is pending a 401
     * refusal with the status INITIATED.
     */
    private Reply loginApprovalStatus(Map<String, String> form, String serverUrl) {
        String status = bank.getApproval(form.get("userName"));
        if (status == null) {
            return Reply.error(400, "INVALID_STATE_HANDLE", "APP_ERROR", "No login is waiting for approval.");
        }
        if ("ACCEPTED".equals(status)) {
            return Reply.xml("<ClientCredential><mfaStatus>ACCEPTED</mfaStatus></ClientCredential>");
        }
        return Reply.error(401, "OOB_APPROVAL_PENDING", "USER_ERROR", "The login is waiting for approval.",
                "<mfaStatus>" + status + "</mfaStatus><attemptCount>0</attemptCount>");
    }

    /** Whether the session is open at the server. */
    public boolean hasSession(String sessionId) {
        return bank.getSessionUser(sessionId) != null;
    }

    /** Approves the user's pending out-of-band login; false when none is pending. */
    public boolean approveOutOfBand(String userName) {
        synchronized (bank) {
            if (bank.getApproval(userName) == null) {
                return false;
            }
            bank.setApproval(userName, "ACCEPTED");
            return true;
        }
    }

    /** The signed-in customer's record (FICustomer). */
    private Reply fiCustomer(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return sessionEnded();
            }
            return Reply.xml("<FICustomer>" + Reply.xml(bank.getCustomerOf(user).getAsJsonObject("profile")) + "</FICustomer>");
        }
    }

    /** The signed-in user's configuration (UserConfig). */
    private Reply userConfiguration(Map<String, String> form, String serverUrl) {
        JsonObject user = bank.getSessionUser(form.get("sessionId"));
        if (user == null) {
            return sessionEnded();
        }
        return Reply.xml("<UserConfig><configuration>" + Reply.cdata(bank.getUserConfiguration(user, serverUrl).toString())
                + "</configuration></UserConfig>");
    }

    /** The signed-in customer's accounts with their balances (Accounts). */
    private Reply accounts(Map<String, String> form, String serverUrl) {
        StringBuilder xml = new StringBuilder("<Accounts>");
        synchronized (bank) {
            JsonObject user = bank.getSessionUser(form.get("sessionId"));
            if (user == null) {
                return sessionEnded();
            }
            for (JsonElement account : bank.getCustomerOf(user).getAsJsonArray("accounts")) {
                xml.append("<account>").append(Reply.xml(account.getAsJsonObject())).append("</account>");
            }
        }
        return Reply.xml(xml.append("</Accounts>").toString());
    }

    /** Ends the signed-in user's session (Logout). */
    private Reply logout(Map<String, String> form, String serverUrl) {
        return bank.endSession(form.get("sessionId")) ? Reply.xml("<Logout/>") : sessionEnded();
    }

    /** Sets the new password of a user who gives the current one; it no longer has to change. */
    private Reply changePassword(Map<String, String> form, String serverUrl) {
        synchronized (bank) {
            JsonObject user = bank.getUser(form.get("userName"));
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                return Reply.error(401, "INVALID_CREDENTIALS", "USER_ERROR", "The user name or password is incorrect.");
            }
            user.addProperty("password", form.get("newPassword"));
            user.remove("mustChangePassword");
            return Reply.xml("<PasswordReset/>");
        }
    }

    static Reply sessionEnded() {
        return Reply.error(401, "SESSION_EXPIRED", "SYSTEM_ERROR", "Your session has ended. Please log in again.");
    }

    static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }

    // ---------------------------------------------------------------- HTTP

    private void serveRequest(HttpExchange exchange) throws IOException {
        Reply reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = Reply.error(405, "METHOD_NOT_ALLOWED", "SYSTEM_ERROR", "Requests are sent with POST.");
        } else {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            String sessionId = exchange.getRequestHeaders().getFirst("sessionId");
            if (sessionId != null) {
                form.putIfAbsent("sessionId", sessionId);
            }
            RequestHandler handler = null;
            try {
                handler = handlers.get(Integer.parseInt(form.getOrDefault("requestType", "")));
            } catch (NumberFormatException e) {
                // no handler: answered below
            }
            reply = handler != null ? handler.handle(form, serverUrl(exchange))
                    : Reply.error(400, "UNSUPPORTED_REQUEST", "SYSTEM_ERROR",
                            "Unknown request type " + form.get("requestType") + ".");
        }
        send(exchange, reply);
    }

    private void serveApproval(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, Reply.error(405, "METHOD_NOT_ALLOWED", "SYSTEM_ERROR", "Approvals are sent with POST."));
        } else if (approveOutOfBand(parseForm(readAll(exchange.getRequestBody())).get("userName"))) {
            send(exchange, Reply.xml("<ClientCredential><mfaStatus>ACCEPTED</mfaStatus></ClientCredential>"));
        } else {
            send(exchange, Reply.error(404, "INVALID_STATE_HANDLE", "APP_ERROR", "No login is waiting for approval."));
        }
    }

    private void serveImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Path file = bank.getDataDir().resolve(name);
        if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || name.contains("/")
                || name.contains("..") || !name.endsWith(".png") || !Files.isRegularFile(file)) {
            send(exchange, Reply.error(404, "NOT_FOUND", "SYSTEM_ERROR", "No image " + name + "."));
            return;
        }
        send(exchange, Reply.bytes("image/png", Files.readAllBytes(file)));
    }

    /** This server's base URL as the client addressed it, e.g. http://127.0.0.1:8088/. */
    static String serverUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            InetSocketAddress local = exchange.getLocalAddress();
            host = local.getHostString() + ":" + local.getPort();
        }
        return "http://" + host + "/";
    }

    static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return form;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
