/*
 * Backs up Google Forms from a delegated user's Drive into PDF files under a destination folder.
 * Credentials come from either a P12 key or a JSON key stream, chosen by a MainFrame radio button,
 * and are wrapped with three-minute timeouts before the Forms and Drive clients are built.
 * googleCredentials builds the Forms client and calls getForm. getForm lists the files in the
 * Drive root across all pages, fetches each form-type file, fills the title, description and
 * responder URI fields with setFormFields, then writes the PDF with saveFormInPdfFile while
 * updating MainFrame's progress bar and table. The destination path and credentials are static, so
 * every instance shares them.
 */
package com.download.googleapp;

import com.tool.info.Endpoints;

import com.aspose.pdf.Document;
import com.aspose.pdf.Page;
import com.aspose.pdf.TextFragment;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.forms.v1.Forms;
import com.google.api.services.forms.v1.model.ChoiceQuestion;
import com.google.api.services.forms.v1.model.Form;
import com.google.api.services.forms.v1.model.Info;
import com.google.api.services.forms.v1.model.Item;
import com.google.api.services.forms.v1.model.Option;
import com.google.api.services.forms.v1.model.QuestionGroupItem;
import com.google.api.services.forms.v1.model.QuestionItem;
import com.google.api.services.forms.v1.model.ScaleQuestion;
import com.main.MainFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleForm {
	
	/**
	 * Static, so the constructor that takes a path overwrites it for all instances; the no-arg
	 * constructor leaves the last path in place.
	 */
	public static String detinationPath;
	/**
	 * Holds the item currently being rendered; saveFormInPdfFile reassigns it for each item.
	 */
	Item item;
	
	public GoogleForm(String detinationPath) {
		GoogleForm.detinationPath=detinationPath;
	}
	
	public GoogleForm() {}
	
	
	public static GoogleCredential credentials;
	public static final String APPLICATION_NAME = "Gmail Backup";
	public static final JsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();
	public static ArrayList<String> scopeList = new ArrayList<String>();
	
	/**
	 * The list is cleared before the four scopes are added, so a repeated call refills it instead
	 * of adding duplicates.
	 */
	public static ArrayList<String> getArrayList() {
		if (scopeList.size() > 0)
			scopeList.clear();
		  scopeList.add("https://www.googleapis.com/auth/forms.responses.readonly");
		  scopeList.add("https://www.googleapis.com/auth/forms.body.readonly");
		  scopeList.add("https://www.googleapis.com/auth/forms.body");
		  scopeList.add("https://www.googleapis.com/auth/drive");
		  return scopeList;
	}
	
    /**
     * Set once at class initialization to the same list object as scopeList, so a later
     * getArrayList call refills it in place.
     */
    public static final List<String> Scopes = getArrayList();
   
    
    /**
     * These fields carry one form's data from setFormFields to saveFormInPdfFile, so both calls
     * must run for the same form, in that order.
     */
    private String title;
    private String description;
    private String items; 
    private String responderUri;
    
    /**
     * Builds a fresh transport on each call and stores the result in the static credentials field
     * as well as returning it. With the P12 radio button selected, p12File is read as a P12
     * private key together with the account ID and impersonated user; otherwise the same path is
     * read as a JSON key stream, and serviceAccountId is not used.
     */
    public static GoogleCredential getGoogleCredintails(String serviceAccountId,String serviceAccountUser,String p12File) throws GeneralSecurityException, IOException {
    	final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
    	
    	if(MainFrame.rdbtnLoginWithp12.isSelected()) {
    	credentials = new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken())
                .setTransport(HTTP_TRANSPORT)
                .setJsonFactory(JSON_FACTORY)
                .setServiceAccountId(serviceAccountId)
                .setServiceAccountScopes(Scopes)
                .setServiceAccountUser(serviceAccountUser)
                .setServiceAccountPrivateKeyFromP12File(new File(p12File))
                .build();
    	}else { 
    		// createDelegated makes requests act as serviceAccountUser, matching
    		// setServiceAccountUser in the P12 branch.
    		credentials = GoogleCredential.fromStream(new FileInputStream(p12File), HTTP_TRANSPORT, JSON_FACTORY)
    			.createScoped(Scopes).createDelegated(serviceAccountUser);
    	}
    	return credentials;
    }
    
    
    /**
     * Any exception from getForm is printed and swallowed, so the caller only sees failures from
     * credential or client setup.
     */
    public void googleCredentials(String serviceAccountId,String serviceAccountUser,String p12File) throws GeneralSecurityException, IOException {
        final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
        
        credentials = getGoogleCredintails(serviceAccountId,serviceAccountUser,p12File);
       
        // The credential passed here comes from a second getGoogleCredintails call, wrapped by
        // setHttpTimeout so each request gets three-minute connect and read timeouts.
        Forms services = new Forms.Builder(HTTP_TRANSPORT, JSON_FACTORY, setHttpTimeout(getGoogleCredintails(serviceAccountId,serviceAccountUser,p12File)))
				.setRootUrl(Endpoints.google(Forms.DEFAULT_ROOT_URL))
                .setApplicationName(APPLICATION_NAME)
                .build();
        
        services.getApplicationName();
		try {
			getForm(services,serviceAccountId,serviceAccountUser,p12File);
		}catch(Exception e) {
			e.printStackTrace();
		}
        
    }
    
    /**
     * Each call builds its own transport and credential, so getForm gets a Drive client separate
     * from the Forms client.
     */
    public static Drive  getDriveServices (String serviceAccountId,String serviceAccountUser,String p12File) throws GeneralSecurityException, IOException {
    	 final NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
		return new Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, setHttpTimeout(getGoogleCredintails(serviceAccountId,serviceAccountUser,p12File)))
				.setRootUrl(Endpoints.google(Drive.DEFAULT_ROOT_URL))
	        .setApplicationName(APPLICATION_NAME)
	        .build();
    }
    

    
    
    public void getForm(Forms services,String serviceAccountId,String serviceAccountUser,String p12File) throws IOException,GeneralSecurityException {
    	    
    	Drive driveService = getDriveServices(serviceAccountId, serviceAccountUser, p12File);
    	
    	// The query only matches items directly in the Drive root, so forms inside subfolders are
    	// not listed.
    	FileList result = driveService.files().list().setQ("'root' in parents").execute();
        List<com.google.api.services.drive.model.File> files = new ArrayList<>(result.getFiles());
        // Pages are followed until no next-page token remains, so every root file is gathered
        // before any form is processed.
        while (result.getNextPageToken() != null) {
            result = driveService.files().list().setQ("'root' in parents").setPageToken(result.getNextPageToken()).execute();
            files.addAll(result.getFiles());
        }
        
        // k is one more than the number of forms saved so far; it drives the demo limit, the
        // progress value and table column 11.
        int k=1;
    	
    	MainFrame.progressBar_Downloading.setValue(0);
	    MainFrame.progressBar_Downloading.setVisible(true);
	    MainFrame.progressBar_Downloading.setMaximum(100);
	    MainFrame.progressBar_Downloading.setStringPainted(true);
	    MainFrame.downloadingFileName.setVisible(true);
    	
        for(com.google.api.services.drive.model.File file:files) {
         // Each file is fetched again by ID, one Drive request per root file, and the MIME type
         // check uses this fetched metadata.
         file = driveService.files().get(file.getId()).execute();
        
        	if (!file.getMimeType().contains("application/vnd.google-apps.form")) 
				continue;
        		try {
        		
        	    Form form = services.forms().get(file.getId()).execute();
        	    
        	    // Checked after the form is fetched but before it is saved. In demo mode the loop
        	    // ends when k reaches 15, so 14 forms are written; the stop flag ends the loop
        	    // before the current form is written.
        	    if(checkStopAndDemo(k)) {
        	        break;
        	    }
        	    
        	    setFormFields(form); 
        	   saveFormInPdfFile(form);
        	    // Integer division over the full listed file count; for example, with 20 listed
        	    // files and k of 5, prog is 5*100/20 = 25.
        	    int prog =k*100/files.size();
    			MainFrame.progressBar_Downloading.setValue(prog);
    			MainFrame.lblNewLabel_8.setText("");
    			MainFrame.downloadingFileName.setText(validFileName(form.getInfo().getDocumentTitle()));
    			// The running count of saved forms goes into column 11 of the row at
    			// MainFrame.rownCount.
    			MainFrame.modelDownloading.setValueAt(k, MainFrame.rownCount, 11);
    			k++;
        	    
        	}catch(Exception e) {
        		StringWriter sw = new StringWriter();
	        	PrintWriter pw  = new PrintWriter(sw);
	        	e.printStackTrace(pw);
	        	MainFrame.logger.warning("Exception  : "+sw.toString());
        	}
    	
        }
    	
    	
    }
    
    
    /**
     * Reads title, description and responder URI from fields, so setFormFields must run for the
     * same form first. Errors are printed and rethrown, and no file is written.
     */
    public void saveFormInPdfFile(Form forms) throws Exception {
        try {
        	Document document = new Document();
            Page page = document.getPages().add();
           
            System.out.println("getTitle() : " + getTitle());
            // addSafeTextFragment skips null or blank text, so a missing title adds nothing, but
            // the spacer lines after it are still added.
            addSafeTextFragment(page, getTitle());
            addEmptyLines(page, 1);
            System.out.println("getDescription : " + getDescription());
            addSafeTextFragment(page, getDescription());
            addEmptyLines(page, 4);

            List<Item> items = forms.getItems();
            int j = 1;

            // Each item has its own try, so a malformed item is printed and skipped and the other
            // items still reach the page.
            for (int i = 0; i < items.size(); i++) {
                try {
                    item = items.get(i);

                    StringBuilder strOption = new StringBuilder();
                    StringBuilder giStr = new StringBuilder();
                    StringBuilder scaleQue = new StringBuilder();

                    // Choice options each go on a new line, skipping null or empty values; options
                    // "Yes" and "No" give a line break, Yes, a line break, No.
                    QuestionItem queItem = item.getQuestionItem();
                    if (queItem != null && queItem.getQuestion() != null) {
                        ChoiceQuestion choiceQue = queItem.getQuestion().getChoiceQuestion();
                        if (choiceQue != null && choiceQue.getOptions() != null) {
                            for (Option option : choiceQue.getOptions()) {
                                if (option != null && option.getValue() != null && !option.getValue().isEmpty()) {
                                    strOption.append(System.lineSeparator()).append(option.getValue());
                                }
                            }
                        }
                    }

                    QuestionGroupItem groupItems = item.getQuestionGroupItem();
                    if (groupItems != null) {
                        // Group and scale data are written as raw key : value pairs from the
                        // model's map entries, using each value's toString.
                        for (Map.Entry<String, Object> entry : groupItems.entrySet()) {
                            if (entry.getKey() != null && entry.getValue() != null) {
                                giStr.append(System.lineSeparator()).append(entry.getKey()).append(" : ").append(entry.getValue().toString());
                            }
                        }
                    }

                    QuestionItem questionItem = item.getQuestionItem();
                    if (questionItem != null && questionItem.getQuestion() != null) {
                        ScaleQuestion scaleQues = questionItem.getQuestion().getScaleQuestion();
                        if (scaleQues != null) {
                            for (Map.Entry<String, Object> entry : scaleQues.entrySet()) {
                                if (entry.getKey() != null && entry.getValue() != null) {
                                    scaleQue.append(System.lineSeparator()).append(entry.getKey()).append(" : ").append(entry.getValue().toString());
                                }
                            }
                        }
                    }

                    // The text always reads title, then scale entries, then group entries, then
                    // choice options.
                    String finalQues = sanitizeText(item.getTitle()) + scaleQue.toString() + giStr.toString() + strOption.toString();
                    setItems(finalQues);

                    addEmptyLines(page, 1);
                    // The printed number is the zero-based index i, so the first item appears as
                    // "0. ".
                    addSafeTextFragment(page, i + ". " + getItems());
                    addEmptyLines(page, 2);
                    addSafeTextFragment(page, "-----------------------------------------------------------------------");
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }

            addEmptyLines(page, 3);
            addSafeTextFragment(page, getResponderUri());

            // Falls back to "form" when the form has no info or document title.
            String fileName = (forms.getInfo() != null && forms.getInfo().getDocumentTitle() != null) ?
                    sanitizeText(forms.getInfo().getDocumentTitle()) : "form";
            		// If the name is taken, counter suffixes are tried from 0; with Survey.pdf
            		// present the next save goes to Survey(0).pdf, then Survey(1).pdf.
            		File file = new File(detinationPath + File.separator + validFileName(fileName) + ".pdf");
            		int i = 0;
            		while (file.exists()) {
                	file = new File(detinationPath + File.separator + validFileName(fileName) + "(" + i + ")" + ".pdf");
                	i++;
            	}
            	        	System.out.println("file.getAbsolutePath(): " + file.getAbsolutePath());

            document.save(file.getAbsolutePath(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * Blank strings add no paragraph, so the single-space placeholders from setFormFields print
     * nothing.
     */
    private void addSafeTextFragment(Page page, String text) {
        if (text != null && !text.trim().isEmpty()) {
            TextFragment textFragment = new TextFragment(text);
            page.getParagraphs().add(textFragment);
        }
    }

    /**
     * Spacers are added directly because a single space would be dropped by addSafeTextFragment.
     */
    private void addEmptyLines(Page page, int count) {
        for (int i = 0; i < count; i++) {
            page.getParagraphs().add(new TextFragment(" "));
        }
    }
    
    
    public void downloadFormResponses(Form forms) {
    	
    	
    }
    
    
     /**
      * The wrapped initializer runs first so the credential's own setup on the request happens
      * before the timeouts are applied; 3 * 60000 ms is 180000 ms.
      */
     private static HttpRequestInitializer setHttpTimeout(final HttpRequestInitializer requestInitializer) {
	     return new HttpRequestInitializer() {
	       
	       @Override
	       public void initialize(HttpRequest httpRequest) throws IOException {
	    	   requestInitializer.initialize(httpRequest);
	           // 3 minutes connect timeout
	           httpRequest.setConnectTimeout(3 * 60000);
	           // 3 minutes read timeout
	           httpRequest.setReadTimeout(3 * 60000);
	       }
	     };
     }
    
    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public String getResponderUri() {
		return responderUri;
	}

	public void setResponderUri(String responderUri) {
		this.responderUri = responderUri;
	}

	/**
	 * A null title, description or responder URI becomes a single space, which later prints
	 * nothing. If info itself is null, title and description keep the values from the previous
	 * form.
	 */
	public void setFormFields(Form forms) {
	    Info info = forms.getInfo();
	    if (info != null) {
	        String title = info.getTitle();
	        setTitle(title != null ? sanitizeText(title) : " ");
	        
	        String description = info.getDescription();
	        setDescription(description != null ? sanitizeText(description) : " ");
	    }

	    String responderUri = forms.getResponderUri();
	    setResponderUri(responderUri != null ? sanitizeText(responderUri) : " ");
	}
    
    
    /**
     * The stop flag is checked before demo mode. In demo mode only the exact value 15 ends the
     * run, so the caller must pass a count that rises by one per form.
     */
    boolean checkStopAndDemo(int i) {
    	System.out.println("EmailWizardApplication.demo with i : "+MainFrame.demo+i);
    if(MainFrame.stop)
    	return true;
	else if(MainFrame.demo) {
		if(i==15)
			return true;
	}
	return false;
    }
    
    
    /**
     * Every character other than ASCII letters, digits, dot and hyphen becomes an underscore,
     * including spaces; "My Form: v2" becomes "My_Form__v2".
     */
    public static String validFileName(String fileName) {
		return fileName.replaceAll("[^a-zA-Z0-9\\.\\-]", "_").trim();
		}
    
    
    /**
     * Counts form files by fetching each file's metadata. A failed fetch is printed and not
     * counted, and any other exception makes the whole count 0.
     */
    public static int getListsFile(List<com.google.api.services.drive.model.File> files,Drive driveService) {
        int j=0;
        try {
        	for(com.google.api.services.drive.model.File file:files) {
        		 try {
        		 file = driveService.files().get(file.getId()).execute();
        		 if (file.getMimeType().contains("application/vnd.google-apps.form"))
        			 j++;
        		 
        		 }catch(IOException e) {
        			 e.printStackTrace();
        		 }

        	 }
        	return j;
        }catch(Exception e) {
        	return 0;
        }
    
    }
    
    
    /**
     * Null input returns an empty string, so callers never get null back. The \p{C} class also
     * covers format, private-use and unassigned code points, not only control characters.
     */
    private static String sanitizeText(String input) {
        if (input == null) {
            return "";
        }

       
        byte[] bytes = input.getBytes(StandardCharsets.UTF_16BE);

        
        String content = new String(bytes, StandardCharsets.UTF_16BE);

        // strip control characters (except line breaks and tabs) and zero-width / bidi marks
        return content.replaceAll("[\\p{C}&&[^\r\n\t]]", "")
                      .replaceAll("[\\u200B-\\u200F\\u202A-\\u202E]", "");
    }

    
    
    
}
