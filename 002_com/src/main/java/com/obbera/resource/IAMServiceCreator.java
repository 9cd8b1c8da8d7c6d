/*
 * Builds an IAM API client for a given user. A new trusted HTTP transport is created,
 * CredentialsCreator.authorize turns it and the username into an OAuth credential, and the client
 * is pointed at the root URL from Endpoints.google with the application name from
 * AllData.messageboxtitle. Each call creates a fresh transport, credential and client.
 */
package com.obbera.resource;

import com.tool.info.Endpoints;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.iam.v1.Iam;
import com.tool.info.AllData;

public class IAMServiceCreator {

	private static final JacksonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

	
	public Iam IAMServiceCreators(String username) throws Exception {
		NetHttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport();
        
        // Build Credentials
        CredentialsCreator cc = new CredentialsCreator();
        Credential credential = cc.authorize(httpTransport,username);

        // Initialize IAM API Client
        Iam iamService = new Iam.Builder(httpTransport, JSON_FACTORY, credential)
				.setRootUrl(Endpoints.google(Iam.DEFAULT_ROOT_URL))
                .setApplicationName(AllData.messageboxtitle)
                .build();
        
        return iamService;
	}
}
