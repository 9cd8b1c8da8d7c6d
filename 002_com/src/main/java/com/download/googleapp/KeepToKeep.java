package com.download.googleapp;

import com.tool.info.Endpoints;

import app.LoginGsuiteUserTable;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.keep.v1.Keep;
import com.google.api.services.keep.v1.model.ListNotesResponse;
import com.google.api.services.keep.v1.model.Note;
import com.main.MainFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;

/**
 * Builds Keep clients from service-account credentials and walks the user's notes, creating each in
 * the destination account, while updating MainFrame progress widgets. The credential and the
 * clients are static, so every instance shares the ones built last.
 */
public class KeepToKeep {

	public static GoogleCredential credentials;

	public static final String APPLICATION_NAME = "Gmail Backup";

	public static final JsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();
	public static final List<String> Scopes = Collections.singletonList("https://www.googleapis.com/auth/keep");

	public static Keep services;
	public static Keep servicesOut;
	public static String destinationPath;

	private String title;
	private String createTime;
	private String updateTime;
	private String trashTime;
	private String user;
	private String body;
	int k = 0;
	
	
	/**
	 * p12 picks the key type (the source's MainFrame radio button, the destination sign-in's
	 * choice). With it, p12File is a P12 key paired with serviceAccountId. Otherwise the same path
	 * is read as a JSON key stream and serviceAccountId is ignored. Both paths impersonate
	 * serviceAccountUser with the Keep scope.
	 */
	public static GoogleCredential getGoogleCredintails(String serviceAccountId, String serviceAccountUser, String p12File,
			boolean p12) throws GeneralSecurityException, IOException {
		NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		if (p12) {
			credentials = new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken()).setTransport(HTTP_TRANSPORT).setJsonFactory(JSON_FACTORY)
					.setServiceAccountId(serviceAccountId).setServiceAccountScopes(Scopes)
					.setServiceAccountUser(serviceAccountUser).setServiceAccountPrivateKeyFromP12File(new File(p12File))
					.build();
		} else {

			credentials = GoogleCredential.fromStream(new FileInputStream(p12File), HTTP_TRANSPORT, JSON_FACTORY)
					.createScoped(Scopes).createDelegated(serviceAccountUser);
		}
		return credentials;
	}

	/**
	 * Order matters: getListNotes reads the static services field, so the source client must be
	 * built first; googleCredentialsOut then builds the destination client and copies the notes.
	 */
	public void googleCredentials(String serviceAccountId, String serviceAccountUser, String p12File)
			throws GeneralSecurityException, IOException {
		NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();

		credentials = getGoogleCredintails(serviceAccountId, serviceAccountUser, p12File, MainFrame.rdbtnLoginWithp12.isSelected());
		services = new Keep.Builder(HTTP_TRANSPORT, JSON_FACTORY, setHttpTimeout(credentials))
				.setRootUrl(Endpoints.google(Keep.DEFAULT_ROOT_URL))
				.setApplicationName(APPLICATION_NAME).build();
	}

	/** Builds the Keep client of the destination account (its own key type), then copies the notes into it. */
	public void googleCredentialsOut(String serviceAccountId, String serviceAccountUser, String p12File)
			throws GeneralSecurityException, IOException {
		servicesOut = new Keep.Builder(GoogleNetHttpTransport.newTrustedTransport(), JSON_FACTORY,
				setHttpTimeout(getGoogleCredintails(serviceAccountId, serviceAccountUser, p12File, LoginGsuiteUserTable.loginWithP12)))
				.setRootUrl(Endpoints.google(Keep.DEFAULT_ROOT_URL))
				.setApplicationName(APPLICATION_NAME).build();
		getListNotes();
	}

	public void getListNotes() throws IOException {
		// A single request of up to 10000 notes. The next-page token is not followed.
		ListNotesResponse pagedResponse = services.notes().list().setPageSize(10000).execute();
		MainFrame.progressBar_Downloading.setValue(0);
		MainFrame.progressBar_Downloading.setVisible(true);
		MainFrame.progressBar_Downloading.setMaximum(100);
		MainFrame.progressBar_Downloading.setStringPainted(true);
		MainFrame.downloadingFileName.setVisible(true);
		
		
		List<Note> list = pagedResponse.getNotes();
		// An account without notes gets no notes list.
		if (list == null) {
			list = Collections.emptyList();
		}
		for (Note note: list) {
			 // k is an instance field, so the stop or demo limit counts notes across calls on the
			 // same object.
			 if (checkStopAndDemo(k)) {
			 break;
			 }
			 try {
				 setNotesValue(note);
				k++;
				// Integer percentage after the increment. For example, the 3rd of 40 notes gives
				// 300 / 40 = 7, and the last note gives 100 when k starts at 0.
				int prog = k * 100 / list.size();
				MainFrame.progressBar_Downloading.setValue(prog);
				MainFrame.lblNewLabel_8.setText("");
				MainFrame.downloadingFileName.setText(validFileName(note.getTitle()));
				MainFrame.modelDownloading.setValueAt(k, MainFrame.rownCount, 10);
			 } catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			MainFrame.logger.warning("Exception : " + sw.toString());
			 }
		}
	}

	/**
	 * Applies the wrapped credential first, then raises both timeouts to 180000 ms for each
	 * request.
	 */
	private static HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
		return new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest httpRequest) throws IOException {
				requestInitializer.initialize(httpRequest);
				httpRequest.setConnectTimeout(3 * 60000); // 3 minutes connect timeout
				httpRequest.setReadTimeout(3 * 60000); // 3 minutes read timeout
			}
		};
	}

	
	/* Copies the fields of the given note into a new Note and creates it in the destination account */
	public void setNotesValue(Note note)throws Exception {
		Note noteOut = new Note();
		if (note.getTitle() != null) {
			noteOut.setTitle(note.getTitle());
		} else {
			noteOut.setTitle("");
		}
		if (note.getCreateTime() != null) {
			noteOut.setCreateTime(note.getCreateTime());
		} else {
			noteOut.setCreateTime(null);
		}
		if (note.getUpdateTime() != null) {
			noteOut.setUpdateTime(note.getUpdateTime());
		} else {
			noteOut.setUpdateTime(null);
		}
		if (note.getTrashTime() != null) {
			noteOut.setTrashTime(note.getTrashTime());
		} else {
			noteOut.setTrashTime(null);
		}
		// Permissions are copied only when the first entry carries an email.
		if (note.getPermissions() != null && !note.getPermissions().isEmpty()
				&& note.getPermissions().get(0).getEmail() != null) {
			noteOut.setPermissions(note.getPermissions());
		} else {
			noteOut.setPermissions(null);
		}
		if (note.getBody() != null) {
			noteOut.setBody(note.getBody());
		} else {
			noteOut.setBody(null);
		}
		if (note.getAttachments() != null && note.getAttachments().size() > 0) {
			noteOut.setAttachments(note.getAttachments());
		}
		servicesOut.notes().create(noteOut).execute();
	}

	boolean checkStopAndDemo(int i) {
		System.out.println("EmailWizardApplication.demo with i : " + MainFrame.demo + i);
		if (MainFrame.stop) {
			return true;
		} else if (MainFrame.demo && i == 15) {
			return true;
		}
		return false;
	}
	
	
	/*
	 * Encode the string as UTF-16BE and decode it back
	 */
	public static String convertStringIntoUTF_16BE(String str) throws Exception {
		byte[] bytes = str.getBytes(StandardCharsets.UTF_16BE);
     	String converted_str = new String(bytes, StandardCharsets.UTF_16BE);
		return converted_str;
	}

	/*
	 * Replace every character other than letters, digits, dots and hyphens
	 * with an underscore
	 */
	public static String validFileName(String fileName) {
		// For example, "My note.1" becomes "My_note.1". A null title throws NullPointerException.
		return fileName.replaceAll("[^a-zA-Z0-9\\.\\-]", "_").trim();
	}


}
