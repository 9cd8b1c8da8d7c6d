package com.code;

import java.awt.Color;
import java.awt.SystemColor;

/**
 * Static settings read across the app; the fields are public and mutable, so any class can change
 * them at runtime.
 */
public class SoftwareInfo {
	public  static String version = " V-1.7";
	public  static String softwareName="SampleVendor Zimbra Converter Tool";
	public  static String domain="samplevendor.example";
	/**
	 * Without activation, each folder entry stops after this many saved messages; zero stops
	 * before the first.
	 */
	public  static int demo_count=15;
	public  static int Lictype=4;
	
	public  static String infourl="https://www.samplevendor.example/zimbra-tool.html";
	public  static String buyurl="https://www.samplevendor.example/zimbra-tool.html#price";
	public  static String websiteurl="https://www.samplevendor.example";
	
	public static String helpuri="https://www.samplevendor.example/contact-us.html";
	public static String aboutUs="https://www.samplevendor.example/about-us.html";
	/**
	 * Stored without the leading dot; callers prepend it when building file names.
	 */
	public  static String Extention="tgz";
	public static String SRC = "Zimbra";
	public static String copyright="Copyright 2024 SampleVendor https://www.samplevendor.example";
	
	public static String BRAND = "SampleVendor";
	
	//home page and menu side panel
	public static Color normalColor1=new java.awt.Color(0,0,0); // color of home and software info normal color
	public static  Color normalColor2=new java.awt.Color(35,92,131);//color of menu when it is not hovered
	public static Color plainColor= new java.awt.Color(255,255,255);//background color
	public static Color hoverColor1=SystemColor.WHITE;//this is hover color of menu
	public static Color hoverColor2 =SystemColor.WHITE;//this is hover color when menu is selected
	
	//export to combobox
		static String[] export = {"PDF","EML","MBOX","MSG","HTML","RTF","CSV","PST","IMAP","GMAIL","iCloud","ZOHOMAIL","QQMAIL","GODADDY WORKMAIL","Office 365","Live Exchange","YAHOO MAIL","AOL"
		};
		/**
		 * Must stay index-aligned with export; the combo box pairs names and icons by position.
		 */
		public static String[] exportImg = {"/pdf-cb.png","/eml-cb.png","/mbox-cb.png","/msg-cb.png","/html-cb.png","/rtf-cb.png","/csv-cb.jpg","/pst-cb.png","/imap-cb.png", "/gmail-cb.png","/icloud-cb.png","/zoho-b.png","/qmail-cb.png","/godaddy-cb.png","/office365-cb.png",
		"/exchange-cb.png","/yahoo-cb.png","/aol-cb.png"
		};
	
}
