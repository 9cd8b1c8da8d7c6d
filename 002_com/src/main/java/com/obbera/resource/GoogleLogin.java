/*
 * Builds a delegated Google credential from a JSON key file, then fills the main window's user
 * table from one of two sources: the Admin SDK Directory user list, or mailbox addresses in the
 * first column of an imported spreadsheet. googleCredentialsFromJson stores the credential and
 * calls getUserDetails. getUserDetails clears the table, adds rows of index, name, email and a
 * true selection flag, then switches the card panel to the user selection view. The static check
 * flag and the instance chckAtOne flag carry the spreadsheet validation result; when check ends
 * true, a dialog is shown and a NullPointerException is thrown instead of switching panels.
 * getUserDetailsOutput does the same Directory listing for a second table and panel.
 */
package com.obbera.resource;

import com.tool.info.Endpoints;

import app.LoginGsuiteUserTable;

import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.admin.directory.Directory;
import com.google.api.services.admin.directory.model.User;
import com.google.api.services.admin.directory.model.Users;
import com.google.auth.Credentials;
import com.main.MainFrame;
import com.tool.info.AllData;
import com.util.FileNamingUtils;

import java.awt.CardLayout;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleLogin {
	public static boolean googleloginFail;
	
	
	/**
	 * Logs under the MainFrame category, so messages from this class appear with the main window's
	 * logger name.
	 */
	public static Logger logger = LoggerFactory.getLogger(MainFrame.class);

	/**
	 * Shared Jackson JSON factory, used both to parse the key file and to build the Directory
	 * clients.
	 */
	static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

	/** Application name. */
	public static final String APPLICATION_NAME = "Gmail Backup";
	/* Class variables */
	private GoogleCredential credential;
	private Credentials oathCredentials;
	/**
	 * OAuth credential kept for callers through the setter and getter; the key-file login path in
	 * this class sets only the GoogleCredential field.
	 */
	private Credential oathCredential;

	public void setGoogleCredential(GoogleCredential credential) {
		this.credential = credential;
	}
/**
 * Copied from MainFrame.userName during a spreadsheet import and passed to
 * FileNamingUtils.checkMailId together with each cell's address.
 */
public static String serviceAccountUser;
	public GoogleCredential getGoogleCredentials() {
		return credential;
	}

	public void setoathGoogleCredential(Credential oathCredential) {
		this.oathCredential = oathCredential;
	}

	public Credential getoathGoogleCredential() {
		return oathCredential;
	}

	public Credentials getoathGoogleCredentials() {
		return oathCredentials;
	}

	/**
	 * Static flag that, when true at the end of getUserDetails, makes it show the CSV error dialog
	 * and throw; it is set back to false whenever that error is raised.
	 */
	public static boolean check ;
	/**
	 * Set true once a spreadsheet row passes the mailbox check; after that, a failing row sets
	 * check to false and the loop continues instead of stopping.
	 */
	boolean chckAtOne;

	/**
	 * Reads the service-account key file, narrows it to the read-only Directory user scope and
	 * impersonates username. An IOException or GeneralSecurityException from building the
	 * credential or from listing ends in the access-denied dialog; the NullPointerException raised
	 * for a bad spreadsheet still propagates to the caller.
	 */
	public void googleCredentialsFromJson(String jsonKeyFilePath, String username) {

		try {
			final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();

			GoogleCredential credential = GoogleCredential.fromStream(new FileInputStream(jsonKeyFilePath), HTTP_TRANSPORT,
					JSON_FACTORY)
							.createScoped(Collections.singleton("https://www.googleapis.com/auth/admin.directory.user.readonly"))
							.createDelegated(username);
			// Stored before listing, so the credential is available through getGoogleCredentials
			// even if the listing below fails.
			setGoogleCredential(credential); // setting credentials

			getUserDetails(credential);

		} catch (GeneralSecurityException | IOException e) {
			JOptionPane.showMessageDialog(null, "User authorization failed (Access_denied) Please check you entered details!!",
					AllData.messageboxtitle, JOptionPane.INFORMATION_MESSAGE,
					new ImageIcon(MainFrame.class.getResource("/information.png")));
			
		}

	}

	/**
	 * Chooses the source by MainFrame.rdbtn_GetUserMailboxes: when selected, every user of the
	 * account is listed page by page through the Directory API; otherwise addresses are read from
	 * the spreadsheet whose path is in lblNewLabel_MailboxesCSVPath.
	 */
	public void getUserDetails(GoogleCredential credential) throws GeneralSecurityException, IOException // super admin fetch method
	{
		final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		DefaultTableModel model =  (DefaultTableModel) MainFrame.table_UserDetails.getModel();

		Directory servicedir;
		servicedir = new Directory.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
				.setRootUrl(Endpoints.google(Directory.DEFAULT_ROOT_URL)).setApplicationName(APPLICATION_NAME)
				.build();
		// my_customer is the Admin SDK alias for the customer that owns the authenticated admin,
		// so the list covers that whole account.
		Directory.Users.List ul = servicedir.users().list().setCustomer("my_customer");
		int userCount = 0;
		try {
			/*
			 * Remove earliar record of users from table and perform new import 
			 */
			System.out.println("model.getRowCount() : : "+model.getRowCount());
			// Removes row 0 repeatedly until the model is empty, so a second import replaces the
			// previous rows instead of appending to them.
			while (model.getRowCount() > 0) {
				model.removeRow(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (MainFrame.rdbtn_GetUserMailboxes.isSelected()) {
			do {

				Users result = ul.execute();

				// An empty or null response stops paging; users already added from earlier pages
				// stay in the table.
				if (result == null || result.getUsers().size() <= 0) {
					logger.info("No users found.");

					break;
				} else {
					for (User user : result.getUsers()) {
						System.out.println(user.getPrimaryEmail());
						userCount++;

						// Row layout is a running index from 1 across all pages, the full name,
						// the primary email, and true for the selection column; for example, the
						// first user on the second page of a 100-user first page gets index 101.
						model.addRow(new Object[] { userCount, user.getName().getFullName(), user.getPrimaryEmail(),
								true });
					}
					// The next page token drives the do-while; a null or empty token after the
					// last page ends the loop.
					ul.setPageToken(result.getNextPageToken());
				}

			} while (ul.getPageToken() != null && ul.getPageToken().length() > 0);
		} else {
			Workbook workbook = null ;
			try {
				// Loads the file named by the trimmed label text; a load failure shows the CSV
				// dialog, clears check and aborts by throwing.
				workbook = new Workbook(MainFrame.lblNewLabel_MailboxesCSVPath.getText().trim());				
			}catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						"Please import appropriate CSV file !", AllData.messageboxtitle, JOptionPane.INFORMATION_MESSAGE,
						new ImageIcon(MainFrame.class.getResource("/information.png")));
				check = false;
				throw new NullPointerException();
			}
			
			Worksheet sheet = workbook.getWorksheets().get(0);
			// Row 1 is treated as a header and addresses are read from A2 to A{count} inclusive,
			// so a count of 1 or less means there are no addresses.
			int csvRowCount = sheet.getCells().getRows().getCount();
			System.out.println("csvRowCount : "+csvRowCount);
			// read CSV file:
			serviceAccountUser = MainFrame.userName;
			// check domain name or mail ID cell[a2] is valid or not: 
			if(csvRowCount >1) {
				for (int i = 2; i <= csvRowCount; i++) {

					String cellEmailID = sheet.getCells().get("A"+i).getValue().toString().trim();
					// Trace: with A2 valid and A3 invalid, A2 is added with index 1 and sets
					// chckAtOne, then A3 sets check to false and the loop continues. If A2 is
					// invalid first, check becomes true and the loop stops, which leads to the
					// error below.
					if (FileNamingUtils.checkMailId(serviceAccountUser, cellEmailID)) {
						userCount++;
						// Spreadsheet rows get a blank name, because the sheet supplies only the
						// address.
						model.addRow(new Object[] { userCount, " ", cellEmailID, true });
						chckAtOne=true;
					}
					else if(!chckAtOne){
						check = true;
						break;
					}
					else {
						check=false;
					}
				}
			}else {
				// A sheet holding only a header row, or nothing, is rejected.
				check=true;
			}
		}
		// Error exit shared by both sources; on success the card layout switches to the
		// userselection_Panel card.
		if (check) {
			JOptionPane.showMessageDialog(null,
					"Please import appropriate CSV file !", AllData.messageboxtitle, JOptionPane.INFORMATION_MESSAGE,
					new ImageIcon(MainFrame.class.getResource("/information.png")));
			check = false;
			throw new NullPointerException();
		}
		else {
		CardLayout layout = (CardLayout) MainFrame.card_1.getLayout();
		layout.show(MainFrame.card_1, "userselection_Panel");
		}

	}

	/**
	 * Same Directory paging as getUserDetails, but always from the API, writing into
	 * LoginGsuiteUserTable's table and then showing its panel1test card; an empty first page
	 * leaves the table empty but still switches panels.
	 */
	public void getUserDetailsOutput(GoogleCredential credential) throws GeneralSecurityException, IOException // super
																												// admin
																												// fetch
																												// method
	{
		final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		DefaultTableModel model = (DefaultTableModel) LoginGsuiteUserTable.table_UserDetailsOutput.getModel();

		Directory servicedir;
		servicedir = new Directory.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
				.setRootUrl(Endpoints.google(Directory.DEFAULT_ROOT_URL)).setApplicationName(APPLICATION_NAME)
				.build();
		Directory.Users.List ul = servicedir.users().list().setCustomer("my_customer");
		int userCount = 0;
		/*
		 * Remove earliar record of users from table and perform new import
		 */
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
		do {

			Users result = ul.execute();

			if (result == null || result.getUsers().size() <= 0) {
				break;
			} else { // if user is present :
				for (User user : result.getUsers()) {
					userCount++;
					model.addRow(
							new Object[] { userCount, user.getName().getFullName(), user.getPrimaryEmail(), true });
				}
				ul.setPageToken(result.getNextPageToken());
			}

		} while (ul.getPageToken() != null && ul.getPageToken().length() > 0);
		CardLayout card = (CardLayout) LoginGsuiteUserTable.contentPane.getLayout();
		card.show(LoginGsuiteUserTable.contentPane, "panel1test");

	}
}
