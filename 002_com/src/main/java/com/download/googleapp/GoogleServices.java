/*
 * Downloads Google Drive files of one chosen kind for a delegated service account. startDownload
 * first builds a Drive client through setupService, which must run before anything else because
 * driveService is null until then. processFiles then lists files that are in the user's root
 * folder or shared with them, 1000 per page. Each page is handed whole to the
 * DownloadGoogleServices method for the download type, but only when that type's checkbox is
 * ticked. A matching network error during listing waits until a probe URL answers again and then
 * ends the listing.
 */
package com.download.googleapp;

import com.tool.info.Endpoints;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.main.MainFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;

public class GoogleServices {
    private String destinationPathGsuite = null;
    private Drive driveService;
    
    // Config
    static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    private static final String APPLICATION_NAME = "Gmail Backup";

    public GoogleServices(String destinationPathGsuite) {
        this.destinationPathGsuite = destinationPathGsuite;
    }

    /**
     * Authenticates the service account and initializes the Drive service.
     * Supports both P12 and JSON key files.
     */
    private void setupService(String serviceAccountId, String serviceAccountUser, String p12File) throws GeneralSecurityException, IOException {
    	NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
    	 List<String> Scopes = Collections.singletonList("https://www.googleapis.com/auth/drive");
    	 GoogleCredential credential;
        // As in GoogleKeep, the radio button picks a P12 key (serviceAccountId as issuer) or a
        // JSON key (serviceAccountId unused); both are scoped to Drive and act as
        // serviceAccountUser.
        if(MainFrame.rdbtnLoginWithp12.isSelected()) {
       	 credential = new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken())
                     .setTransport(HTTP_TRANSPORT)
                     .setJsonFactory(JSON_FACTORY)
                     .setServiceAccountId(serviceAccountId)
                     .setServiceAccountScopes(Scopes) 
                     .setServiceAccountUser(serviceAccountUser)
                     .setServiceAccountPrivateKeyFromP12File(new File(p12File))
                     .build();

        } else {
            credential = GoogleCredential.fromStream(new FileInputStream(p12File), HTTP_TRANSPORT, JSON_FACTORY)
                    .createScoped(Scopes)
                    .createDelegated(serviceAccountUser); 
        }

        // Every request gets the 180000 ms timeouts from setHttpTimeout; the root URL comes from
        // Endpoints.google given the library default.
        this.driveService = new com.google.api.services.drive.Drive.Builder(
                HTTP_TRANSPORT, JSON_FACTORY, setHttpTimeout(credential))
				.setRootUrl(Endpoints.google(com.google.api.services.drive.Drive.DEFAULT_ROOT_URL))
                .setApplicationName(APPLICATION_NAME)
                .build();
    }

    /**
     * Main entry point to start the download process.
     * @param downloadType The kind of Google file to download (Docs, Slides, Jamboard, Sheets).
     * @param serviceAccountId The service account id.
     * @param serviceAccountUser The user the service account acts for.
     * @param p12File   Path to the P12 key file or JSON file.
     */
    public void startDownload(String downloadType, String serviceAccountId, String serviceAccountUser, String p12File) {
        // Any failure in setup or listing is printed here and not rethrown, so callers cannot tell
        // success from failure.
        try {
            // 1. Setup
            setupService(serviceAccountId, serviceAccountUser, p12File);

            // 2. Destination Folder
            File startingPath = new File(destinationPathGsuite);
            // Called once per download, before any page is listed.
            DownloadGoogleServices.newJob();

            // Files in 'root' (My Drive) OR shared with the user
            String fileQuery = "'root' in parents or sharedWithMe";
            
            processFiles(fileQuery, startingPath, downloadType);
         

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic Fetcher: Lists the files matching the query and passes them to the downloader for the download type.
     */
    private void processFiles(String query, File startingPath, String downloadType) {
		// Initialize Progress Bar
		MainFrame.progressBar_Downloading.setValue(0);
		MainFrame.progressBar_Downloading.setVisible(true);
		MainFrame.progressBar_Downloading.setStringPainted(true);
		
		String pageToken = null;

		do {
			try {
				// The fields mask limits each returned file to these properties, so the download
				// handlers only see these.
				FileList result = driveService.files()
						.list()
						.setQ(query)
						.setFields("nextPageToken,files(id, name, mimeType, modifiedTime, createdTime, description, size, originalFilename)")
						.setPageSize(1000)
						.setPageToken(pageToken)
						.execute();

				List<com.google.api.services.drive.model.File> files = result.getFiles();

				// The type match ignores case, so docs selects the Docs branch. If no branch
				// matches, or that type's box is unticked, the page is listed but nothing is
				// downloaded. The handlers receive the whole FileList rather than the files list.
				if (files != null && !files.isEmpty()) {
					// --- DISPATCH TO SPECIFIC HANDLERS ---				   
					if (downloadType.equalsIgnoreCase("Docs") && MainFrame.chckbx_Docs.isSelected()) {
						DownloadGoogleServices.downloadGoogleDocument(result, startingPath, driveService);
					} 
					else if (downloadType.equalsIgnoreCase("Slides") && MainFrame.chckbx_Slides.isSelected()) {
						DownloadGoogleServices.downloadGoogleSlides(result, startingPath, driveService);   
					} 
					else if (downloadType.equalsIgnoreCase("Jamboard") && MainFrame.chckbx_Jamboard.isSelected()) {
						DownloadGoogleServices.downloadGoogleJamboard(result, startingPath, driveService);  
					} 
					else if (downloadType.equalsIgnoreCase("Sheets") && MainFrame.chckbx_Sheets.isSelected()) {
						DownloadGoogleServices.downloadGoogleSheets(result, startingPath, driveService);
					}
					

					// The bar only moves to 0, to 50 after a non-empty page, and to 100 at the
					// end; it does not track individual files.
					MainFrame.progressBar_Downloading.setValue(50); // Mid-progress
				}

				pageToken = result.getNextPageToken();

			} catch (IOException e) {
			    // The break ends listing once the error is handled, even if more pages remain, so
			    // later pages are not processed.
			    handleNetworkError(e);
			    break;
			}
		} while (pageToken != null);

		// Mark as done
		MainFrame.progressBar_Downloading.setValue(100);
	}

    /**
	 * Helper to display network errors and wait for recovery
	 */
	private void handleNetworkError(Exception e) {
		System.out.println("Network Error: " + e.getMessage());
		e.printStackTrace();

		// For a matching error this blocks the calling thread and checks every 2 seconds, with no
		// limit, until the probe connects. Interrupts are swallowed and do not end the wait. Any
		// other error is only printed.
		if (isNetworkError(e)) {
			MainFrame.lblNoInternetConnection.setVisible(true);
			boolean recovered = false;

			while (!recovered) {
				if (checkInternet()) {
					recovered = true;
				} else {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException ie) {}
				}
			}
			MainFrame.lblNoInternetConnection.setVisible(false);
		}
	}

    /**
     * Matches on substrings of the exception message, and a null message never counts. A message
     * naming the oauth2.googleapis.com host, such as a failed token request, is treated as a
     * network error.
     */
    private boolean isNetworkError(Exception e) {
        String msg = e.getMessage();
        return msg != null && (msg.contains("No route to host") ||
            msg.contains("Connection reset") ||
            msg.contains("oauth2.googleapis.com") ||
            msg.contains("Read timed out"));
    }

    private static HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                // Unlike the wrapper in GoogleKeep, this one tolerates a null initializer and then
                // only sets the timeouts.
                if (requestInitializer != null) {
                    requestInitializer.initialize(httpRequest);
                }
                httpRequest.setConnectTimeout(3 * 60000);  // 3 minutes connect timeout
                httpRequest.setReadTimeout(3 * 60000);     // 3 minutes read timeout
            }
        };
    }

    /**
     * Treats the network as up once a connection to Endpoints.probe() opens within 3000 ms. No
     * response is read, so the HTTP status does not matter, and any exception means the network is
     * down.
     */
    public static boolean checkInternet() {
        try {
            URL url = new URL(Endpoints.probe());
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(3000); 
            connection.connect();
            System.out.println("Internet is connected");
            return true;
        } catch (Exception e) {
            System.out.println("Internet is not connected");
            return false;
        }
    }
}
