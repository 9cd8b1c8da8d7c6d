/*
 * Builds a Service Usage API client for a user in the same way as IAMServiceCreator: a fresh
 * trusted transport, a credential from CredentialsCreator.authorize, and a builder that uses the
 * root URL from Endpoints.google and AllData.messageboxtitle as the application name.
 */
package com.obbera.resource;

import com.tool.info.Endpoints;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.serviceusage.v1.ServiceUsage;
import com.tool.info.AllData;

public class ServiceUsageCreator {

	private static final JacksonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    public ServiceUsage getServiceUsageService(String username) throws Exception {
		NetHttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport();

	    // Build Credentials
	    
    	CredentialsCreator cc = new CredentialsCreator();
    	
    
        // authorize receives the same transport object the client is built with, so the credential
        // and the client share one HTTP transport.
        Credential credential = cc.authorize(httpTransport,username);
        
        
		
        ServiceUsage serviceUsage = new ServiceUsage.Builder(httpTransport, JSON_FACTORY, credential)
				.setRootUrl(Endpoints.google(ServiceUsage.DEFAULT_ROOT_URL))
	                .setApplicationName(AllData.messageboxtitle)
	                .build();
        
        return serviceUsage;
    }
}
