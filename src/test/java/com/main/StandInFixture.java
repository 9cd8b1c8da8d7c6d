package com.main;

import app.LoginGsuiteUserTable;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;

import standin.cloud.CloudStandIn;

/** Starts the Google/Microsoft stand-in once over a temporary data folder and points 002 at it. */
public final class StandInFixture {

	public static final Path DATA;
	public static final String KEY;
	public static final String ROOT;

	static {
		try {
			Path tmp = Files.createTempDirectory("standin");
			DATA = Files.createDirectories(tmp.resolve("data"));
			HttpServer server = CloudStandIn.start(DATA, 0);
			ROOT = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			System.setProperty("google.api.url", ROOT);
			System.setProperty("google.token.url", ROOT + "token");
			System.setProperty("connectivity.probe.url", ROOT);
			System.setProperty("graph.api.url", ROOT + "v1.0");
			System.setProperty("user.home", Files.createDirectories(tmp.resolve("home")).toString());
			var keys = KeyPairGenerator.getInstance("RSA");
			keys.initialize(2048);
			String pem = "-----BEGIN PRIVATE KEY-----\n"
					+ Base64.getMimeEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded())
					+ "\n-----END PRIVATE KEY-----\n";
			var json = new com.google.gson.JsonObject();
			json.addProperty("type", "service_account");
			json.addProperty("client_email", "sa@p.example");
			json.addProperty("client_id", "1");
			json.addProperty("private_key_id", "k");
			json.addProperty("private_key", pem);
			json.addProperty("token_uri", ROOT + "token");
			Path key = Files.writeString(tmp.resolve("key.json"), json.toString());
			KEY = key.toString();
			MainFrame.rdbtnLoginWithp12.setSelected(false);
			LoginGsuiteUserTable.loginWithP12 = false;
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Writes a file of the data folder. */
	public static Path put(String path, String content) throws Exception {
		Path file = DATA.resolve(path);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content, StandardCharsets.UTF_8);
	}
}
