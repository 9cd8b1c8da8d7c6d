package com.obbera.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.extensions.android.util.store.FileDataStoreFactory;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.main.MainFrame;
import com.main.StandInFixture;
import com.tool.info.AllData;

import app.LoginGsuiteUserTable;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** User lists and the Cloud setup through the project's classes against the stand-in. */
class CloudSetupAndUsersTest {

	static final Path DATA = StandInFixture.DATA;

	@Test
	void sourceAndDestinationUserListsFill() throws Exception {
		StandInFixture.put("directory/users.json", "{\"users\":[{\"primaryEmail\":\"ann@corp.example\",\"name\":{\"fullName\":\"Ann Lee\"}},"
				+ "{\"primaryEmail\":\"bob@corp.example\",\"name\":{\"fullName\":\"Bob Ray\"}}]}");
		MainFrame.rdbtn_GetUserMailboxes.setSelected(true);
		new GoogleLogin().googleCredentialsFromJson(StandInFixture.KEY, "admin@corp.example");
		assertEquals(2, MainFrame.table_UserDetails.getRowCount());
		assertEquals("bob@corp.example", MainFrame.table_UserDetails.getValueAt(1, 2));
		GoogleCredential credential = GoogleCredential.fromStream(new FileInputStream(StandInFixture.KEY),
				GoogleNetHttpTransport.newTrustedTransport(), JacksonFactory.getDefaultInstance())
				.createScoped(Collections.singleton("https://www.googleapis.com/auth/admin.directory.user.readonly"))
				.createDelegated("admin@corp.example");
		LoginGsuiteUserTable.contentPane = new javax.swing.JPanel(new java.awt.CardLayout()); // the window's cards
		new GoogleLogin().getUserDetailsOutput(credential);
		assertEquals("Ann Lee", LoginGsuiteUserTable.table_UserDetailsOutput.getValueAt(0, 1));
	}

	@Test
	void cloudSetupCreatesTheProjectAndServiceAccountOnce() throws Exception {
		StandInFixture.put("cloud/organizations.json", "{\"organizations\":[{\"name\":\"organizations/42\",\"directoryCustomerId\":\"C1\"}]}");
		// the browser consent was given before: the stored credential of the signed-in user
		File store = new File(System.getProperty("user.home"), "." + AllData.messageboxtitle + File.separator + "cloud");
		new FileDataStoreFactory(store).<StoredCredential>getDataStore("cloud").set("admin@company.example",
				new StoredCredential().setAccessToken("admin@company.example").setRefreshToken("admin@company.example")
						.setExpirationTimeMilliseconds(System.currentTimeMillis() + 3_600_000));
		IamPolicy.main(new String[0]);
		IamPolicy.main(new String[0]);
		try (var projects = Files.list(DATA.resolve("cloud/projects"))) {
			var list = projects.toList();
			assertEquals(1, list.size());
			String project = list.get(0).getFileName().toString().replace(".json", "");
			assertTrue(project.startsWith("cloud-migration-"), project);
			try (var accounts = Files.list(DATA.resolve("cloud/serviceAccounts/" + project))) {
				assertTrue(accounts.map(Path::toString).toList().toString().contains("cloud-backup-"));
			}
		}
	}
}
