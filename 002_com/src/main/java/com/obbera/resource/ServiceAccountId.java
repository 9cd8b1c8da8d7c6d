package com.obbera.resource;

/** The e-mail address that names a service account. */
public class ServiceAccountId {

	private final String email;

	public ServiceAccountId(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
