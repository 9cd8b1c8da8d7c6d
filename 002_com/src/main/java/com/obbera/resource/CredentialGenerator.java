package com.obbera.resource;

/** The account the Cloud setup signs in as; the clients are rebuilt for it after a failure. */
public class CredentialGenerator {

	public static String username;
}
