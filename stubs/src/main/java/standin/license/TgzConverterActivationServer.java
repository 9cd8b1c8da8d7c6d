package standin.license;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the activation server of 003_com's TGZ converter (not reachable here). It listens on
 * 127.0.0.1 only and refuses every key: each request gets HTTP 200 with the body "0". Point the
 * converter at it with -Dcom.code.activationUrl=http://127.0.0.1:<port>/activate?
 */
public final class TgzConverterActivationServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] refusal = "0".getBytes();
			exchange.sendResponseHeaders(200, refusal.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(refusal);
			}
		});
		server.start();
		return server;
	}

	/** args[0]: the port, default 8766. */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
		System.out.println("Refusing activation stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/activate?");
	}
}
