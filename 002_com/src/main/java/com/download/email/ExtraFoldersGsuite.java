/*
 * Static helpers for a mail export: they decide which label folders get special handling, turn
 * upper-case label names into title case, open an Exchange Web Services client, cut a message body
 * into fixed-size pages and round-trip strings through a charset. The methods share no state with
 * one another; checkExtraFolder reads the static skip list on MainFrame, and
 * getConnectionToOffice365 sets static options on EmailClient as well as on the client it returns.
 */
package com.download.email;

import com.aspose.email.EWSClient;
import com.aspose.email.EmailClient;
import com.aspose.email.IEWSClient;
import com.aspose.email.MailMessage;
import com.main.MainFrame;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public interface ExtraFoldersGsuite {

	/**
	 * Returns false only for the nine labels listed below, and only when they are not on the skip
	 * list, which is checked first; with an empty skip list "SPAM" gives false and "INBOX" gives
	 * true, and once "SPAM" is on the skip list it gives true.
	 */
	static boolean checkExtraFolder(String arg) {
		
		ArrayList<String> folders = new ArrayList<>();
		
		folders.add("SPAM");
		folders.add("CHAT");
		folders.add("CATEGORY_FORUMS");
		folders.add("CATEGORY_UPDATES");
		folders.add("CATEGORY_PERSONAL");
		folders.add("CATEGORY_PROMOTIONS");
		folders.add("CATEGORY_SOCIAL");
		folders.add("STARRED");
		folders.add("UNREAD");

		if(MainFrame.skipFoldersList.size()>0) {
			
			if(MainFrame.skipFoldersList.contains(arg)) {
				
				return true;
			}
		}
			
		if(folders.contains(arg)) {
			
			return false;
		}
		else {
			
			return true;
		}
		
	}

	
	/**
	 * Only the first token found, in the order tested here, is replaced, so "SENT/UNREAD" becomes
	 * "Sent/UNREAD"; replaceAll reads its pattern as a regex, which stays literal because the
	 * tokens hold only letters and underscores.
	 */
	static String renameFoldersName(String arg) {
		
		if (arg.contains("SENT")) {
			
			return arg.replaceAll("SENT", "Sent");
			
		} else if (arg.contains("INBOX")) {
			
			return arg.replaceAll("INBOX", "Inbox");
			
		} else if (arg.contains("IMPORTANT")) {
			
			return arg.replaceAll("IMPORTANT", "Important");
			
		}else if (arg.contains("TRASH")) {
			
			return arg.replaceAll("TRASH", "Trash");
			
		} else if (arg.contains("DRAFT")) {
			
			return arg.replaceAll("DRAFT", "Draft");
			
		} else if (arg.contains("SPAM")) {
			
			return arg.replaceAll("SPAM", "Spam");
			
		} else if (arg.contains("CHAT")) {
			
			return arg.replaceAll("CHAT", "Chat");
			
		} else if (arg.contains("CATEGORY_FORUMS")) {
			
			return arg.replaceAll("CATEGORY_FORUMS", "Category_Forums");
			
		} else if (arg.contains("CATEGORY_UPDATES")) {
			
			return arg.replaceAll("CATEGORY_UPDATES", "Category_Updates");
			
		} else if (arg.contains("CATEGORY_PERSONAL")) {
			
			return arg.replaceAll("CATEGORY_PERSONAL", "Category_Personal");
			
		} else if (arg.contains("CATEGORY_PROMOTIONS")) {
			
			return arg.replaceAll("CATEGORY_PROMOTIONS", "Category_Promotions");
			
		}else if (arg.contains("CATEGORY_SOCIAL")) {
			
			return arg.replaceAll("CATEGORY_SOCIAL", "Category_Social");
			
		} else if (arg.contains("STARRED")) {
			
			return arg.replaceAll("STARRED", "Starred");
			
		} else if (arg.contains("UNREAD")) {
			
			return arg.replaceAll("UNREAD", "Unread");
		}
		else {
			
			return arg;
		}
		
	}
	
	/**
	 * The endpoint can be overridden with the ews.url system property.
	 */
	static IEWSClient getConnectionToOffice365(String username,String password) throws Exception {
		
		// use SAAJ API for EWS
		 EWSClient.useSAAJAPI(true); 

		 IEWSClient clientforexchange_output = EWSClient
				 .getEWSClient(System.getProperty("ews.url", "https://outlook.office365.com/EWS/Exchange.asmx"), username,password);
		
		EmailClient.setSocketsLayerVersion2(true);

		clientforexchange_output.setTimeout(60000); // set timeout to 60 seconds

		EmailClient.setSocketsLayerVersion2DisableSSLCertificateValidation(false);
		
		return clientforexchange_output;
	
	}
	
	/**
	 * The pages are joined into one string with a separator after each full page and then split
	 * apart again, so a body that already contains the separator yields extra pieces.
	 */
	static String[] splitMessageBody(MailMessage msg) {
		
		String mailMessageBody = msg.getBody();
		
		int messageLength = mailMessageBody.length();
		
		int imagePageLimit = 1800;
		// Ceiling division: a 4000-character body gives 4000/1800 = 2, plus 1 for the
		// 400-character remainder, so 3 pages.
		long totalPages = messageLength/imagePageLimit;
		
		if (messageLength % imagePageLimit != 0)
			totalPages +=1;
		
		String newString = "";
		
		// separator unlikely to appear in a message body
		String breakpoint = "\u263a\u263b\u2665\u2666\u2665\u2663\u2660\u2022\u25cb\u25d9\u2642\u2640\u266a\u266b\u263a";
		
		int beginLength = 0;
		
		int endLength = imagePageLimit;
		
		int j = 1;
		
		// For 4000 characters, page 0 takes 0..1800 and page 1 (j=2) takes 1800..3600; page 2
		// (j=3) asks for 3600..5400, which runs past the end, so the catch takes 3600..4000
		// without a separator.
		for(int i = 0; i < totalPages; i++) {
		
			if(i==0) {
				
				// Math.min keeps the first page in range when the whole body is shorter than 1800
				// characters.
				newString = mailMessageBody.substring(0, Math.min(endLength, messageLength))+breakpoint;
			}
			else {
		
					j += 1;
					
					beginLength = endLength;
					
					endLength = imagePageLimit*j;
					
					try {
					
							newString = newString + mailMessageBody.substring(beginLength, endLength)+breakpoint;
					} catch (StringIndexOutOfBoundsException e) {
						
						newString = newString + mailMessageBody.substring(beginLength, mailMessageBody.length());
						
					}
					beginLength = endLength;
			}
		}
		
		// Every page but a last short one ends with the separator; split drops the empty tail.
		String [] strArr = newString.split(breakpoint);
		
		// An empty body gives zero pages, so the empty string is split and the result is a
		// one-element array holding an empty string.
		return strArr;
	}
	
	/**
	 * Encoding and decoding with the same charset gives back text equal to the input for
	 * well-formed strings.
	 */
	static String convertStringIntoUTF_16BE(String arg) throws Exception {
		
		byte[] bytes = arg.getBytes(StandardCharsets.UTF_16BE);

		String converted_str = new String(bytes, StandardCharsets.UTF_16BE);
		
		return converted_str;
	}
	
		
	/**
	 * Every Java platform must support UTF-8, so the catch is not expected to run; empty input and
	 * the catch path both return the argument unchanged.
	 */
	static String convertStringIntoUTF_8(String arg) {
		
		if (arg.length() > 0) {
			
			try {
				
					 byte[] bytes = arg.getBytes("UTF-8");
					 String convertedStr = new String(bytes, "UTF-8");
				 
					return convertedStr ;	
					
			} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
					return arg;
					
				}
			
		} else {
			
			return arg;
		}
	}
}
