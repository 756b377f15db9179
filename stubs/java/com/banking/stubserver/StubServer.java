/*
 * Stands in for the bank's servers, which cannot be had here: one small HTTP server on this
 * machine's loopback that does the back end's work on in-memory state seeded from
 * stubs/data/bank.json. For now it answers the pre-login (unsecured) configuration request and
 * serves the FI's login branding image.
 */
package com.banking.stubserver;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stub server.
 * <p>
 * Banking requests: POST /service with form fields requestType, requestId and the request bean's
 * fields (header sessionId once logged in), as the app's NetworkService sends them. The answer is
 * 200 with the XML of the request's data container, or an error status with
 * {@code <Error><errorCode/><errorType/><errorMessage/></Error>}. A later request type is added by
 * putting its handler in {@link #handlers}.
 * <p>
 * Files: GET /images/NAME serves the PNG image NAME of the data folder.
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

    private final Bank bank;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<Integer, RequestHandler> handlers = new HashMap<>();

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

        handlers.put(1012, this::unsecuredConfiguration);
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

    // ---------------------------------------------------------------- HTTP

    private void serveRequest(HttpExchange exchange) throws IOException {
        Reply reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = Reply.error(405, "METHOD_NOT_ALLOWED", "SYSTEM_ERROR", "Requests are sent with POST.");
        } else {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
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
    private static String serverUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            InetSocketAddress local = exchange.getLocalAddress();
            host = local.getHostString() + ":" + local.getPort();
        }
        return "http://" + host + "/";
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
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

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
