/*
 * Copies the contents of one Google Drive account into another. Shared drives go first, then the
 * items in the source user's root and those shared with them. Two Drive clients live in static
 * fields: driveService reads from the source and driveServiceOut writes to the destination. The
 * credential methods build these clients and, once the destination client exists, start download.
 * Folders are recreated on the destination and walked recursively, and each file is streamed
 * across, with native Google formats exported to Office, PDF or PNG types first. Progress, the
 * stop and demo limits, a resume point kept in SQLite and the network-wait logic all share static
 * state across the traversal methods.
 */
package com.download.googleapp;

import com.tool.info.Endpoints;

import app.LoginGsuiteUserTable;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.main.MainFrame;
import com.galdeno.SQLite;

import java.awt.HeadlessException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.table.DefaultTableModel;

public class DriveToDriveBackup {
	
	/**
	 * Resume flag for the skip-previously-migrated option. While false, files are skipped until
	 * one matches the key stored in SQLite. It is static, so once set it stays set across
	 * recursion, across shared drives and into the My Drive pass.
	 */
	public static boolean checkDriveFiles = false;
	
	public static boolean checkFolder;

	public static boolean checkFolder1;

	/**
	 * Running count of copied files, written into column 5 of the downloading table. download
	 * resets it to 1, and both copy methods increment it after each upload.
	 */
	static int i = 1;

	static int duplicateCount;
	
	static DefaultTableModel model;

	static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
	
	private static final String APPLICATION_NAME = "Gmail Backup";
	
	/**
	 * Holds the most recently built credential; googleCredentialsOut overwrites the one made by
	 * googleCredentials.
	 */
	static GoogleCredential credentials;
	
	/**
	 * Source-side client; every list, get and export call goes through it.
	 */
	public static Drive driveService = null;
	
	/**
	 * Destination-side client; every folder, drive and file create call goes through it.
	 */
	public static Drive driveServiceOut = null;
	
	public static String serviceAccountUsers;
	
	public static com.google.api.services.drive.model.File folder;
	
	public static com.google.api.services.drive.model.File folderSharedrive;
	
	/**
	 * The raw initializers are kept so getConnection can rebuild both clients on fresh transports
	 * after a network failure without asking for credentials again.
	 */
	static HttpRequestInitializer requestInitializer = null;
	
	static HttpRequestInitializer requestInitializerOut = null;
	
	/**
	 * The destination shared drive currently being filled. It is set once per source drive in
	 * downloadShareDrive and read by the shared-drive folder walk.
	 */
	static com.google.api.services.drive.model.Drive createdDrive;

	/**
	 * Builds the source client from a service-account key, impersonating serviceAccountUser with
	 * the full Drive scope. The p12File path is read as a P12 key when the radio button is
	 * selected, or otherwise as a JSON key file.
	 */
	public void googleCredentials(String serviceAccountId, String serviceAccountUser, String p12File) throws GeneralSecurityException, IOException {

		serviceAccountUsers = serviceAccountUser;
		NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		if(MainFrame.rdbtnLoginWithp12.isSelected()) {

		credentials =
		new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken()).setTransport(HTTP_TRANSPORT)
		.setJsonFactory(JSON_FACTORY)
		.setServiceAccountId(serviceAccountId)
		.setServiceAccountScopes(Collections.singleton(DriveScopes.DRIVE))
		.setServiceAccountUser(serviceAccountUser ).setServiceAccountPrivateKeyFromP12File(new java.io.File(p12File)).build(); 
		}else {
			FileInputStream jsonPathInput  = new FileInputStream(p12File);
			credentials =
					GoogleCredential.fromStream(jsonPathInput, HTTP_TRANSPORT, JSON_FACTORY)
	                    .createScoped(Collections.singleton(DriveScopes.DRIVE))
	                    .createDelegated(serviceAccountUser);
		}
		
		// The bare credential is stored before wrapping so a later rebuild in getConnection can
		// wrap it again with fresh timeouts.
		requestInitializer = credentials;
		driveService = new Drive.Builder(  HTTP_TRANSPORT, JSON_FACTORY, setHttpTimeout(requestInitializer))
				.setRootUrl(Endpoints.google(Drive.DEFAULT_ROOT_URL))
	            .setApplicationName(APPLICATION_NAME).build();
		
	}

	/**
	 * Builds the destination client the same way, but takes the key type from
	 * LoginGsuiteUserTable.loginWithP12 instead of the radio button. It then starts the whole
	 * copy, so googleCredentials must already have set driveService or download works with a null
	 * source client.
	 */
	public void googleCredentialsOut(String serviceAccountId, String serviceAccountUser, String p12File) throws GeneralSecurityException, IOException {

		serviceAccountUsers = serviceAccountUser;
		NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		if(LoginGsuiteUserTable.loginWithP12) {
		credentials =
		new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken()).setTransport(HTTP_TRANSPORT)
		.setJsonFactory(JSON_FACTORY)
		.setServiceAccountId(serviceAccountId)
		.setServiceAccountScopes(Collections.singleton(DriveScopes.DRIVE))
		.setServiceAccountUser(serviceAccountUser ).setServiceAccountPrivateKeyFromP12File(new java.io.File(p12File)).build(); 
		}else {
			credentials = GoogleCredential.fromStream(new FileInputStream(p12File), HTTP_TRANSPORT, JSON_FACTORY)
					.createScoped(Collections.singleton(DriveScopes.DRIVE)).createDelegated(serviceAccountUser);
		}
		
		requestInitializerOut = credentials;
		driveServiceOut = new Drive.Builder(  HTTP_TRANSPORT, JSON_FACTORY, setHttpTimeout(requestInitializerOut))
				.setRootUrl(Endpoints.google(Drive.DEFAULT_ROOT_URL))
	            .setApplicationName(APPLICATION_NAME).build();
		// The copy runs on this thread and returns only when both passes have finished or failed.
		DriveToDriveBackup.download(driveService);
	
	}

	/**
	 * Builds the source client from an already obtained Credential and starts copying at once.
	 * driveServiceOut must already be set, because every upload uses it.
	 */
	public void googleCredentials(Credential credentials)
			throws GeneralSecurityException, IOException {
			NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
			
			requestInitializer = credentials;
			driveService = new Drive.Builder(  HTTP_TRANSPORT, JSON_FACTORY, setHttpTimeout(requestInitializer))
				.setRootUrl(Endpoints.google(Drive.DEFAULT_ROOT_URL))
		            .setApplicationName(APPLICATION_NAME).build();
			DriveToDriveBackup.download(driveService);

	}

	/**
	 * Returns true when the user has pressed stop. In demo mode it also returns true when the
	 * caller's counter reaches exactly 15; callers check this before each item.
	 */
	static boolean checkStopAndDemo(int i) {
		if (MainFrame.stop) {
			return true;
		} else if (MainFrame.demo) {
			if (i == 15) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks one listing of source items and recreates it under parentFolderid on the destination,
	 * recursing into each folder. The local counter starts at 1 and rises after each handled item,
	 * so in demo mode the loop breaks at i == 15, after 14 items. Returns null on every path.
	 */
	public static FileList readFileAndFolder(FileList result, String parentFolderid)
			throws GeneralSecurityException {
		
			// Each recursive call resets the bar, so it shows progress through the current folder
			// only.
			MainFrame.progressBar_Downloading.setValue(0);
			MainFrame.progressBar_Downloading.setVisible(true);
			MainFrame.progressBar_Downloading.setMaximum(100);
	        MainFrame.progressBar_Downloading.setStringPainted(true);
	        MainFrame.downloadingFileName.setVisible(true);
		
			FileList listing = result;
			// The loop walks this list. Reassigning listing below for a child listing does not
			// change what this loop iterates.
			List<com.google.api.services.drive.model.File> files = listing.getFiles();
		    int i = 1;
		    int size = files.size();
		    System.out.println("Files Size2222 : " + size);
			for (int j = 0; j < size; j++) {
				 System.out.println("check limit : " + i + " "+checkStopAndDemo(i));
				if (checkStopAndDemo(i) == true) {	
					
					break;
				
				   }
				
				try {
					com.google.api.services.drive.model.File file = files.get(j);
					// Re-fetches the item's metadata by id before its MIME type is tested.
					file = driveService.files().get(file.getId()).execute();
	
					if (file.getMimeType().contentEquals("application/vnd.google-apps.folder")) {
	
						com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
						fileMetaData.setName(file.getName());
						fileMetaData.setMimeType("application/vnd.google-apps.folder");
	
						// With a null parent, as passed from downloadDrive, the list holds a
						// single null entry.
						fileMetaData.setParents(Collections.singletonList(parentFolderid));
						com.google.api.services.drive.model.File folder = driveServiceOut.files().create(fileMetaData)
								.setFields("id")
								.execute();
				                   // Lists at most 1000 children in one page; no next-page token
				                   // is followed.
				                   listing =  driveService.files().list().setQ("'"+file.getId()+"' in parents").setPageSize(1000).execute();
	
						String folder_id = folder.getId();
						
						readFileAndFolder(listing, folder_id);
	
					} else {
						
						  // Resume key is name followed by MIME type, for example "a.txt" +
						  // "text/plain" gives "a.txttext/plain".
						  String filesData = file.getName()+file.getMimeType();
						  if(MainFrame.chckbxSkipMigratePreviously.isSelected()) {
							  try {
								  // Before the stored key is found, items are skipped and nothing
								  // is recorded. The matching item sets the flag and is copied but
								  // not recorded this time. Every later item is recorded and
								  // copied. Without the option, every file is recorded before it
								  // is copied.
								  if(checkDriveFiles == false) {
									  
										if(filesData.equals(SQLite.findShareDriveDataUpdated())){
											  checkDriveFiles =  true;
											 }
										
									  }else {
										  try {
											  SQLite.insertShareDriveDataUpdated(filesData);
										  }catch(Exception e) {
											  e.printStackTrace();
										  }
									  }
									 
									  if(!checkDriveFiles) {
										  // A skipped file also skips the progress update and the
										  // counter increment below.
										  continue;
									  }
									  
							  }catch(Exception e) { e.printStackTrace(); }
							  
						  }else {
							 try {
								 SQLite.insertShareDriveDataUpdated(filesData);
							  }catch(Exception e) {
								  e.printStackTrace();
							  }
						  }
						  
						  
						System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"+file.getName()+"MIME"+file.getMimeType());
	
						driveDatat(driveService, file, driveServiceOut, parentFolderid);
						
					}
					// Percent of this listing handled; for example, i = 3 of 12 items gives 300 /
					// 12 = 25.
					int prog = ((i * 100) / files.size());
	      	        MainFrame.progressBar_Downloading.setValue(prog);
					i++;
					
				} catch (Exception e) {
					// A failure on one item is logged, and may block until the network is back,
					// and then the loop goes on with the next item.
					getConnection(e,j);
				}
			}
			return null;
		
	}

	/**
	 * Mirrors every source shared drive as a newly created destination shared drive with the same
	 * name. It first gathers all drive pages by following nextPageToken. Top-level folders are
	 * handed to readFileAndFolderSharedDrive and top-level files are copied straight into the new
	 * drive's root.
	 */
	public static void downloadShareDrive(Drive driveService) throws  GeneralSecurityException, IOException {

		com.google.api.services.drive.model.DriveList listDrives = driveService.drives().list().execute();
		List<com.google.api.services.drive.model.Drive> drives = new java.util.ArrayList<>(listDrives.getDrives());
		while (listDrives.getNextPageToken() != null) {
			listDrives = driveService.drives().list().setPageToken(listDrives.getNextPageToken()).execute();
			drives.addAll(listDrives.getDrives());
		}
		for (com.google.api.services.drive.model.Drive drive : drives) {
			System.out.println(drive.getName());
		}
		int driveSize = drives.size();
		for (int k = 0; k < driveSize; k++) {
			
			com.google.api.services.drive.model.Drive drive = drives.get(k);
			System.out.println(drive);
			System.out.println(drive.getName());
			com.google.api.services.drive.model.Drive driveMetadata = new com.google.api.services.drive.model.Drive();
			driveMetadata.setName(drive.getName());

			// drives.create needs a unique request id per call, so a random UUID is made for each
			// drive.
			String requestId = UUID.randomUUID().toString();
			try
			{
			
			com.google.api.services.drive.model.File folderSharedrive = null;
			createdDrive = driveServiceOut.drives().create(requestId, driveMetadata).execute();
			System.out.println("Drive ID: " + createdDrive.getId());
			
			// One page of at most 1000 top-level items, sorted by name and limited to this drive's
			// corpus, with only the listed fields returned.
			com.google.api.services.drive.model.FileList result = driveService.files().list()
					.setQ("'" + drive.getId() + "' in parents").setPageSize(1000).setOrderBy("name")
					.setCorpora("drive").setSupportsAllDrives(true).setDriveId(drive.getId())
					.setIncludeItemsFromAllDrives(true)
					.setFields(
							"nextPageToken,files/fileExtension,files/id,files/description,files/name,files/mimeType,files/modifiedTime,files/size,files/trashed,files/webViewLink,files/createdTime,files/modifiedTime,files/shared")
					.execute();
			List<com.google.api.services.drive.model.File> files = result.getFiles();
			// This counter rises only for copied files, not folders, so in demo mode 15 files stop
			// this drive's top level.
			int i = 0;
			int fileSize = files.size();
			for (int l = 0; l < fileSize; l++) {

				try {

					com.google.api.services.drive.model.File file = files.get(l);

					if (checkStopAndDemo(i) == true) {

						break;

					}

					if (file.getMimeType().contentEquals("application/vnd.google-apps.folder")) {

						com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
						fileMetaData.setName(file.getName());
						fileMetaData.setMimeType("application/vnd.google-apps.folder");
						System.out.println("createdDriveNAme : (1**********)" + createdDrive.getName());
						System.out.println(
								"createdDrive.getId() : " + createdDrive.getId() + "&& Collections.singletonList(createdDrive.getId()) :" + Collections.singletonList(createdDrive.getId()));

						// The new drive's id serves as the parent for its top-level folders.
						fileMetaData.setParents(Collections.singletonList(createdDrive.getId()));

						 // Shared-drive support must be set, or a create under a shared-drive
						 // parent is not accepted.
						 folderSharedrive = driveServiceOut
								.files().create(fileMetaData).setSupportsTeamDrives(true).setFields("id , parents")
								.execute();
						
						checkFolder = true;
						DriveToDriveBackup.readFileAndFolderSharedDrive(drive.getId(), file,
								folderSharedrive.getId());
					} else {
						String filesData = file.getName()+file.getMimeType();
						  if(MainFrame.chckbxSkipMigratePreviously.isSelected()) {
							  try {
								  if(checkDriveFiles == false) {
									  
										if(filesData.equals(SQLite.findShareDriveDataUpdated())){
											  checkDriveFiles =  true;
											 }
										
									  }else {
										  try {
											  SQLite.insertShareDriveDataUpdated(filesData);
										  }catch(Exception e) {
											  e.printStackTrace();
										  }
									  }
									 
									  if(!checkDriveFiles) {
										  continue;
									  }
									  
							  }catch(Exception e) { e.printStackTrace(); }
							  
						  }else {
							 try {
								 SQLite.insertShareDriveDataUpdated(filesData);
							  }catch(Exception e) {
								  e.printStackTrace();
							  }
						  }
						  driveDataShareDrive(DriveToDriveBackup.driveService, file, driveServiceOut, createdDrive.getId());
						i++;
					}

				} catch (Exception e) {
					getConnection(e,l);
				}

			}
			
			}catch(Exception e) {
				// A failure creating the drive or listing its items abandons only this drive; the
				// loop moves to the next one.
				getConnection(e,k);
			}
		}
		
		
	}

	/**
	 * Builds the My Drive listing from items whose parent is the root plus items shared with the
	 * user: one page of at most 1000, sorted by name. It passes null as the destination parent.
	 */
	public static void downloadDrive(Drive driveService) throws IOException, GeneralSecurityException {
		com.google.api.services.drive.model.FileList listing = driveService.files().list()
				.setQ("'root' in parents or sharedWithMe").setFields(
						"nextPageToken,files/fileExtension,files/id,files/description,files/name,files/mimeType,files/modifiedTime,files/size,files/trashed,files/webViewLink,files/createdTime,files/modifiedTime,files/shared")
				.setPageSize(1000).setOrderBy("name").execute();
		List<com.google.api.services.drive.model.File> files = listing.getFiles();
		System.out.println("file size with folder111 : " + files.size());
		readFileAndFolder(listing,null);
	}

	/**
	 * Runs the shared-drive pass, then the My Drive pass. Any exception that escapes either pass
	 * is printed and ends the run, so if the first pass throws, the second never runs.
	 */
	public static void download(Drive driveService) throws GeneralSecurityException, IOException {
 
		try {
			i = 1;

			downloadShareDrive(driveService);

			downloadDrive(driveService);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies one file from the source to the destination folder folderid under the same name.
	 * Native spreadsheets, documents and presentations become Office files, jams become PDF and
	 * drawings become PNG. Forms are requested as the freebird type, and other files are
	 * downloaded as raw bytes. The upload is declared as octet-stream whatever the real type.
	 */
	public static void driveDatat(Drive driveService, File file, Drive driveServiceOut, String folderid)
			throws IOException, GeneralSecurityException {
		java.io.BufferedOutputStream outputStream = null;
		java.io.FileOutputStream outStream = null;
		InputStream input = null;
		try {

			String fileId = file.getId();
			System.out.println();
			file.getSize();
			File fileMetaData = new File();
			fileMetaData.setName(file.getName());

			fileMetaData.setParents(Collections.singletonList(folderid));

			System.out.println("file.getMimeType()::::: " + file.getMimeType() + "file.getName() **************"
					+ file.getName());

			// If the export or download fails, the error is only printed and input stays null, so
			// building the upload content below fails and lands in the outer catch.
			try {

				if (file.getMimeType().contains("application/vnd.google-apps.spreadsheet")) {

					input = driveService.files().export(fileId,
							"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet").executeMediaAsInputStream();
				} else if (file.getMimeType().contains("application/vnd.google-apps.document")) {

					input = driveService.files().export(fileId,
							"application/vnd.openxmlformats-officedocument.wordprocessingml.document").executeMediaAsInputStream();

				} else if (file.getMimeType().contains("application/vnd.google-apps.presentation")) {

					input = driveService.files().export(fileId,
							"application/vnd.openxmlformats-officedocument.presentationml.presentation").executeMediaAsInputStream();

				} else if (file.getMimeType().contains("application/vnd.google-apps.jam")) {

					input = driveService.files().export(fileId, "application/pdf").executeMediaAsInputStream();

				} else if (file.getMimeType().contains("application/vnd.google-apps.drawing")) {

					input = driveService.files().export(fileId, "image/png").executeMediaAsInputStream();
				} else if (file.getMimeType().contains("application/vnd.google-apps.form")) {

					input = driveService.files().export(fileId, "application/vnd.google-apps.freebird").executeMediaAsInputStream();

				} else {
					input = driveService.files().get(fileId).executeMediaAsInputStream();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The stream is consumed by the upload itself; nothing is written to local disk.
			InputStreamContent content = new InputStreamContent("application/octet-stream", input);
			driveServiceOut.files().create(fileMetaData, content).setFields("id, parents").execute();
			
			i++;
			 MainFrame.downloadingFileName.setText(validFileName(file.getName()));
 
			try {

				// Column 5 of the current row shows the running count of copied files.
				MainFrame.modelDownloading.setValueAt(i, MainFrame.rownCount, 5);
			} catch (ArrayIndexOutOfBoundsException ae) {
				boolean check = true;
				// When the stored row index is beyond the table, the index is stepped down one row
				// per attempt until setValueAt succeeds, logging each failed attempt.
				while (check) {
					try {

						MainFrame.rownCount--;
						MainFrame.modelDownloading.setValueAt(i, MainFrame.rownCount, 5);
						check = false;
					} catch (ArrayIndexOutOfBoundsException e) {

						 StringWriter sw = new StringWriter();
					     e.printStackTrace(new PrintWriter(sw));
					     MainFrame.logger.warning("Exception  : "+sw.toString());
						
					}
				}
			}
		} // end of data download or upload

		catch (Exception e) {
			// Upload and other failures go through the network check, then the method returns.
			getConnection(e,0);
			 return;
		} finally {
			if (outStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}

	}

	/**
	 * Same copy as driveDatat, but the upload sets shared-drive support so the parent may sit
	 * inside a shared drive. It has no stream clean-up step.
	 */
	public static void driveDataShareDrive(Drive driveService, File file, Drive driveServiceOut, String folderid)
			throws IOException, GeneralSecurityException {
		InputStream input = null;
		try {

			String fileId = file.getId();
			System.out.println();
			file.getSize();
			File fileMetaData = new File();
			fileMetaData.setName(file.getName());

			fileMetaData.setParents(Collections.singletonList(folderid));

			System.out.println("file.getMimeType()::::: " + file.getMimeType() + "file.getName() **************"
					+ file.getName());


			try {

				if (file.getMimeType().contains("application/vnd.google-apps.spreadsheet")) {

					input = driveService.files().export(fileId,
							"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet").executeMediaAsInputStream();
				} else if (file.getMimeType().contains("application/vnd.google-apps.document")) {

					input = driveService.files().export(fileId,
							"application/vnd.openxmlformats-officedocument.wordprocessingml.document").executeMediaAsInputStream();

				} else if (file.getMimeType().contains("application/vnd.google-apps.presentation")) {

					input = driveService.files().export(fileId,
							"application/vnd.openxmlformats-officedocument.presentationml.presentation").executeMediaAsInputStream();

				} else if (file.getMimeType().contains("application/vnd.google-apps.jam")) {

					input = driveService.files().export(fileId, "application/pdf").executeMediaAsInputStream();

				} else if (file.getMimeType().contains("application/vnd.google-apps.drawing")) {

					input = driveService.files().export(fileId, "image/png").executeMediaAsInputStream();
				} else if (file.getMimeType().contains("application/vnd.google-apps.form")) {

					input = driveService.files().export(fileId, "application/vnd.google-apps.freebird").executeMediaAsInputStream();
				

				} else {

					input = driveService.files().get(fileId).executeMediaAsInputStream();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null input from a failed export makes this line throw, which sends the file to
			// getConnection.
			InputStreamContent content = new InputStreamContent("application/octet-stream", input);
			driveServiceOut.files().create(fileMetaData, content).setSupportsTeamDrives(true).setFields("id, parents")
					.execute();
	
			i++;
			MainFrame.downloadingFileName.setText(validFileName(file.getName()));
	
			try {

				MainFrame.modelDownloading.setValueAt(i, MainFrame.rownCount, 5);
			} catch (ArrayIndexOutOfBoundsException ae) {
				boolean check = true;
				while (check) {
					try {

						MainFrame.rownCount--;
						MainFrame.modelDownloading.setValueAt(i, MainFrame.rownCount, 5);
						check = false;
					} catch (ArrayIndexOutOfBoundsException e) {

						 StringWriter sw = new StringWriter();
					     e.printStackTrace(new PrintWriter(sw));
					     MainFrame.logger.warning("Exception  : "+sw.toString());
						
					}
				}
			}
		} // end of data download or upload

		catch (Exception e) {
			getConnection(e,0);
		}

	}

	/**
	 * Recursively copies the children of the source folder fileObj, restricted to shared drive
	 * driveId, into the destination folder parentFolderid. Folders are recreated and descended
	 * into, and files are copied with driveDataShareDrive. The counter starts at 0 and is checked
	 * before each item, so the first progress update shows 0.
	 */
	public static FileList readFileAndFolderSharedDrive(String driveId, File fileObj, String parentFolderid)
			throws GeneralSecurityException, IOException {
		
		MainFrame.progressBar_Downloading.setValue(0);
		MainFrame.progressBar_Downloading.setVisible(true);
		MainFrame.progressBar_Downloading.setMaximum(100);
        MainFrame.progressBar_Downloading.setStringPainted(true);
        MainFrame.downloadingFileName.setVisible(true);

		// One page of at most 1000 children, sorted by name and limited to this drive's corpus.
		com.google.api.services.drive.model.FileList result = driveService.files().list()
				.setQ("'" + fileObj.getId() + "' in parents").setPageSize(1000).setOrderBy("name").setCorpora("drive")
				.setSupportsAllDrives(true).setDriveId(driveId).setIncludeItemsFromAllDrives(true)
				.setFields(
						"nextPageToken,files/fileExtension,files/id,files/description,files/name,files/mimeType,files/modifiedTime,files/size,files/trashed,files/webViewLink,files/createdTime,files/modifiedTime,files/shared")
				.execute();
		List<com.google.api.services.drive.model.File> files = result.getFiles();
		int i = 0;
		int listSize = files.size();
		for (int j = 0; j < listSize; j++) {
			if (checkStopAndDemo(i) == true) {

				break;

			}

			try {

				com.google.api.services.drive.model.File folderSharedrive = null;
				com.google.api.services.drive.model.File file = files.get(j);
				if (file.getMimeType().contentEquals("application/vnd.google-apps.folder")) {

					// A failing folder is logged here, and the loop still updates progress and
					// continues with the next item.
					try {
						com.google.api.services.drive.model.File fileMetaData = new com.google.api.services.drive.model.File();
						fileMetaData.setName(file.getName());
						fileMetaData.setMimeType("application/vnd.google-apps.folder");
						System.out.println("createdDriveNAme : " + createdDrive.getName());
						System.out.println("createdDrive.getId() : " + createdDrive.getId() + "&& Collections.singletonList(createdDrive.getId()) :" + Collections.singletonList(createdDrive.getId()));

						fileMetaData.setParents(Collections.singletonList(parentFolderid));

						folderSharedrive = driveServiceOut.files().create(fileMetaData).setSupportsTeamDrives(true).setFields("id , parents")
								.execute();

						result = driveService.files().list().setQ("'" + file.getId() + "' in parents")
								.setPageSize(1000).setSupportsTeamDrives(true).setFields(
										"nextPageToken,files/fileExtension,files/id,files/description,files/name,files/mimeType,files/modifiedTime,files/size,files/trashed,files/webViewLink,files/createdTime,files/modifiedTime,files/shared")
								.execute();
						String parentFolder_id = folderSharedrive.getId();
						// The child call runs its own listing of the folder, filtered by driveId.
						readFileAndFolderSharedDrive(driveId, file, parentFolder_id);

					} catch (Exception e) {
						getConnection(e,j);
					}
				} else {
					
					String filesData = file.getName()+file.getMimeType();
					  // Same resume rule as the other walks, using the shared checkDriveFiles flag
					  // and the same SQLite key.
					  if(MainFrame.chckbxSkipMigratePreviously.isSelected()) {
						  try {
							  if(checkDriveFiles == false) {
								  
									if(filesData.equals(SQLite.findShareDriveDataUpdated())){
										  checkDriveFiles =  true;
										 }
									
								  }else {
									  try {
										  SQLite.insertShareDriveDataUpdated(filesData);
									  }catch(Exception e) {
										  e.printStackTrace();
									  }
								  }
								 
								  if(!checkDriveFiles) {
									  continue;
								  }
								  
						  }catch(Exception e) { e.printStackTrace(); }
						  
					  }else {
						 try {
							 SQLite.insertShareDriveDataUpdated(filesData);
						  }catch(Exception e) {
							  e.printStackTrace();
						  }
					  }

					System.out.println("else block file.getName() : " + file.getName());
					
					driveDataShareDrive(DriveToDriveBackup.driveService, file, DriveToDriveBackup.driveServiceOut,
							parentFolderid);

				}
				int prog = ((i * 100) / files.size());
      	        MainFrame.progressBar_Downloading.setValue(prog);
				i++;

			} catch (Exception e) {
				getConnection(e,j);
			}
		}

		return null;
	}
	
	/**
	 * Logs the full stack trace, then sorts the error by its message text. A range error (416) is
	 * only printed. A message naming the API hosts, a reset, an abort, a timeout or an unreachable
	 * network shows the no-connection label and waits until checkInternet succeeds. It then
	 * rebuilds both clients from the stored initializers. Anything else is printed.
	 */
	public static void getConnection(Exception exception, int k) throws GeneralSecurityException {
		
		 StringWriter sw = new StringWriter();
	     exception.printStackTrace(new PrintWriter(sw));
	     String exceptionAsString = sw.toString();
	     MainFrame.logger.warning(exceptionAsString);
	     
	    
		System.out.println(exception.getMessage());
		// An error without a message (a file that could not be read) matches none of the cases.
		if (exception.getMessage() == null) {
			return;
		}
		
		if (exception.getMessage().contains("416 Requested range not satisfiable")) {

			System.out.println(exception.getMessage());
			
		} else if (exception.getMessage().contains("www.googleapis.com")
				|| exception.getMessage().contains("oauth2.googleapis.com") || exception.getMessage().contains("No route to host: connect")
				
				|| exception.getMessage()
						.contains("Failed to refresh access token: Connection reset")
				|| exception.getMessage().contains("Connection reset") || exception.getMessage()
						.contains("Software caused connection abort: connect")
				|| exception.getMessage().contains("Read timed out")
				|| exception.getMessage().contains("Network is unreachable: no further information")
				) {
			exception.printStackTrace();
			MainFrame.lblNoInternetConnection.setVisible(true);
			// Busy-waits with no pause between probes, blocking the calling thread until a probe
			// connection succeeds.
			while (checkInternet() == false) {
			}
			MainFrame.lblNoInternetConnection.setVisible(false);

			try {

				NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
				// Fresh transports and clients replace the static ones, so every caller picks up
				// the new clients on its next request.
				driveService = new Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, setHttpTimeout(requestInitializer))
				.setRootUrl(Endpoints.google(Drive.DEFAULT_ROOT_URL))
						.setApplicationName(APPLICATION_NAME).build();

				NetHttpTransport HTTP_TRANSPORT_OUT = GoogleNetHttpTransport.newTrustedTransport();
				driveServiceOut = new Drive.Builder(HTTP_TRANSPORT_OUT, JSON_FACTORY,
						setHttpTimeout(requestInitializerOut))
				.setRootUrl(Endpoints.google(Drive.DEFAULT_ROOT_URL)).setApplicationName(APPLICATION_NAME).build();
				k--;

			} catch (IOException e) {

				e.printStackTrace();
			}
		} else {
			exception.printStackTrace();
		}

	}

	/** Prints the name and id of each file in the root folder of the source drive.
	 * @param service Drive API service instance */
	public void printFile(Drive service) {
		String fileType;
		try {

			int i = 1;
			FileList result = driveService.files().list()
					.setQ("'" + "root" + "' in parents").execute();
			List<File> files = result.getFiles();
			
			for (File file : files) {
				System.out.println("Title: " + file.getName());
				System.out.println("Id: " + file.getId());
				fileType = null;
				if (file.getMimeType().contentEquals("application/vnd.google-apps.folder")) {
					fileType = "Folder";

				} else {
					fileType = "File";
				}
				i++;
			}
		} catch(HeadlessException e) {
			
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			MainFrame.logger.warning(exceptionAsString);
		} catch (IOException e) {
			System.out.println("An error occurred: " + e);
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			MainFrame.logger.warning(exceptionAsString);
		}
	}

	/**
	 * Replaces each character other than ASCII letters, digits, dot and hyphen with an underscore.
	 * For example, "my file(1).pdf" becomes "my_file_1_.pdf". The result is used only for the
	 * on-screen file name.
	 */
	public static String validFileName(final String fileName) {
		return fileName.
				replaceAll("[^a-zA-Z0-9\\.\\-]", "_")
				.trim();
	}
	
	/**
	 * Wraps an initializer so each request first gets the wrapped setup, such as the credential's
	 * authorization, and then gets connect and read timeouts of 3 * 60000 ms, which is three
	 * minutes. Setting them after delegation means these values win.
	 */
	private static HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
		         return new HttpRequestInitializer()
		         {
		             @Override
		             public void initialize(HttpRequest httpRequest) throws IOException
		             {
		                 requestInitializer.initialize(httpRequest);
		     
		                 httpRequest.setConnectTimeout(3 * 60000);
		                 httpRequest.setReadTimeout(3 * 60000);
		             }
		         };
		     }
	
	/**
	 * Returns true only if a connection to the probe URL opens. A malformed URL or any I/O error
	 * returns false, so a bad probe address makes getConnection wait forever.
	 */
	public static boolean checkInternet() {
		try {

			URL url = new URL(Endpoints.probe());
			URLConnection connection = url.openConnection();
			connection.connect();
			System.out.println("Internet is connected");
			return true;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return false;
	}

}
