/*
 * Stand-in licence server for trying the program on this machine: a plain HTTP server on
 * 127.0.0.1 that refuses every request of the program's licence client (LicenseServerClient) with
 * 403 and {"error": "refused", "message": ...}. No licence, sign-in or activation is ever granted.
 * The program finds it through the setting license.server (or -Dapp.license.server=http://127.0.0.1:PORT).
 * Usage: LicenseServerStandIn [port]   (default 27499)
 */
package t3.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LicenseServerStandIn {

    public static final String MESSAGE = "The license server refused the request: no license is available from this server.";

    /** Starts the server on the port (0 for any free one); stop it with {@code stop(0)}. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LicenseServerStandIn::refuse);
        server.start();
        return server;
    }

    static void refuse(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        JsonObject answer = new JsonObject();
        answer.addProperty("error", "refused");
        answer.addProperty("message", MESSAGE);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27499;
        HttpServer server = start(port);
        System.out.println("License server stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
    }
}
