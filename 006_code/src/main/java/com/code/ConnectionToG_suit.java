/*
 * Sends a GET activation request to each of three endpoints and prints the integer each one
 * returns. toolURL picks an endpoint by index and can move it to another host. main appends order
 * number, activation key and type as query parameters, and reads the body only when the reason
 * phrase is OK.
 */
package com.code;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

public class ConnectionToG_suit {
	/**
	 * Each prefix ends in '?' so the query parameters can be appended directly.
	 */
	static String toolsURI[]= {
			"https://activation.orders.example/activation-tool/tool-a-activation.php?",
			"https://activation.orders.example/activation-tool/tool-b-activation.php?",
	"https://www.orders.example/activation-tool/tool-c-activation.php?"
	};

	/** The tool URL, on the host the setting activation.server names (e.g. http://127.0.0.1:8090) if set. */
	public static String toolURL(int i) {
		String server = System.getProperty("activation.server");
		// The regex replaces only the scheme and host, keeping the path and the trailing '?', so a
		// server value should hold just a scheme, host and optional port.
		return server == null ? toolsURI[i] : toolsURI[i].replaceFirst("^https?://[^/]+", server);
	}

	public static void main(String[] args) throws IOException, ParseException {
		URL url=null;
		for(int i=0;i<3;i++) {
		url = new URL(toolURL(i) + "order_no=" + "ORDER_NUMBER_PLACEHOLDER"
				+ "&activation_key=" + "ACTIVATION_KEY_PLACEHOLDER" + "&type="
				+  1);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);
		conn.setRequestMethod("GET");
		System.out.println(conn.getUseCaches());

		// getResponseMessage sends the request. The check compares the reason phrase
		// case-insensitively, not the numeric status code.
		String responsemessage = conn.getResponseMessage();
		if (responsemessage.equalsIgnoreCase("ok")) {
			InputStream inputStream = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String inputLine;
			String response = "";
			// Only the last line of the body is kept; Integer.valueOf throws NumberFormatException
			// if that line is not a plain integer, which stops the loop before later endpoints.
			while ((inputLine = in.readLine()) != null) {

				response = inputLine;
			}
			int urlresponse = Integer.valueOf(response);
			System.out.println(urlresponse);
	}

	
}
}
}
