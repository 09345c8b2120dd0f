/*
 * Stand-in for the app's server, which cannot be had here: a small HTTP server (the JDK's) for
 * the endpoint the app calls. POST /addBankDetails with the form fields bank_number, ifsc_code,
 * name and user_id keeps them per user_id and answers {"msg":[{"response":"..."}]}, the shape
 * Bank_Details reads. Start: java -cp target/classes appserver.AppServer [port]
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {

    private final HttpServer server;
    private final Map<String, Map<String, String>> bankDetails = new ConcurrentHashMap<>();

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/addBankDetails", this::addBankDetails);
    }

    public static void main(String[] args) throws IOException {
        AppServer appServer = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        appServer.start();
        System.out.println("app server stand-in on http://127.0.0.1:" + appServer.server.getAddress().getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The details last posted for a user, or null. */
    public Map<String, String> bankDetailsOf(String userId) {
        return bankDetails.get(userId);
    }

    private void addBankDetails(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"msg\":[{\"response\":\"POST only\"}]}");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> details = new HashMap<>();
        for (String key : new String[]{"bank_number", "ifsc_code", "name"}) {
            details.put(key, form.getOrDefault(key, ""));
        }
        bankDetails.put(form.getOrDefault("user_id", ""), details);
        answer(exchange, 200, "{\"msg\":[{\"response\":\"Bank details saved\"}]}");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
