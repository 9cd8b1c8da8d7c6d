package com.obbera.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.LoginGsuiteUserTable;

import com.main.MainFrame;
import com.main.StandInFixture;

import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Source and destination user lists, from the directory and from a CSV file. */
class GoogleLoginTest {

	static {
		try {
			StandInFixture.put("directory/users.json", "{\"users\":[{\"primaryEmail\":\"ann@corp.example\",\"name\":{\"fullName\":\"Ann\"}},"
					+ "{\"primaryEmail\":\"bob@corp.example\",\"name\":{\"fullName\":\"Bob\"}},"
					+ "{\"primaryEmail\":\"cy@corp.example\",\"name\":{\"fullName\":\"Cy\"}}]}");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	void sourceAndDestinationListsFillFromTheDirectory() throws Exception {
		MainFrame.rdbtn_GetUserMailboxes.setSelected(true);
		GoogleLogin login = new GoogleLogin();
		login.googleCredentialsFromJson(StandInFixture.KEY, "admin@corp.example");
		assertEquals("cy@corp.example", MainFrame.table_UserDetails.getValueAt(2, 2));
		assertEquals(3, MainFrame.table_UserDetails.getRowCount());

		LoginGsuiteUserTable.contentPane = new JPanel(new CardLayout());
		login.getUserDetailsOutput(login.getGoogleCredentials());
		assertEquals("Bob", LoginGsuiteUserTable.table_UserDetailsOutput.getValueAt(1, 1));
	}

	@Test
	void csvListKeepsOnlyAddressesOfTheAdminDomain() throws Exception {
		MainFrame.rdbtn_GetUserMailboxes.setSelected(false);
		MainFrame.userName = "admin@corp.example";
		MainFrame.lblNewLabel_MailboxesCSVPath.setText(StandInFixture.put("users.csv",
				"Email\nann@corp.example\nsomeone@other.example\nbob@corp.example\n").toString());
		new GoogleLogin().googleCredentialsFromJson(StandInFixture.KEY, "admin@corp.example");
		JTable table = MainFrame.table_UserDetails;
		assertEquals(2, table.getRowCount());
		assertEquals("bob@corp.example", table.getValueAt(1, 2));
	}
}
