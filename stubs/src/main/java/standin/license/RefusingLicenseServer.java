package standin.license;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the licence API of 005_brirelio (the hosted licensing service can't be reached
 * here). It listens on 127.0.0.1 only and refuses every request: HTTP 400 with the error code
 * {@code invalid_license_key}, so no key is ever accepted. Point the program at it with
 * {@code -Dsepa.license.apiBase=http://127.0.0.1:<port>/v1}. The activation checks of 002 and 003 read
 * the same refusal (any answer but a success is a refused key).
 */
public final class RefusingLicenseServer {

    private static final byte[] REFUSAL = ("{\"error\":{\"type\":\"InvalidLicenseKey\",\"code\":\"invalid_license_key\","
            + "\"message\":\"This licence stand-in accepts no key.\",\"http\":400}}").getBytes(StandardCharsets.UTF_8);

    private RefusingLicenseServer() {
    }

    /** Starts the server on {@code port} (0 picks a free one); read it back from {@code getAddress()}. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(400, REFUSAL.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(REFUSAL);
            }
        });
        server.start();
        return server;
    }

    /** {@code args[0]}: the port, default 8765. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = start(port);
        System.out.println("Refusing licence stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
    }
}
