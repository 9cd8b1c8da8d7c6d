package com.tool.info;

import com.google.api.client.googleapis.auth.oauth2.GoogleOAuthConstants;

/**
 * Addresses of the servers the jobs talk to. Each is a system property that defaults to the
 * real address, so a run can be pointed at servers on this machine.
 */
public interface Endpoints {

	/** Root URL for every Google API client (google.api.url); default the client's own root. */
	static String google(String realRoot) {
		return System.getProperty("google.api.url", realRoot);
	}

	/** OAuth token endpoint for P12 service-account keys (google.token.url). */
	static String googleToken() {
		return System.getProperty("google.token.url", GoogleOAuthConstants.TOKEN_SERVER_URL);
	}

	/** Consent page of the browser sign-in (google.auth.url). */
	static String googleAuth() {
		return System.getProperty("google.auth.url", GoogleOAuthConstants.AUTHORIZATION_SERVER_URL);
	}

	/** The address checkInternet opens (connectivity.probe.url). */
	static String probe() {
		return System.getProperty("connectivity.probe.url", "http://www.google.com");
	}
}
