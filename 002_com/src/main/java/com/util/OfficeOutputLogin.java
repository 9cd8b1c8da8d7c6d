/*
 * Collects mailbox addresses from an Exchange client, keeps those that can be impersonated, and
 * lists them in a table with every row checked. Later it reads the checked rows back. officeID,
 * officeIDList and selectedUserList are interface fields shared by every caller. getOfficeID
 * drives the steps in order: filter addresses into officeID, move impersonable ones into
 * officeIDList, then fill the table. getOfficeSelectedList reads that table, so it must run after
 * it is loaded.
 */
package com.util;

import app.LoginGsuiteUserTable;

import com.aspose.email.Contact;
import com.aspose.email.EmailAddress;
import com.aspose.email.EmailAddressList;
import com.aspose.email.IEWSClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public interface OfficeOutputLogin {

	/**
	 * A LinkedHashSet drops an address repeated across contacts and keeps first-seen order for the
	 * table rows.
	 */
	Set<String> officeID = new LinkedHashSet<String>();
	List<String> officeIDList = new ArrayList<String>();
	List<String> selectedUserList = new ArrayList<String>();
	
	public static void getOfficeID(IEWSClient clientforexchange_output) throws Exception {

		Contact[] contact = clientforexchange_output.getMailboxes();

		if (officeID.size() > 0)
			officeID.clear();

		if (officeIDList.size() > 0)
			officeIDList.clear();

		for (Contact noOfContact : contact) {

			EmailAddressList emailCOll = noOfContact.getEmailAddresses();
			Iterator iterator = emailCOll.iterator();

			while (iterator.hasNext()) {

				EmailAddress newMail = (EmailAddress) iterator.next();

				// Any address containing a dot passes, since "." also matches every ".com".
				// Addresses containing "SPO" (case-sensitive) are then skipped.
				if (newMail.getAddress().contains(".com") || newMail.getAddress().contains(".")) {
					if(!newMail.getAddress().contains("SPO"))
						officeID.add(newMail.getAddress());
				}
			}
		}

		// The order matters: the table load reads officeIDList, which only impersonateUserID fills
		// from officeID.
		impersonateUserID(clientforexchange_output);
		loadOfficeTableDataInTable(LoginGsuiteUserTable.table_UserDetailsOutput);

	}

	public static void loadOfficeTableDataInTable(JTable inputTable) throws NullPointerException, Exception {

		DefaultTableModel outputModel = (DefaultTableModel) inputTable.getModel();

		while (outputModel.getRowCount() > 0)
			outputModel.removeRow(0);

		int index = 0;

		for (String data : officeIDList) {

			index++;
			String ss = data;
			// Row layout: column 0 is a 1-based row number, column 1 is empty, column 2 is the
			// address, and column 3 is true, so each row starts checked. getOfficeSelectedList
			// reads columns 2 and 3.
			outputModel.addRow(new Object[] { index, "", ss, true });
		}

	}

	public static void impersonateUserID(IEWSClient clientforexchange_output) throws Exception {

		if (officeIDList.size() > 0)
			officeIDList.clear();

		for (String impersonate : officeID) {

			try {
				// An address is kept only if impersonateUser returns without throwing. Errors and
				// exceptions are printed and that address is skipped, so one failure does not stop
				// the loop.
				clientforexchange_output.impersonateUser(3, impersonate);
				officeIDList.add(impersonate);

			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void getOfficeSelectedList() throws Exception {

		DefaultTableModel model = (DefaultTableModel) LoginGsuiteUserTable.table_UserDetailsOutput.getModel();

		if (selectedUserList.size() > 0)
			selectedUserList.clear();

		for (int index = 0; index < model.getRowCount(); index++) {
			// Boolean.TRUE.equals counts a null or non-Boolean cell as unchecked instead of
			// throwing.
			if (Boolean.TRUE.equals(LoginGsuiteUserTable.table_UserDetailsOutput.getValueAt(index, 3)))
				selectedUserList.add(LoginGsuiteUserTable.table_UserDetailsOutput.getValueAt(index, 2).toString().trim());
		}

	}

	public static boolean checkOS() {
		// Lowercases os.name and matches on substrings. For example, "Linux" becomes "linux",
		// which contains "nux", so the result is true.
		String eng = System.getProperty("os.name").toLowerCase();
		return (eng.contains("nix") || eng.contains("nux") || eng.contains("aix"));
	}

}
