/*
 * Builds service-account credentials for the Admin Directory API from a P12 key file, then lists
 * the customer's groups or users page by page. googleCredentials requests every Directory scope
 * and prints each group name. googleCredentialsOutput requests only the read-only user scope,
 * fills the LoginGsuiteUserTable table with one row per user and then switches that window's card
 * panel. Each credential is stored on the instance before listing starts, so getGoogleCredentials
 * returns it even if the listing then throws. Failures show a dialog and are logged, and only the
 * output path also sets the static googleloginFail flag.
 */
package com.api.google;

import com.tool.info.Endpoints;

import app.LoginGsuiteUserTable;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.admin.directory.Directory;
import com.google.api.services.admin.directory.DirectoryScopes;
import com.google.api.services.admin.directory.model.Group;
import com.google.api.services.admin.directory.model.Groups;
import com.google.api.services.admin.directory.model.User;
import com.google.api.services.admin.directory.model.Users;
import com.google.auth.Credentials;
import com.main.MainFrame;
import com.tool.info.AllData;

import java.awt.CardLayout;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleLogincheck {
	/**
	 * The logger is keyed to MainFrame, so entries from this class appear under that class's name.
	 */
	public static Logger logger = LoggerFactory.getLogger(MainFrame.class);

	static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
	private static final String APPLICATION_NAME = "Gmail Backup";

	private GoogleCredential credential;
	private Credentials oathCredentials;
	private Credential oathCredential;

	private String clientId = null;
	private String clientSecret = null;
	private static final String OATH_APPLICATION_NAME = "Sample gmail backup tool";
	/**
	 * Static, so it is shared by all instances; googleCredentialsOutput sets it to true on failure
	 * and nothing in this class resets it.
	 */
	public static boolean googleloginFail;
	/**
	 * Shared static scope list that googleCredentials passes to the credential builder; it holds
	 * every scope from DirectoryScopes.all().
	 */
	public static final ArrayList<String> scopeList = new ArrayList<String>();
	static {
		if (!scopeList.isEmpty()) {
			scopeList.removeAll(scopeList);
		}
		// Request every Admin Directory API scope
		scopeList.addAll(DirectoryScopes.all());
	}

	/**
	 * Builds the key path under the user's Desktop folder and runs the all-scope group listing
	 * with fixed account values.
	 */
	public static void main(String[] args) {
		GoogleLogincheck googleLogin = new GoogleLogincheck();
		String filepath = System.getProperty("user.home") + File.separator + "Desktop" + File.separator
				+ "sample-project-key.p12";
		System.out.println(filepath);
		googleLogin.googleCredentials("admin@backup-tool.example",
				"service@sample-project.example", filepath);
	}

	public void googleCredentials(String serviceAccountID, String serviceAccountUser, String filePath) {

		try {
			final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
			// The token URL comes from Endpoints, not the library default. The P12 key is read
			// when build runs, so a missing or unreadable file raises an IOException that the
			// catch below handles.
			GoogleCredential credential = new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken()).setTransport(HTTP_TRANSPORT)
					.setJsonFactory(JSON_FACTORY).setServiceAccountId(serviceAccountID)
					.setServiceAccountScopes(scopeList).setServiceAccountUser(serviceAccountUser)
					.setServiceAccountPrivateKeyFromP12File(new File(filePath)).build();
			setGoogleCredential(credential);
			// Errors thrown while listing reach the same catch, so one dialog covers both
			// authorization and API failures.
			getUserGroup(credential);
		} catch (GeneralSecurityException | IOException e) {
			JOptionPane.showMessageDialog(null,
					"User authorization failed (Access_denied) Please check you entered details!!",
					AllData.messageboxtitle, JOptionPane.INFORMATION_MESSAGE,
					new ImageIcon(MainFrame.class.getResource("/information.png")));
			logger.error("Error", e);
		}
	}

	public void googleCredentialsOutput(String serviceAccountID, String serviceAccountUser, String filePath) {
		try {
			final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
			// A single read-only user scope is enough for users().list, which is the only call
			// getUserDetailsOutput makes.
			GoogleCredential credential = new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken()).setTransport(HTTP_TRANSPORT)
					.setJsonFactory(JSON_FACTORY).setServiceAccountId(serviceAccountID)
					.setServiceAccountScopes(Collections.singleton("https://www.googleapis.com/auth/admin.directory.user.readonly"))
					.setServiceAccountUser(serviceAccountUser).setServiceAccountPrivateKeyFromP12File(new File(filePath))
					.build();
			setGoogleCredential(credential);
			getUserDetailsOutput(credential);
		} catch (GeneralSecurityException | IOException e) {
			googleloginFail = true;
			JOptionPane.showMessageDialog(null,
					"User authorization failed (Access_denied) Please check you entered details!!",
					AllData.messageboxtitle, JOptionPane.INFORMATION_MESSAGE,
					new ImageIcon(MainFrame.class.getResource("/information.png")));
			logger.error("Error", e);
		}
	}

	public void getUserGroup(GoogleCredential credential) throws GeneralSecurityException, IOException {
		final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		Directory servicedir = new Directory.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
				.setRootUrl(Endpoints.google(Directory.DEFAULT_ROOT_URL))
				.setApplicationName(APPLICATION_NAME).build();

		// "my_customer" is the Directory API alias for the customer account of the impersonated
		// admin user.
		Directory.Groups.List ul = servicedir.groups().list().setCustomer("my_customer");
		Groups result;
		int userCount = 0;
		// Each response's nextPageToken is set on the request, and the loop stops once that token
		// is null or empty. For example, pages that return tokens A, B and then none make three
		// execute calls.
		do {
			result = ul.execute();
			// An empty or missing page breaks out before the token is updated, so one empty
			// response ends the whole listing.
			if (result == null || result.getGroups() == null || result.getGroups().size() <= 0) {
				logger.info("No users found.");
				break;
			}
			for (Group user : result.getGroups()) {
				userCount++;
				System.out.println("user value : "+user.getName());
			}
			ul.setPageToken(result.getNextPageToken());
		} while (ul.getPageToken() != null && ul.getPageToken().length() > 0);
	}

	public void getUserDetails(GoogleCredential credential) throws GeneralSecurityException, IOException {
		final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		Directory servicedir = new Directory.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
				.setRootUrl(Endpoints.google(Directory.DEFAULT_ROOT_URL))
				.setApplicationName(APPLICATION_NAME).build();

		// Same paging scheme as getUserGroup, but it walks users and prints each user's name
		// object.
		Directory.Users.List ul = servicedir.users().list().setCustomer("my_customer");
		Users result;
		int userCount = 0;
		do {
			result = ul.execute();

			if (result == null || result.getUsers() == null || result.getUsers().size() <= 0) {
				logger.info("No users found.");
				break;
			}
			for (User user : result.getUsers()) {
				userCount++;
				System.out.println("user value : "+user.getName());
			}
			ul.setPageToken(result.getNextPageToken());
		} while (ul.getPageToken() != null && ul.getPageToken().length() > 0);
	}
	
	
	

	public void getUserDetailsOutput(GoogleCredential credential) throws GeneralSecurityException, IOException {
		final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		// Reads the model from the static table, so the LoginGsuiteUserTable window must already
		// be built before this runs.
		DefaultTableModel model = (DefaultTableModel) LoginGsuiteUserTable.table_UserDetailsOutput.getModel();
		Directory servicedir = new Directory.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
				.setRootUrl(Endpoints.google(Directory.DEFAULT_ROOT_URL))
				.setApplicationName(APPLICATION_NAME).build();

		Directory.Users.List ul = servicedir.users().list().setCustomer("my_customer");
		Users result;
		int userCount = 0;
		
		// Clears any earlier rows so that a repeated login does not append a second copy of the
		// list.
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}

		do {
			result = ul.execute();

			if (result == null || result.getUsers() == null || result.getUsers().size() <= 0) {
				logger.info("No users found.");
				break;
			}

			for (User user : result.getUsers()) {
				userCount++;
				// userCount keeps counting across pages, so a first page of 100 users gives rows 1
				// to 100 and the next page starts at 101; the last column is always set to true.
				model.addRow(new Object[] { userCount, user.getName().getFullName(),user.getPrimaryEmail(), true });
			}
			ul.setPageToken(result.getNextPageToken());
		} while (ul.getPageToken() != null && ul.getPageToken().length() > 0);
		// The card switch happens only after every page has loaded; if execute throws, the
		// exception skips this and the current card stays visible.
		CardLayout card = (CardLayout) LoginGsuiteUserTable.contentPane.getLayout();
		card.show(LoginGsuiteUserTable.contentPane, "panel1test");
	}

	public void setGoogleCredential(GoogleCredential credential) {
		this.credential = credential;
	}

	public GoogleCredential getGoogleCredentials() {
		return credential;
	}
	
	/**
	 * Holds a separate OAuth Credential alongside the service-account one; the two are independent
	 * fields.
	 */
	public void setoathGoogleCredential(Credential credential) {
		this.oathCredential = credential;
	}

	public Credential getoathGoogleCredential() {
		return oathCredential;
	}

	public Credentials getoathGoogleCredentials() {
		return oathCredentials;
	}
}
