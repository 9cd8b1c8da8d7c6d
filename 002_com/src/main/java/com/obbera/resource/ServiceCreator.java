/*
 * Declares the three Google API clients the setup code needs, each built for a given username and
 * allowed to throw any exception raised while creating the transport or credential.
 */
package com.obbera.resource;

import com.google.api.services.cloudresourcemanager.v3.CloudResourceManager;
import com.google.api.services.iam.v1.Iam;
import com.google.api.services.serviceusage.v1.ServiceUsage;

public interface ServiceCreator {	    	
	    Iam IAMServiceCreators(String username) throws Exception;	    
	    CloudResourceManager getCRMService(String username) throws Exception;
	    ServiceUsage getServiceUsageService(String username) throws Exception;	    
}
