/*
 * Walks every organization visible to a user and, for each one, makes sure a Cloud project and a
 * service account exist, creating them when absent. main builds Cloud Resource Manager, IAM and
 * Service Usage clients through ServiceProvider. It then finds a project whose ID contains
 * cloud-migration- or creates one, and finds an account whose email contains cloud-backup- or
 * creates it through CreateServiceAccount. Failures go to ExceptionHandler: the code loops until
 * GmailBackup.checkInternet reports a connection and, when the handler allows, rebuilds the
 * clients for CredentialGenerator.username and retries the same item.
 */
package com.obbera.resource;

import com.download.email.GmailBackup;
import com.exceptions.ExceptionHandler;
import com.google.api.services.cloudresourcemanager.v3.CloudResourceManager;
import com.google.api.services.cloudresourcemanager.v3.model.ListProjectsResponse;
import com.google.api.services.cloudresourcemanager.v3.model.Operation;
import com.google.api.services.cloudresourcemanager.v3.model.Organization;
import com.google.api.services.cloudresourcemanager.v3.model.Project;
import com.google.api.services.cloudresourcemanager.v3.model.SearchOrganizationsResponse;
import com.google.api.services.iam.v1.Iam;
import com.google.api.services.iam.v1.model.ListServiceAccountKeysResponse;
import com.google.api.services.iam.v1.model.ListServiceAccountsResponse;
import com.google.api.services.iam.v1.model.ServiceAccount;
import com.google.api.services.iam.v1.model.ServiceAccountKey;
import com.google.api.services.serviceusage.v1.ServiceUsage;

import java.io.IOException;
import java.util.List;

import javax.swing.JTextArea;

public class IamPolicy {

	public static void main(String[] args) throws Exception {
		
		String username = "admin@company.example";
		//service creators
		ServiceCreator sc = new ServiceProvider();
		CloudResourceManager crmService = sc.getCRMService(username);
		Iam iamService = sc.IAMServiceCreators(username);
		ServiceUsage usageService = sc.getServiceUsageService(username);
		
		SearchOrganizationsResponse orgli = crmService.organizations().search().execute();
		
		// An answer with nothing in it leaves the list null.
		List<Organization> orgs = orgli.getOrganizations() == null ? List.of() : orgli.getOrganizations();
        
        // An index loop is used instead of for-each so that i-- in the catch block can repeat the
        // current organization after the clients are rebuilt.
        for(int i=0;i<orgs.size();i++) {

        	try {
        		Organization org = orgs.get(i);
				System.out.println(org.getName());
				System.out.println(org.getDirectoryCustomerId());
				String projectId = null;
				Project project = getProjectStatus(crmService,org.getName());				
				if(project!=null) {
					projectId = project.getProjectId();
				}
				else{
					// With no matching project, a new one is created under the organization; a
					// null ID means the creation operation reported an error, and that
					// organization is skipped.
					projectId = createProjectinGCP(crmService,org.getName());				
					if(projectId == null) {
						continue;
					}
				}
				//get service account name :
				String projectResource = "projects/"+projectId;
				ServiceAccount serviceAcc = getServiceAccountStatus(iamService,projectResource);
				String uniqueId=null;
				if(serviceAcc!=null) {
					uniqueId = serviceAcc.getUniqueId();					
				}
				else {
					serviceAcc = CreateServiceAccount.createServiceAccounts(iamService,projectId,crmService);
					uniqueId = serviceAcc.getUniqueId();
				}
				ServiceAccountId serviceAccountId = new ServiceAccountId(serviceAcc.getEmail());
				
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionHandler eh = new ExceptionHandler(e); 
				
				// wait until the connection is back before retrying
				while(!GmailBackup.checkInternet());

				if(eh.GsuiteExceptionHandler()) {
					ServiceCreator sc1 = new ServiceProvider();
					// The retry uses CredentialGenerator.username rather than the local username,
					// so the rebuilt clients act for whatever user that static field holds.
					crmService = sc1.getCRMService(CredentialGenerator.username);
					iamService = sc1.IAMServiceCreators(CredentialGenerator.username);
					usageService = sc1.getServiceUsageService(CredentialGenerator.username);
					// Steps back one so the loop's i++ returns to the same organization; while the
					// handler keeps allowing retries, that organization is tried again each time.
					i--;
				}
		}
        }
	}	
	/**
	 * Lists the keys of the given service account and deletes each one; a failed delete is printed
	 * and the remaining keys are still attempted.
	 */
	private static void deleteKeys(JTextArea statusArea, ServiceAccount serviceAcc,Iam iamService) throws IOException {
		String serviceAccountName = serviceAcc.getName();
		ListServiceAccountKeysResponse res = iamService.projects().serviceAccounts().keys().list(serviceAccountName).execute();

		List<ServiceAccountKey> keys = res.getKeys();
        for (ServiceAccountKey key : keys) {
        	System.out.println(key.getName());
        	try {
        		iamService.projects().serviceAccounts().keys().delete(key.getName()).execute();				
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	/**
	 * Returns the first account whose email contains "cloud-backup-", or null if there is none.
	 * Every page of the list is searched.
	 */
	private static ServiceAccount getServiceAccountStatus(Iam iamService, String projectResource) throws IOException {
		String pageToken = null;
		do {
		// A null page token on the first pass requests the first page.
		ListServiceAccountsResponse res = iamService.projects().serviceAccounts().list(projectResource).setPageToken(pageToken).execute();
        
        List<ServiceAccount> accounts = res.getAccounts() == null ? List.of() : res.getAccounts();
        for (ServiceAccount acc : accounts) {
	        System.out.println(acc.getEmail());
	        if(acc.getEmail().contains("cloud-backup-"))
	        {
	        	  return acc;
	        }
        }
		pageToken = res.getNextPageToken();
		} while (pageToken != null && !pageToken.isEmpty());
		return null;        
	}
	/**
	 * Searches every page of projects under parent for the first ID containing cloud-migration-
	 * and returns that project, or null. An IOException from listing leads to waiting for
	 * connectivity and, if ExceptionHandler allows, a recursive call with a rebuilt client;
	 * otherwise null is returned.
	 */
	public static Project getProjectStatus(CloudResourceManager crmService, String parent) {
		Project pro = null;
		try {
			String pageToken = null;
			do {
			ListProjectsResponse li = crmService.projects().list().setParent(parent).setPageToken(pageToken).execute();
			List<Project> projects = li.getProjects() == null ? List.of() : li.getProjects();
			for(int i = 0; i< projects.size();i++)
			{
				try {
			        Project p = projects.get(i);	        
			        if(p.getProjectId().contains("cloud-migration-")) {
			        	System.out.println("exist : "+p.getProjectId());
			        	return p;
			        }
			        else {
			        	System.out.println("Not exist : "+p.getProjectId());
			        }
				} catch (Exception e) {
					e.printStackTrace();
					ExceptionHandler eh = new ExceptionHandler(e); 
					while(!GmailBackup.checkInternet());
					if(eh.GsuiteExceptionHandler()) {
						try {
							ServiceCreator sc = new ServiceProvider();
							crmService = sc.getCRMService(CredentialGenerator.username);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// Repeats the same index after a failure on one project, as main does for
						// organizations.
						i--;
					}
				}
			}
			pageToken = li.getNextPageToken();
			} while (pageToken != null && !pageToken.isEmpty());
			// Reached only when no page had a match, so pro is still null here.
			return pro;
		} catch (IOException e) {
			e.printStackTrace();
			
			ExceptionHandler eh = new ExceptionHandler(e); 
			while(!GmailBackup.checkInternet());
			if (eh.GsuiteExceptionHandler()) {
				try {		
					ServiceCreator sc = new ServiceProvider();
					crmService = sc.getCRMService(CredentialGenerator.username);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return getProjectStatus(crmService,parent);
			}			
		}
		return pro;
	}

	/**
	 * Creates a project under parent whose ID is cloud-migration- followed by the current time in
	 * milliseconds, so repeated calls get distinct IDs that getProjectStatus will later match.
	 * Creation is a long-running operation: it is polled once a second until done, and the method
	 * then returns the created ID, or null when the operation carries an error.
	 */
	public static String createProjectinGCP(CloudResourceManager crmService, String parent) throws IOException, InterruptedException {

		//Set the unique projectid:
		String uniqueId = "cloud-migration-" + System.currentTimeMillis();
        String projectId = null;

        // Create project using Cloud Resource Manager API
        Project project = new Project()
                .setProjectId(uniqueId) // Use a valid and unique ID
                .setDisplayName("test")
                .setParent(parent);

        Operation operation = crmService.projects().create(project).execute();

     // Wait for the operation to complete
        String operationname = operation.getName(); 

        // getDone can be null while the operation is still running, so Boolean.TRUE.equals treats
        // null as not done.
        while (!Boolean.TRUE.equals(operation.getDone())) {
            Thread.sleep(1000);
            operation = crmService.operations().get(operationname).execute();
        }

        if (operation.getError() != null) {
            System.err.println("Project creation failed: " + operation.getError().getMessage());
        } else {
            System.out.println("Project created successfully!");
            // Re-reads the project by resource name and returns the ID as the service stored it.
            Project createdProject = crmService.projects().get("projects/" + project.getProjectId()).execute();
            System.out.println("Project ID: " + createdProject.getProjectId());
            projectId = createdProject.getProjectId();
        }		
		return projectId;
	}
}
