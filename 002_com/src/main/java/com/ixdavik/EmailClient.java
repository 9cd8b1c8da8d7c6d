/*
 * Names the mail services a user can pick, each with a display label, and at class load builds two
 * public lists indexed in parallel: emailClientOutput holds the labels and emailClientOutputImage
 * holds the image resource path for the same position.
 */
package com.ixdavik;

import java.util.ArrayList;

public enum EmailClient {

	Hotmail("Hotmail"),
	Office365("Office 365"),
	Gmail("Gmail"),
	G_Suite("G Suite"),
	IMAP("IMAP"),
	iCloud_Mail("iCloud Mail"),
	Zoho_Mail("Zoho Mail"),
	Yahoo_Mail("Yahoo Mail"),
	Aol_Mail("Aol Mail");
	
	public String emailClient;
	public static ArrayList<String> emailClientOutput= new ArrayList<String>();
	public static ArrayList<String> emailClientOutputImage= new ArrayList<String>();
	
	static {
		
		// Display order: Hotmail, Gmail, Office 365, then the rest
		try {
			
			// Enum constants are created before this static block runs, so getValue already
			// returns their labels; the list order differs from declaration order, with Gmail
			// placed before Office 365.
			emailClientOutput.add(EmailClient.Hotmail.getValue());
			emailClientOutput.add(EmailClient.Gmail.getValue());
			emailClientOutput.add(EmailClient.Office365.getValue());
			
			emailClientOutput.add(EmailClient.G_Suite.getValue());
			emailClientOutput.add(EmailClient.IMAP.getValue());
			emailClientOutput.add(EmailClient.iCloud_Mail.getValue());
			emailClientOutput.add(EmailClient.Zoho_Mail.getValue());
			emailClientOutput.add(EmailClient.Yahoo_Mail.getValue());
			emailClientOutput.add(EmailClient.Aol_Mail.getValue());
			
		} catch (Exception e) {e.printStackTrace();}
		
		// Images in the same order as emailClientOutput
		try {

			// Index i here must match index i in emailClientOutput, so a new client needs an entry
			// at the same position in both lists.
			emailClientOutputImage.add("/hotmail-cb.png");
			emailClientOutputImage.add("/gmail-cb.png");
			emailClientOutputImage.add("/office365-cb.png");
			
			emailClientOutputImage.add("/gsuite-cb.png");
			emailClientOutputImage.add("/imap-cb.png");
			emailClientOutputImage.add("/icloud-cb.png");
			emailClientOutputImage.add("/zoho-cb.png");
			emailClientOutputImage.add("/yahoo-cb.png");
			emailClientOutputImage.add("/aol-cb.png");
			
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private EmailClient(String emailClient) {
		
		this.emailClient=emailClient;
	}
	
	public String getValue() {
		
		return emailClient ;
	} 
}
