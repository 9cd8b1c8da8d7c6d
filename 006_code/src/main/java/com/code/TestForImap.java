/*
 * Both methods throw java.lang.Error as soon as they are called, with a fixed message listing
 * types the class cannot resolve. Neither does any other work or returns a value, so any caller of
 * main or setHttpTimeout gets that Error.
 */
package com.code;

import java.io.IOException;

import com.google.api.client.http.HttpRequestInitializer;

public class TestForImap {

	public static void main(String[] args) throws IOException, Exception {
		throw new Error("Unresolved compilation problems: \n\tConnection_ToG_suit cannot be resolved to a type\n\tConnection_ToG_suit cannot be resolved to a type\n\tCredential cannot be resolved to a type\n\tJsonFactory cannot be resolved to a type\n\tJacksonFactory cannot be resolved\n\tNetHttpTransport cannot be resolved to a type\n\tGoogleNetHttpTransport cannot be resolved\n\tGmail cannot be resolved to a type\n\tBuilder cannot be resolved to a type\n\tGmail cannot be resolved to a type\n\tLabel cannot be resolved to a type\n\tLabel cannot be resolved to a type\n");
	}

	public static HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
		throw new Error("Unresolved compilation problems: \n\tHttpRequestInitializer cannot be resolved to a type\n\tHttpRequestInitializer cannot be resolved to a type\n\tHttpRequestInitializer cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n");
	}
}
