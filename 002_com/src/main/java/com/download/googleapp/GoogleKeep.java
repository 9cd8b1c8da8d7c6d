/*
 * Backs up every Google Keep note visible to a delegated service account as one PDF per note in a
 * chosen folder. googleCredentials builds a credential, wraps it with long HTTP timeouts, creates
 * the Keep client and then runs getListNotes at once. getListNotes pages through the notes and,
 * for each one, calls setNotesValue and then saveNotes. setNotesValue fills the instance fields
 * that saveNotes reads for the metadata table, the body text and the file name, so the two must
 * run in that order for each note. The client, credential and output folder are static and shared
 * by every instance, and progress and errors go to MainFrame's widgets and logger.
 */
package com.download.googleapp;

import com.tool.info.Endpoints;

import com.aspose.pdf.Font;
import com.aspose.pdf.FontRepository;
import com.aspose.pdf.Page;
import com.aspose.pdf.TextFragment;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.keep.v1.Keep;
import com.google.api.services.keep.v1.model.Attachment;
import com.google.api.services.keep.v1.model.ListNotesResponse;
import com.google.api.services.keep.v1.model.Note;
import com.main.MainFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.text.Normalizer;
import java.util.Collections;
import java.util.List;

public class GoogleKeep {
	/**
	 * Holds the credential from the latest getGoogleCredintails call; each call overwrites it.
	 */
	public static GoogleCredential credentials = null;

	public static final String APPLICATION_NAME = "Gmail Backup";
	public static final JsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();
	public static final List<String> Scopes = Collections.singletonList("https://www.googleapis.com/auth/keep");
	/**
	 * Keep client set by googleCredentials; it stays null until then, so getListNotes and
	 * embedImagesToPdf need that call first.
	 */
	public static com.google.api.services.keep.v1.Keep services = null;

	/**
	 * Static, so the last constructed instance decides the output folder for every instance.
	 */
	public static String destinationPath = null;
	/**
	 * Per-note fields set by setNotesValue and read by saveNotes; they are overwritten for each
	 * note, so an instance handles one note at a time.
	 */
	private String title, createTime, updateTime, trashTime, user, body;
	
	public GoogleKeep(String destinationPath) {
		GoogleKeep.destinationPath = destinationPath;
	}

	 /**
	  * Chooses the key format from the UI radio button. When it is selected, the file is read as a
	  * P12 key with serviceAccountId as issuer; otherwise it is parsed as a JSON key and
	  * serviceAccountId is unused. Either way the credential is scoped to Keep and acts as
	  * serviceAccountUser, and the result is also stored in the static credentials field.
	  */
	 public static GoogleCredential getGoogleCredintails(String serviceAccountId, String serviceAccountUser, String p12File)
	            throws GeneralSecurityException, IOException {

	        NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();

	        if (MainFrame.rdbtnLoginWithp12.isSelected()) {

	            // Token requests go to the URL returned by Endpoints.googleToken.
	            credentials = new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken())
	                    .setTransport(HTTP_TRANSPORT)
	                    .setJsonFactory(JSON_FACTORY)
	                    .setServiceAccountId(serviceAccountId)
	                    .setServiceAccountScopes(Scopes)
	                    .setServiceAccountUser(serviceAccountUser)
	                    .setServiceAccountPrivateKeyFromP12File(new File(p12File))
	                    .build();

	        } else {

	            credentials = GoogleCredential
	                    .fromStream(new FileInputStream(p12File), HTTP_TRANSPORT, JSON_FACTORY)
	                    .createScoped(Scopes)
	                    .createDelegated(serviceAccountUser);
	        }

	        return credentials;
	    }
	/**
	 * Builds the Keep client and then runs the whole backup through getListNotes, so returning
	 * from this call means listing finished or was stopped. Failures in credential loading or in a
	 * list request propagate to the caller.
	 */
	public void googleCredentials(String serviceAccountId, String serviceAccountUser, String p12File)

			throws GeneralSecurityException, IOException {
		Keep.Builder builder;
		NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		credentials = getGoogleCredintails(serviceAccountId, serviceAccountUser, p12File);

		// getGoogleCredintails runs again here and reads the key file a second time; the client
		// uses this second credential, which also replaces the one stored just above. The root URL
		// comes from Endpoints.google given the library's default Keep URL.
		builder = new com.google.api.services.keep.v1.Keep.Builder(HTTP_TRANSPORT, JSON_FACTORY, setHttpTimeout(
				getGoogleCredintails(serviceAccountId, serviceAccountUser, p12File)))
				.setRootUrl(Endpoints.google(com.google.api.services.keep.v1.Keep.DEFAULT_ROOT_URL))
				.setApplicationName(APPLICATION_NAME);

		services = builder.build();
		getListNotes();
	}
	/**
	 * Runs the wrapped initializer first so it still prepares each request, then sets 180000 ms
	 * connect and read timeouts. The wrapped initializer is called without a null check, so it
	 * must not be null.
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
	/**
	 * Lists notes 100 per request and follows nextPageToken until none remains or MainFrame.stop
	 * is set. An error from a list request itself propagates. An exception for a single note is
	 * logged with its index within the page, and the loop moves on to the next note. totalCount
	 * spans all pages and drives the demo limit.
	 */
	public void getListNotes() throws IOException {
	    String nextPageToken = null;
	    
	    int totalCount = 0;

	    do {

	        ListNotesResponse response = services
	                .notes()
	                .list()
	                .setPageToken(nextPageToken)
	                .setPageSize(100)
	                .execute();

	        nextPageToken = response.getNextPageToken();

	        List<Note> notes = response.getNotes();

	        // A page may come back without a notes field; treating it as empty keeps the loop
	        // moving to the next token.
	        if (notes == null) {
	            notes = Collections.emptyList();
	        }

	        // UI Initializer
	        MainFrame.progressBar_Downloading.setVisible(true);
	        MainFrame.downloadingFileName.setVisible(true);

	        for (int i = 0; i < notes.size(); i++) {
	            try {
	                Note currentKeep = notes.get(i);

	                // In demo mode this stops after 15 saved notes: once totalCount is 15, the
	                // 16th note is skipped. The break only leaves this page's loop, so later pages
	                // are still fetched and each one breaks at its first note unless
	                // MainFrame.stop ends the outer loop.
	                if (checkStopAndDemo(totalCount)){
	                    break;
	                }

	                // Update metadata (Title, Body, etc.)
	                setNotesValue(currentKeep);

	                // --- PDF CREATION ---
	                saveNotes(currentKeep);

	                // A failed document.save is rethrown by saveNotes, so that note is not counted.
	                totalCount++;

	                // --- UI UPDATES ---
	                int progress = i * 100 / Math.max(1, notes.size());
	                // Progress is relative to the current page and restarts on each page: for the
	                // note at index 49 of 100, the bar shows 49.
	                MainFrame.progressBar_Downloading.setValue(progress);

	                // Use getTitle() which was set by setNotesValue
	                String cleanTitle = validFileName(getTitle());
	                // Titles longer than 30 characters show their first 30 followed by an
	                // ellipsis; the file name itself keeps up to 50.
	                MainFrame.downloadingFileName.setText(
	                        cleanTitle.length() > 30
	                                ? cleanTitle.substring(0, 30) + "..."
	                                : cleanTitle
	                );

	                // Writes the running saved count into column 10 of the table row indexed by
	                // MainFrame.rownCount.
	                MainFrame.modelDownloading.setValueAt(
	                        totalCount,
	                        MainFrame.rownCount,
	                        10
	                );

	            } catch (Exception e) {
	            	// The stack trace is captured as text so it can go through the logger rather
	            	// than standard error.
	            	StringWriter sw = new StringWriter();
	        	    e.printStackTrace(new PrintWriter(sw));

	        	    MainFrame.logger.warning("Error note " + i + ": " + sw.toString());
	            }
	        }

	    } while (!MainFrame.stop && nextPageToken != null);
	}

	/**
	 * Renders the fields set by setNotesValue into a new one-page PDF: a borderless two-column
	 * metadata table, a dashed separator, the cleaned body in the chosen font, and then any
	 * attachments. It writes the file to destinationPath under the cleaned title and rethrows save
	 * errors so that getListNotes does not count the note.
	 */
	public void saveNotes(Note note) throws Exception {

	    // 1. Initialize PDF Document and Page
	    com.aspose.pdf.Document document = new com.aspose.pdf.Document();
	    com.aspose.pdf.Page page = document.getPages().add();

	    // Create a table to layout Metadata
	    com.aspose.pdf.Table table = new com.aspose.pdf.Table();
	    // Widths are space-separated: 80 for the label column and 250 for the value column.
	    table.setColumnWidths("80 250");
	    table.setBorder(new com.aspose.pdf.BorderInfo(0)); // Invisible borders
	    table.setMargin(new com.aspose.pdf.MarginInfo(0, 0, 0, 20)); // Spacing after table

	    // 2. Add Metadata Rows
	    // If these return null, this helper uses ""
	    addMetadataRow(table, "Title", getTitle());
	    addMetadataRow(table, "Create Time", getCreateTime());
	    addMetadataRow(table, "Update Time", getUpdateTime());
	    addMetadataRow(table, "Trash Time", getTrashTime());
	    addMetadataRow(table, "User", getUser());

	    // Add Table to Page
	    page.getParagraphs().add(table);

	    // 3. Add Separator Line
	    page.getParagraphs().add(new com.aspose.pdf.TextFragment("--------------------------------------------------"));
	    // A 6-point blank fragment leaves a small gap between the separator and the body.
	    com.aspose.pdf.TextFragment spacer = new com.aspose.pdf.TextFragment(" ");
		spacer.getTextState().setFontSize(6);
		page.getParagraphs().add(spacer);

	    // 4. Add Note Body with Font
	    
	    // Clean the text but KEEP Korean characters
	    String formattedBody = googleKeepBody(getBody());
	    
	    // googleKeepBody runs first so that escaped and carriage-return line breaks become real
	    // newlines, which this filter keeps.
	    formattedBody = sanitizeForPdfStrict(formattedBody);

	    TextFragment bodyFragment = new TextFragment(formattedBody);
	    
	    // Apply the font
	    Font nirmala = getWindowsFallbackFont ();

	    bodyFragment.getTextState().setFont(nirmala);
	    bodyFragment.getTextState().setFontSize(11f);
	    bodyFragment.getTextState().setLineSpacing(4f);
	    // Embedding the font into the PDF lets the body render on machines that lack it.
	    bodyFragment.getTextState().getFont().setEmbedded(true);

	    page.getParagraphs().add(bodyFragment);

	    // 5. Images
	    embedImagesToPdf(note, page);
	    

	    String baseName = validFileName(getTitle());
	    File pdfFile = new File(destinationPath + File.separator + baseName + ".pdf");
	  
	    // If Note.pdf exists, the loop tries Note(0).pdf, Note(1).pdf and so on until it finds a
	    // free name, so existing files are not overwritten.
	    int count = 0;
	    while (pdfFile.exists()) {
	        pdfFile = new File(destinationPath + File.separator + baseName + "(" + count + ").pdf");
	        count++;
	    }

	    // A save failure is logged and rethrown.
	    try {
	        document.save(pdfFile.getAbsolutePath());
	    } catch (Exception e) {
	        MainFrame.logger.warning("PDF Save error for " + baseName + ": " + e.getMessage());
	        throw e;
	    }
	}
	
	
	
	/**
	 * Reloads the note by its resource name and appends each attachment. Images are downloaded
	 * into memory and added at a fixed width of 450, while other types get a placeholder naming
	 * their first MIME type. A failed image leaves an [Image Download Failed] line, and a failure
	 * to reload the note is only logged, so the PDF is still saved without attachments.
	 */
	private void embedImagesToPdf(Note note, Page page) {
	    try {
	        //  Fetch a fresh copy of the note to read its attachments
	        Note freshNote = services.notes().get(note.getName()).execute();

	        //  Get Attachments from the FRESH note
	        List<Attachment> attachmentlist = freshNote.getAttachments();

	        if (attachmentlist == null || attachmentlist.isEmpty()) {
	            return;
	        }

	        //  Add a visual separator for images
	        page.getParagraphs().add(new TextFragment(" ")); // Spacer
	        page.getParagraphs().add(new TextFragment("--- Attachments ---"));
	        page.getParagraphs().add(new TextFragment(" ")); // Spacer

	        for (Attachment attachment : attachmentlist) {
	            // Check MIME type safely
	            String mimeType = null;
	            if (attachment.getMimeType() != null && !attachment.getMimeType().isEmpty()) {
	                // Only the first listed MIME type is used, both for the image check and for
	                // the download request.
	                mimeType = attachment.getMimeType().get(0);
	            }

	            // Only process Image types (png, jpeg, etc.)
	            if (mimeType != null && mimeType.startsWith("image/")) {
	                try {
	                    // The whole attachment is buffered in memory before it becomes the image
	                    // stream.
	                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

	                    // Download Data
	                    services.media()
	                            .download(attachment.getName())
	                            .set("mimeType", mimeType)
	                            .executeMediaAndDownloadTo(outputStream);

	                    // Embed into PDF
	                    com.aspose.pdf.Image pdfImage = new com.aspose.pdf.Image();
	                    pdfImage.setFixWidth(450); // Fixed width to fit on page
	                    ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
	                    pdfImage.setImageStream(inputStream);

	                    page.getParagraphs().add(pdfImage);

	                    // Add spacer after image
	                    page.getParagraphs().add(new TextFragment(" "));

	                } catch (Exception e) {
	                    MainFrame.logger.warning("Failed to embed image: " + e.getMessage());
	                    page.getParagraphs().add(new TextFragment("[Image Download Failed]"));
	                }
	            } else {
	                page.getParagraphs().add(new TextFragment("[Non-Image Attachment: " + mimeType + "]"));
	            }
	        }

	    } catch (Exception e) {
	        MainFrame.logger.warning("Error fetching attachments for embedding: " + e.getMessage());
	    }
	}
	
	/**
	 * Returns the first of three fixed Windows font files that exists, or else looks up a font by
	 * name. If loading throws, it falls back to Arial and then Times New Roman; an error from that
	 * last lookup is not caught and reaches saveNotes.
	 */
	private Font getWindowsFallbackFont () {
		try {
	        // Try installed Windows fonts first
	        if (new File("C:\\Windows\\Fonts\\Nirmala.ttf").exists()) {
	            return FontRepository.openFont("C:\\Windows\\Fonts\\Nirmala.ttf");
	        }
	        if (new File("C:\\Windows\\Fonts\\malgun.ttf").exists()) {
	            return FontRepository.openFont("C:\\Windows\\Fonts\\malgun.ttf");
	        }
	         if (new File("C:\\Windows\\Fonts\\segoeui.ttf").exists()) {
	            return FontRepository.openFont("C:\\Windows\\Fonts\\segoeui.ttf");
	        }
	        // Fallback
	        return FontRepository.findFont("Arial Unicode MS");
	    } catch (Exception e) {
	        try { return FontRepository.findFont("Arial"); } 
	        catch (Exception ex) { return FontRepository.findFont("Times New Roman"); }
	    }
	}

	
	/**
	 * Removes every UTF-16 surrogate char, which drops supplementary characters whole (both
	 * halves). It also removes ISO control chars (U+0000 to U+001F and U+007F to U+009F) other
	 * than tab, CR and LF. Example: Hi, a bell char U+0007 and ! become Hi!. Null gives an empty
	 * string.
	 */
	public static String sanitizeForPdfStrict(String input) {
	    if (input == null) return "";

	    StringBuilder sb = new StringBuilder();
	    for (char c : input.toCharArray()) {

	        // 1. Drop surrogate chars (emoji and other supplementary characters)
	        // (Korean is NOT affected by this check)
	        if (Character.isSurrogate(c)) {
	            continue;
	        }

	        // 2. Strip control characters except newline, carriage return and tab
	        if (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t') {
	            continue;
	        }

	        sb.append(c);
	    }
	    return sb.toString();
	}
	/**
	 * Each call appends one row, with the label plus " :" in the first cell and the value in the
	 * second (empty text when the value is null).
	 */
	private void addMetadataRow(com.aspose.pdf.Table table, String label, String value) {
	    com.aspose.pdf.Row row = table.getRows().add();
	    row.getCells().add(label + " :");
	    row.getCells().add((value == null) ? "" : value);
	}
	/**
	 * First turns the two-character text backslash followed by n into a real newline, then folds
	 * CRLF and lone CR into LF. For example, a, backslash-n, b, CRLF, c comes out as a, b and c on
	 * three lines. Null or empty input gives an empty string.
	 */
	public static String googleKeepBody(String str) {
	    if (str == null || str.isEmpty()) {
	        return "";
	    }
	    // Replace literal newline text tokens and normalize actual newlines
	    return str.replace("\\n", "\n").replaceAll("\\r\\n|\\r", "\n");
	}

	/**
	 * Null or blank names give Untitled. NFKC maps compatibility forms to plain ones, such as
	 * full-width letters to ASCII. Backslash, slash, colon, star, question mark, quote, angle
	 * brackets, pipe and chars 0x00 to 0x1F then become underscores, the ends are trimmed and the
	 * result is cut to 50 chars. Example: "Plan: Q3/Q4?" becomes "Plan_ Q3_Q4_".
	 */
	public static String validFileName(String fileName) {
		if (fileName == null || fileName.trim().isEmpty()) {
			return "Untitled";
		}

		// 1. Normalize (Keeps Korean characters intact)
		fileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);

		// 2. Replace only OS-reserved illegal characters
		fileName = fileName.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_").trim();

		if (fileName.length() > 50) {
			fileName = fileName.substring(0, 50);
		}


		return fileName.isEmpty() ? "Untitled" : fileName;
	}
	/**
	 * Joins the cleaned name with an extension, adding a leading dot when it is missing: pdf gives
	 * .pdf, and null or empty gives no extension. It then numbers the file as saveNotes does
	 * (name.pdf, name(0).pdf, name(1).pdf). It only chooses the name and creates nothing.
	 */
	private static File getSafeUniqueFile(File folder, String fileName, String extension) {
		// 1. Prepare the base name
		String baseName = validFileName(fileName);
		String ext = (extension != null && !extension.isEmpty()) 
				? (extension.startsWith(".") ? extension : "." + extension) 
						: "";

				File file = new File(folder, baseName + ext);

				// 2. If the file already exists, find the next available name
				int counter = 0;
				while (file.exists()) {
					// Start appending (0), (1), (2)...
					file = new File(folder, baseName + "(" + counter + ")" + ext);
					counter++;
				}

				return file;
	}
	/**
	 * Picks a free folder name with the same numbering, then creates it along with any missing
	 * parents. A false result from mkdirs is only an error if the folder still does not exist
	 * afterwards.
	 */
	private static File getSafeUniqueDir(File parent, String folderName) throws IOException {
		String baseName = validFileName(folderName);
		File dir = new File(parent, baseName);

		int counter = 0;
		while (dir.exists()) {
			// Appends (0), (1), etc., if the folder name is a duplicate
			dir = new File(parent, baseName + "(" + counter + ")");
			counter++;
		}

		if (!dir.mkdirs() && !dir.exists()) {
			throw new IOException("Unable to create folder");
		}
		return dir;
	}

	/**
	 * A null note sets only the title to Null, so the other fields keep the previous note's
	 * values. For a blank title, the first 25 body characters with newlines turned into spaces
	 * become the title: body "Groceries\nmilk, eggs, bread" gives "Groceries milk, eggs, bre".
	 * With no body text either, the title is Untitled_Note. Missing times become empty strings,
	 * and the user is set to Owner.
	 */
	public void setNotesValue(Note note) {
	    if (note == null) {
	        setTitle("Null");
	        return;
	    }

	    // --- 1. GET RAW DATA FIRST ---
	    String rawTitle = note.getTitle();
	    String rawBody = "";

	    // The body text sits two levels deep and either level may be absent; if so, the body stays
	    // empty.
	    if (note.getBody() != null && note.getBody().getText() != null) {
	        rawBody = note.getBody().getText().getText();
	    }

	    // --- 2. SMART NAMING LOGIC ---
	    // If Title is empty, name the note after the first 25 chars of its body
	    if (rawTitle == null || rawTitle.trim().isEmpty()) {
	        if (rawBody != null && !rawBody.trim().isEmpty()) {
	            int fallbackLength = Math.min(rawBody.length(), 25);
	            rawTitle = rawBody.substring(0, fallbackLength).replace("\n", " ").trim();
	        } else {
	            rawTitle = "Untitled_Note";
	        }
	    }

	    // --- 3. APPLY TO VARIABLES ---

	    setTitle(rawTitle);
	    setBody(rawBody);

	    setCreateTime(note.getCreateTime() != null ? note.getCreateTime().toString() : "");
	    setUpdateTime(note.getUpdateTime() != null ? note.getUpdateTime().toString() : "");
	    setTrashTime(note.getTrashTime() != null ? note.getTrashTime().toString() : "");
	    
	    setUser("Owner"); 
	}

	/**
	 * Returns true when MainFrame.stop is set, or when demo mode has reached 15 saved notes.
	 */
	public boolean checkStopAndDemo(int count) {
		if (MainFrame.stop) {
			return true;
		}

		if (MainFrame.demo && count >= 15) {
			return true;
		}

		return false;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getTrashTime() {
		return trashTime;
	}

	public void setTrashTime(String trashTime) {
		this.trashTime = trashTime;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
