package com.obbera.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.extensions.android.util.store.FileDataStoreFactory;
import com.main.StandInFixture;
import com.tool.info.AllData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** Cloud setup: a project and a service account are created for an organization without them. */
class IamPolicyTest {

	@Test
	void createsProjectAndServiceAccount() throws Exception {
		StandInFixture.put("cloud/organizations.json", "{\"organizations\":[{\"name\":\"organizations/42\"}]}");
		String admin = "admin@company.example";
		StoredCredential signedIn = new StoredCredential().setAccessToken("standin-"
				+ Base64.getUrlEncoder().withoutPadding().encodeToString(admin.getBytes(StandardCharsets.UTF_8)))
				.setExpirationTimeMilliseconds(System.currentTimeMillis() + 3_600_000);
		new FileDataStoreFactory(new File(System.getProperty("user.home"), "." + AllData.messageboxtitle + File.separator + "cloud"))
				.<StoredCredential>getDataStore("cloud").set(admin, signedIn);
		IamPolicy.main(new String[0]);
		try (var projects = Files.list(StandInFixture.DATA.resolve("cloud/projects"))) {
			String project = projects.findFirst().orElseThrow().getFileName().toString().replace(".json", "");
			try (var accounts = Files.list(StandInFixture.DATA.resolve("cloud/serviceAccounts").resolve(project))) {
				assertEquals(1, accounts.filter(a -> a.getFileName().toString().startsWith("cloud-backup-")).count());
			}
		}
	}
}
