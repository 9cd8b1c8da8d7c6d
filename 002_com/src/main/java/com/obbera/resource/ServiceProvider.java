/*
 * Implements ServiceCreator. The Cloud Resource Manager client is built here from a new trusted
 * transport and a credential from CredentialsCreator.authorize, while building the IAM and Service
 * Usage clients is delegated to IAMServiceCreator and ServiceUsageCreator. Each method builds a
 * new transport, credential and client per call, so callers such as IamPolicy can rebuild all
 * three after an error simply by calling again.
 */
package com.obbera.resource;

import com.tool.info.Endpoints;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.cloudresourcemanager.v3.CloudResourceManager;
import com.google.api.services.iam.v1.Iam;
import com.google.api.services.serviceusage.v1.ServiceUsage;
import com.tool.info.AllData;

public class ServiceProvider implements ServiceCreator {

	private static final JacksonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    @Override
    public CloudResourceManager getCRMService(String username) throws Exception {
		NetHttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport();

	    // Build Credentials
    	CredentialsCreator cc = new CredentialsCreator();
    	
    
        Credential credential = cc.authorize(httpTransport,username);
        
    	// The root URL comes from Endpoints.google applied to the library default, and the
    	// application name from AllData.messageboxtitle, matching the other creators.
    	CloudResourceManager crmService = new CloudResourceManager.Builder(httpTransport, JSON_FACTORY, credential)
				.setRootUrl(Endpoints.google(CloudResourceManager.DEFAULT_ROOT_URL))
	                .setApplicationName(AllData.messageboxtitle)
	                .build();
    	
		return crmService;
    }

	@Override
	public Iam IAMServiceCreators(String username) throws Exception {
		
		IAMServiceCreator isc = new IAMServiceCreator();
		Iam iamService = isc.IAMServiceCreators(username);		
		return iamService;
	}

    @Override
    public ServiceUsage getServiceUsageService(String username) throws Exception {
		ServiceUsageCreator suc = new ServiceUsageCreator();
    	ServiceUsage usageService = suc.getServiceUsageService(username);           
        return usageService;
    }
}
