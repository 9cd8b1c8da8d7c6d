/*
 * Builds a service-account credential from a P12 key that impersonates the given user with the
 * Google Photos library scope, and keeps it in static fields. Because those fields are static,
 * every instance and caller shares the credential and user from the most recent call.
 */
package com.download.googleapp;

import com.tool.info.Endpoints;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.admin.directory.Directory;
import com.google.auth.Credentials;
import com.google.photos.library.v1.PhotosLibraryClient;

import java.awt.CardLayout;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;

public class PhotosBa {
	static CardLayout card;
	public static Credentials auth = null;
	public static PhotosLibraryClient photosLibraryClient = null;
	static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
	private static final String APPLICATION_NAME = "Gmail Backup";
	public static Directory.Users.Photos photosService = null;
	static HttpRequestInitializer requestInitializer = null;
	/**
	 * Holds the impersonated user from the last googleCredentails call.
	 */
	static String serviceAccountUsers;

	/*
	 * Get google photos credintails
	 */
	public void googleCredentails(String serviceAccountId, String serviceAccountUser, String p12File)
			throws GeneralSecurityException, IOException {
		// The user is stored before the credential is built, so it stays updated even if reading
		// the key file then throws.
		serviceAccountUsers = serviceAccountUser;
		NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		// The P12 key at p12File pairs with serviceAccountId, and tokens are requested from the
		// configured token endpoint.
		final GoogleCredential credentials = new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken()).setTransport(HTTP_TRANSPORT)
				.setJsonFactory(JSON_FACTORY).setServiceAccountId(serviceAccountId)
				.setServiceAccountScopes(
						Collections.singleton("https://www.googleapis.com/auth/photoslibrary"))
				.setServiceAccountUser(serviceAccountUsers)
				.setServiceAccountPrivateKeyFromP12File(new File(p12File)).build();
		

		// GoogleCredential is itself an HttpRequestInitializer, so a client built with
		// requestInitializer attaches the impersonated user's access token to each request.
		requestInitializer = credentials;
		

	}

	

}
