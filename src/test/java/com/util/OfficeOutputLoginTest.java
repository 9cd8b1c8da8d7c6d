package com.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.LoginGsuiteUserTable;

import com.download.email.ExtraFoldersGsuite;
import com.main.StandInFixture;

import org.junit.jupiter.api.Test;

/** Microsoft 365 destination over EWS: only mailboxes that allow impersonation are listed. */
class OfficeOutputLoginTest {

	@Test
	void listsTheMailboxesThatAllowImpersonation() throws Exception {
		StandInFixture.put("ews/mailboxes.txt", "amy@tenant.example\nben@tenant.example denied\ncat@tenant.example\n");
		System.setProperty("ews.url", StandInFixture.ROOT + "EWS/Exchange.asmx");
		OfficeOutputLogin.getOfficeID(ExtraFoldersGsuite.getConnectionToOffice365("admin@tenant.example", "pw"));
		assertEquals(2, LoginGsuiteUserTable.table_UserDetailsOutput.getRowCount());
		assertEquals("cat@tenant.example", LoginGsuiteUserTable.table_UserDetailsOutput.getValueAt(1, 2));
	}
}
