package com.obbera.resource;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.extensions.android.util.store.FileDataStoreFactory;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.DataStore;
import com.sellalin.google.GetGoogleAccessToken;
import com.tool.info.AllData;
import com.tool.info.Endpoints;

import java.io.File;
import java.util.Collections;

/**
 * Signs a user in with the browser consent flow for the Cloud setup (scope cloud-platform), the
 * way GetGoogleAccessToken does for Gmail: same client, tokens kept per user, receiver on
 * localhost:8080.
 */
public class CredentialsCreator {

	public Credential authorize(NetHttpTransport httpTransport, String username) throws Exception {
		JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
		File store = new File(System.getProperty("user.home"), "." + AllData.messageboxtitle + File.separator + "cloud");
		DataStore<StoredCredential> dataStore = new FileDataStoreFactory(store).getDataStore("cloud");
		GoogleClientSecrets.Details details = new GoogleClientSecrets.Details()
				.setClientId(GetGoogleAccessToken.clientId).setClientSecret(GetGoogleAccessToken.secret);
		GoogleClientSecrets clientSecrets = new GoogleClientSecrets().setInstalled(details);
		GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(httpTransport, jsonFactory, clientSecrets,
				Collections.singleton("https://www.googleapis.com/auth/cloud-platform")).setCredentialDataStore(dataStore)
						.setAccessType("offline")
				.setAuthorizationServerEncodedUrl(Endpoints.googleAuth())
				.setTokenServerUrl(new com.google.api.client.http.GenericUrl(Endpoints.googleToken())).build();
		LocalServerReceiver receiver = new LocalServerReceiver.Builder().setPort(8080).build();
		return new AuthorizationCodeInstalledApp(flow, receiver).authorize(username);
	}
}
