package com.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aspose.email.IEWSClient;
import com.download.email.ExtraFoldersGsuite;
import com.main.StandInFixture;

import app.LoginGsuiteUserTable;

import org.junit.jupiter.api.Test;

/** The EWS destination sign-in and mailbox list through the project's classes against the stand-in. */
class OfficeOutputLoginTest {

	@Test
	void listsTheMailboxesThatAllowImpersonationAndRefusesAWrongPassword() throws Exception {
		StandInFixture.put("graph/users.json", "{\"value\":["
				+ "{\"displayName\":\"Admin\",\"userPrincipalName\":\"admin@t.example\",\"mail\":\"admin@t.example\",\"password\":\"pw\"},"
				+ "{\"displayName\":\"Carl\",\"userPrincipalName\":\"carl@t.example\",\"mail\":\"carl@t.example\",\"impersonation\":false},"
				+ "{\"displayName\":\"Dana\",\"userPrincipalName\":\"dana@t.example\",\"mail\":\"dana@t.example\"}]}");
		System.setProperty("office365.ews.url", StandInFixture.ROOT + "EWS/Exchange.asmx");
		IEWSClient client = ExtraFoldersGsuite.getConnectionToOffice365("admin@t.example", "pw");
		OfficeOutputLogin.getOfficeID(client);
		var table = LoginGsuiteUserTable.table_UserDetailsOutput;
		assertEquals(2, table.getRowCount());
		assertEquals("admin@t.example", table.getValueAt(0, 2));
		assertEquals("dana@t.example", table.getValueAt(1, 2));
		assertThrows(Exception.class, () -> ExtraFoldersGsuite.getConnectionToOffice365("admin@t.example", "wrong").getMailboxes());
	}
}
