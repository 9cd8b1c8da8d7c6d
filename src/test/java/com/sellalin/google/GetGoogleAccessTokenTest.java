package com.sellalin.google;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.aspose.email.ImapClient;
import com.google.gson.JsonParser;
import com.main.StandInFixture;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

import standin.cloud.ImapStandIn;

/** Gmail over IMAP: the XOAUTH2 login with a granted token reaches the mailbox over TLS. */
class GetGoogleAccessTokenTest {

	@Test
	void gmailLoginOpensTheInbox() throws Exception {
		// A self-signed key, as the README's keytool command makes, trusted by this JVM.
		Path store = Files.createTempDirectory("imap").resolve("imap.p12");
		char[] pass = "changeit".toCharArray();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keyalg", "RSA", "-alias", "imap", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost",
				"-validity", "2", "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance(store.toFile(), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		SSLContext previous = SSLContext.getDefault();
		SSLContext.setDefault(ssl);
		try {

			StandInFixture.put("gmail/ann@corp.example/INBOX/1.eml", "Subject: hi\r\n\r\nhello\r\n");
			System.setProperty("imap.host", "127.0.0.1");
			System.setProperty("imap.port", String.valueOf(ImapStandIn.start(StandInFixture.DATA, 0).getLocalPort()));
			String token = JsonParser.parseString(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(StandInFixture.ROOT + "token"))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&code=ann")).build(),
					HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().get("access_token").getAsString();

			GetGoogleAccessToken.username = "ann@corp.example";
			// A failed login retries once; the timeout guards the test.
			ImapClient client = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> GetGoogleAccessToken.loginGmail_output(token));
			assertEquals("INBOX", client.getCurrentFolder().getName());
			client.close();
		} finally {
			SSLContext.setDefault(previous);
		}
	}

	@Test
	void unreachableGmailFailsAfterOneRetry() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("imap.host", "127.0.0.1");
		System.setProperty("imap.port", String.valueOf(port));
		// Nothing listens there: the login gives up with an exception instead of recursing.
		assertThrows(Exception.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> GetGoogleAccessToken.loginGmail_output("token")));
	}
}
