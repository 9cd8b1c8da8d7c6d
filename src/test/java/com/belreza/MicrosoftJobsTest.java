package com.belreza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrineRix.AccessTokenServiceSource;
import com.aspose.email.IEWSClient;
import com.download.email.ExtraFoldersGsuite;
import com.main.StandInFixture;
import com.util.OfficeOutputLogin;

import app.LoginGsuiteUserTable;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Graph folder creation and the EWS mailbox list through the project's classes against the stand-in. */
class MicrosoftJobsTest {

	static final Path DATA = StandInFixture.DATA;

	@BeforeAll
	static void tenant() throws Exception {
		StandInFixture.put("graph/users.json", "{\"value\":["
				+ "{\"id\":\"1\",\"displayName\":\"Admin\",\"userPrincipalName\":\"admin@t.example\",\"mail\":\"admin@t.example\",\"password\":\"pw\"},"
				+ "{\"id\":\"2\",\"displayName\":\"Carl\",\"userPrincipalName\":\"carl@t.example\",\"mail\":\"carl@t.example\",\"impersonation\":false},"
				+ "{\"id\":\"3\",\"displayName\":\"Dana\",\"userPrincipalName\":\"dana@t.example\",\"mail\":\"dana@t.example\"}]}");
		System.setProperty("office365.ews.url", StandInFixture.ROOT + "EWS/Exchange.asmx");
		System.setProperty("microsoft.access.token", "admin@t.example");
	}

	@Test
	void folderHierarchyIsCreatedOnceAndFoundAgain() throws Exception {
		var client = AccessTokenServiceSource.getGraphClient(new AccessTokenServiceSource("admin@t.example", false).acquireTokenInteractively());
		String id = new GraphFolderManager(client).createFolderHierarchy("dana@t.example", "Migrated/Work");
		assertTrue(Files.isDirectory(DATA.resolve("graph/mail/dana@t.example/Migrated/Work")));
		// a new manager has no cache: it finds the folders on the server instead of creating them again
		assertEquals(id, new GraphFolderManager(client).createFolderHierarchy("dana@t.example", "Migrated/Work"));
		try (var s = Files.list(DATA.resolve("graph/mail/dana@t.example"))) {
			assertEquals(1, s.count());
		}
	}

	@Test
	void ewsListsTheMailboxesThatAllowImpersonation() throws Exception {
		IEWSClient client = ExtraFoldersGsuite.getConnectionToOffice365("admin@t.example", "pw");
		OfficeOutputLogin.getOfficeID(client);
		var table = LoginGsuiteUserTable.table_UserDetailsOutput;
		assertEquals(2, table.getRowCount());
		assertEquals("admin@t.example", table.getValueAt(0, 2));
		assertEquals("dana@t.example", table.getValueAt(1, 2));
		assertThrows(Exception.class, () -> ExtraFoldersGsuite.getConnectionToOffice365("admin@t.example", "wrong").getMailboxes());
	}
}
