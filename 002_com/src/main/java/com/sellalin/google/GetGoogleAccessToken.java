/*
 * Gets a Gmail OAuth 2.0 access token and opens an IMAP connection with it. getAccessToken runs
 * the installed-app authorization code flow through getGoogleCredentails, which keeps credentials
 * in a per-user file store under getStroredFilePath, and it records the refresh token in a static
 * field. loginGmail_output then connects with the returned token, in the order main shows. All
 * methods share the static username, read once from MainFrame when the class loads, so a later
 * change to that field is not seen here.
 */
package com.sellalin.google;

import com.aspose.email.ImapClient;
import com.aspose.email.ImapFolderInfo;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.extensions.android.util.store.FileDataStoreFactory;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.DataStore;
import com.main.MainFrame;
import com.tool.info.AllData;
import com.tool.info.Endpoints;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

public class GetGoogleAccessToken {
	
	public static String getRefreshToken() {
		return refreshToken;
	}

	public static void setRefreshToken(String refreshToken) {
		GetGoogleAccessToken.refreshToken = refreshToken;
	}

	private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
	public static String clientId="YOUR_CLIENT_ID";
	public static String secret="YOUR_CLIENT_SECRET";
	public static String username=MainFrame.getUserNameOut().getText().trim();
	public static String refreshToken;
	
	public static ArrayList<String> scope=new ArrayList<String>();
	
	private static String accessToken;
	
	/**
	 * Set only during the single retry inside loginGmail_output, so that a second failure is
	 * rethrown instead of being retried again.
	 */
	private static boolean retrying;
	
	static {
		
		scope.add("https://mail.google.com");
		
	}
	
	public static void main(String []args) throws Exception {
		
		String token = getAccessToken();
						
		ImapClient imapClient = loginGmail_output(token);
		
		ImapFolderInfo folder = imapClient.getCurrentFolder();
		
		folder.getName();
		
	}
	
	/**
	 * A credential with 60 seconds or less left is refreshed first when it has a refresh token;
	 * one with an unknown (null) expiry is used as it is. The refresh token, which may be null, is
	 * kept for getRefreshToken.
	 */
	public static String getAccessToken() throws IOException, GeneralSecurityException {
		
		Credential auth = getGoogleCredentails();
		
		Long expiresIn = auth.getExpiresInSeconds();
		
		if (expiresIn != null && expiresIn <= 60 && auth.getRefreshToken() != null) {
			auth.refreshToken();
		}
		
		String refreshToken = auth.getRefreshToken();
		
		setRefreshToken(refreshToken);
		
		return auth.getAccessToken();
	}
	
	
	/**
	 * Windows uses the APPDATA folder; every other system gets a path under user.home in
	 * Library/Application Support, and both end with the title and then the username.
	 */
	protected static String getStroredFilePath() {
		
		String TOKENS_DIRECTORY_PATH=null;
		
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			
			TOKENS_DIRECTORY_PATH = System.getenv("APPDATA")+File.separator+AllData.messageboxtitle+File.separator+username;
		}
		else {
			
			TOKENS_DIRECTORY_PATH = System.getProperty("user.home")+File.separator+"Library"+File.separator+"Application Support"+File.separator+AllData.messageboxtitle+File.separator+username;
		}
		
		return TOKENS_DIRECTORY_PATH;
		
	}
	
	
	protected static Credential getGoogleCredentails() throws IOException, GeneralSecurityException {
		
		NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		
		String TOKENS_DIRECTORY_PATH = getStroredFilePath();
		
		FileDataStoreFactory dataStoreFactory = new FileDataStoreFactory(new File(TOKENS_DIRECTORY_PATH));
		// The store id is the first three characters of the username, so a username shorter than
		// three characters throws StringIndexOutOfBoundsException.
		DataStore<StoredCredential> dataStore = dataStoreFactory.getDataStore(username.substring(0, 3));
		
		GoogleClientSecrets.Details details = new GoogleClientSecrets.Details();
		
		details.setClientId(clientId);
		details.setClientSecret(secret);
		
		GoogleClientSecrets clientSecrets = new GoogleClientSecrets();
		
		clientSecrets.setFactory(JSON_FACTORY);
		clientSecrets.setWeb(details);
		
		// Offline access asks for a refresh token, so later runs can renew the access token
		// without the browser.
		GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(HTTP_TRANSPORT, JSON_FACTORY, clientSecrets, scope).setCredentialDataStore(dataStore).setAccessType("offline")
				.setAuthorizationServerEncodedUrl(Endpoints.googleAuth())
				.setTokenServerUrl(new com.google.api.client.http.GenericUrl(Endpoints.googleToken()))
				.build();
		
		LocalServerReceiver receiver = new LocalServerReceiver.Builder().setPort(8080).build();
		
		// authorize loads the user's stored credential and returns it while it is still usable;
		// otherwise it opens the consent page and blocks until the redirect reaches the local
		// receiver on port 8080.
		Credential auth = new AuthorizationCodeInstalledApp(flow, receiver).authorize(username);
		
        return auth;
	}
	
	/**
	 * The method is synchronized on the class, so only one caller at a time reads and writes the
	 * shared retrying flag. A failed connect is disposed and closed, then tried once more with the
	 * same token. The finally block clears the flag whether that retry succeeds or throws.
	 */
	public synchronized static ImapClient loginGmail_output(String accessToken) throws Exception {
		
		ImapClient clientforimap_output = null;
		
		try {
				
				// Host and port default to Gmail's IMAP server on port 993 and can be overridden
				// with the imap.host and imap.port system properties.
				clientforimap_output = new ImapClient(System.getProperty("imap.host", "imap.gmail.com"),
						Integer.getInteger("imap.port", 993), username,accessToken,true);
				
				clientforimap_output.setSecurityOptions(4);
				
				clientforimap_output.setSecurityOptions(2);

				clientforimap_output.setTimeout(60000);
				
				clientforimap_output.createConnection();
				
				return clientforimap_output;
				
			} catch (Exception e) {
				
				clientforimap_output.dispose();
				clientforimap_output.close();
				if (retrying) {
					throw e;
				}
				retrying = true;
				try {
					return loginGmail_output(accessToken);
				} finally {
					retrying = false;
				}
			}
	}

}
