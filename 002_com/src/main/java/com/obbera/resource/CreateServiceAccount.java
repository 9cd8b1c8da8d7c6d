package com.obbera.resource;

import com.google.api.services.cloudresourcemanager.v3.CloudResourceManager;
import com.google.api.services.iam.v1.Iam;
import com.google.api.services.iam.v1.model.CreateServiceAccountRequest;
import com.google.api.services.iam.v1.model.ServiceAccount;

import java.io.IOException;

/**
 * Creates the "cloud-backup-" service account that IamPolicy looks for in a project.
 */
public class CreateServiceAccount {

	/**
	 * The account id is "cloud-backup-" plus the epoch seconds, within IAM's 30-character limit.
	 */
	public static ServiceAccount createServiceAccounts(Iam iamService, String projectId, CloudResourceManager crmService)
			throws IOException {
		String accountId = "cloud-backup-" + System.currentTimeMillis() / 1000;
		CreateServiceAccountRequest request = new CreateServiceAccountRequest().setAccountId(accountId)
				.setServiceAccount(new ServiceAccount().setDisplayName(accountId));
		return iamService.projects().serviceAccounts().create("projects/" + projectId, request).execute();
	}
}
