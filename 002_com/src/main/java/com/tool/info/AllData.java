/*
 * Holds the application's brand settings (colors, titles, product codes, and purchase, download,
 * help and related-product addresses) as mutable static fields that are filled once, when the
 * class is first initialized. The static block calls three setup methods in a fixed order, and
 * then builds the evaluation notice label from the title the first method chose. Each method is an
 * if/else chain over the same six brand strings, compared case-insensitively with the brand field,
 * and only the matching branch assigns anything. A field that a branch skips stays null, or keeps
 * the value an earlier method gave it. When two methods assign the same field for one brand, the
 * method that runs later decides the final value.
 */
package com.tool.info;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * Every member is static, so all callers in the process share one copy of each value, and a write
 * made by any class is seen by every other. Most fields have no initializer of their own and only
 * get a value from the branch of the setup methods that matches the brand.
 */
public class AllData {
	/**
	 * Matched with equalsIgnoreCase in all three setup methods, so letter case is ignored. A value
	 * that matches none of the six brand strings leaves every field without its own initializer
	 * null, and the evaluation notice then shows the text "null" where the product title belongs.
	 * If brand were null, the first comparison would throw, and class initialization would fail.
	 */
	public static String brand = "Cigati";  // Change Brand Name
	/**
	 * Chosen per brand and per operating system in setToolRelatedLinks. Every value assigned there
	 * ends in "?", so any text appended directly to it becomes the query part of the address.
	 */
	public static String ToolUri;
	/**
	 * Assigned in setToolRelatedLinks inside the operating-system split. The static block reads it
	 * to build demoCondition, which is why setToolRelatedLinks must run before the label is
	 * created.
	 */
	public static String messageboxtitle;
	/**
	 * One fixed code string per brand branch of setToolRelatedLinks, assigned before the
	 * operating-system split, so it is the same on every platform.
	 */
	public static String orderTFvalue;
	/**
	 * The tagline, purchase, info, help and download addresses are all assigned inside the
	 * operating-system split, so each brand has a Windows value and a value for every other
	 * system. The download address ends in .exe on the Windows side and .dmg on the other side.
	 */
	public static String tagline;
	public static String buyurl;
	public static String infourl;
	public static String helpurl;
	public static String updatedExeUrl;
	/**
	 * These three colors are RGB triples assigned per brand before the operating-system split. The
	 * third branch and the sixth branch use identical triples for all three colors.
	 */
	public static Color topBarColor;
	public static Color frcolor;
	public static Color hvrcolor;
	/**
	 * Only one brand assigns this field, and it does so twice: first in setToolRelatedLinks, then
	 * again in initilizeConfigURLs. Because the config method runs second, its value is the one
	 * that stays. For every other brand the field remains null.
	 */
	public static String updateSoftware;
	
	/**
	 * Assigned per brand in setToolRelatedLinks, on every platform.
	 */
	public static String exploreMoreProducts;
	/**
	 * This field and icloudmultiple are assigned in initilizeConfigURLs by five of the six
	 * branches, and the last of those five assigns an empty string. The remaining brand never
	 * assigns either field, so callers may find null, "" or an address here.
	 */
	public static String officeimpersinate;
	public static String icloudmultiple;

	/**
	 * Only one branch of initilizeConfigURLs assigns this field. For any other brand it stays
	 * null.
	 */
	public static String Authentication_Permission_Guide;
	
	/**
	 * Website, domain and sales mailbox are assigned per brand before the operating-system split
	 * in setToolRelatedLinks.
	 */
	public static String websiteurl;
	public static String domain;
	public static String salemailid;
	/**
	 * Assigned by every one of the six branches of initilizeConfigURLs, so it is non-null whenever
	 * the brand matches.
	 */
	public static String clientidandSecret;
	//Eula Link
	public static String eulaLink;
	/**
	 * Each value begins with the © character, so whatever displays it needs to handle non-ASCII
	 * text.
	 */
	public static String copyRightName;
	/**
	 * Holds the strings "1" through "6" in the order of the brand branches in setToolRelatedLinks.
	 * It is stored as text, not as a number.
	 */
	public static String getProductCode;
	public static String IconUrl;
	
	// Server login
	public static String enableImap;
	/**
	 * All of the how-to fields in this group are filled only by initilizeConfigURLs. Some branches
	 * skip some of these fields. For example, the branch that also assigns officeimpersinate first
	 * never assigns IMApSetting, imapsett or yahoobac, so those fields stay null for that brand.
	 */
	public static String downloadCSV;
	public static String howtoenableimap;
	public static String IMApSetting;
	/**
	 * Three branches build this value as "" + literal. That is a constant expression, so it yields
	 * exactly the same string as the literal alone.
	 */
	public static String scipprevious;
	public static String howtologinInAzure;
	public static String imapsett;
	public static String imapalternate;
	public static String yahoobac;
	//Second Scr link
	public static String enableimapgmail;
	public static String serverlogin;
	/**
	 * The last branch of initilizeConfigURLs sets this field and every turnofftwostepverification
	 * field to the empty string, not null. Callers that only test for null will treat those values
	 * as present.
	 */
	public static String allowlesssecureappgmail;
	public static String turnofftwostepverificationyahoo;
	public static String createnewpasswordfor365 ;
	public static String multifatcorauthicationfor365;
	public static String createnewpasswordforhotmail;
	public static String createapppasswordforaol;
	public static String turnofftwostepverificationgmail;
	public static String turnofftwostepverificationZohoMail;
	public static String turnofftwostepverificationYandexMail;
	//Third Screen Link
	public static String loginDetailsURL ;
	public static String yahootwostep;
	public static String generatethirdpartypassyahoo;
	public static String thirdpartyicloud;
	/**
	 * Only three branches of initilizeConfigURLs assign thirdparty. For the other three brands it
	 * stays null.
	 */
	public static String thirdparty;
	/**
	 * Five branches assign yahoothird. The last branch assigns yahootwostep but never yahoothird,
	 * so yahoothird stays null for that brand.
	 */
	public static String yahoothird;
	public static String officethird;
	public static String hotmailthird;
	public static String aolthird;
	public static String gmailthird;
	public static String zohothird;
	public static String yandexthird;
	public static String icloudthird;
	/**
	 * Four branches assign yahooConfig. The branch that begins with imapalternate and the last
	 * branch never assign it, so for those two brands it stays null.
	 */
	public static String yahooConfig;
	

	

	/**
	 * The product-link fields from here to edbpst are mostly filled by initilizeToolsURLs.
	 * However, initilizeConfigURLs also assigns some of them for some brands, including gsuite,
	 * office, office365, ppssttcnvtr, godaddy_backup, hotmail_backuptool and mailMigration.
	 * Because initilizeToolsURLs runs last, its value wins whenever both methods assign the same
	 * field for the same brand.
	 */
	public static String mailMigration;
	public static String ppssttcnvtr;
	public static String edb;
	public static String office365;
	public static String hotmail_backuptool;
	public static String gsuite;
	public static String godaddy_backup;
	public static String pstreccoverylink;
	public static String Psttonsflink;
	public static String nsftopstflink;
	public static String edbreccoverylink;
	
	public static String ostreccoverylink;
	public static String ost;
	public static String gmail;
	public static String yahoo;
	public static String imap;
	public static String aol;
	public static String office;
	public static String officeBkprestore;
	public static String olm;
	public static String mbox;
	public static String eml;
	public static String emlx;
	public static String msg;
	public static String zoho;
	public static String icloud;
	public static String opera;
	public static String thunderbird;
	public static String hotmail;
	public static String mailldir;
	public static String godaddy;
	public static String hostgator;
	public static String yandex;
	public static String amazon;
	public static String pst2office;
	public static String mbox2office;
	public static String edbpst;
	

	/**
	 * A final String set from a literal is a compile-time constant, so other classes that read it
	 * copy the value in when they are compiled. Changing it therefore requires those classes to be
	 * recompiled as well. The value starts with a space.
	 */
	public static final String version = " 26.1";
	/**
	 * Starts as the empty string rather than null. Nothing in this class changes it afterwards.
	 */
	public static String inputsource = "";
	/**
	 * These three values are plain mutable statics with fixed starting values. The setup methods
	 * never change them, so they are the same for every brand.
	 */
	public static int Lictype = 0;
	public static int demoCount = 50;
	public static boolean upgradeCheck = false;
	/**
	 * A shared font object: Arial, bold, 12 point.
	 */
	public static Font dflt = new Font("Arial", Font.BOLD, 12);
	/**
	 * Fixed for every brand and every operating system, unlike helpurl, which setToolRelatedLinks
	 * chooses per brand and platform.
	 */
	public static String helpuri = "http://messenger.providesupport.com/messenger/YOUR_MESSENGER_ID.html";
	/**
	 * Created once, by the static block. Its text is fixed at that moment, so later changes to
	 * messageboxtitle or brand do not update the label.
	 */
	public static JLabel demoCondition;
	static {
		// Runs first because the label built at the end of this block reads messageboxtitle. Its
		// value for updateSoftware is later replaced by initilizeConfigURLs for the one brand that
		// sets it in both methods.
		setToolRelatedLinks();
		// initilizeConfigURLs must run before initilizeToolsURLs. For example, in the last brand
		// branch gsuite is first set to a help page here, then replaced with a product page by
		// initilizeToolsURLs. Likewise, godaddy_backup and office go from "" to an address.
		// Swapping these two calls would reverse those results.
		initilizeConfigURLs();
		initilizeToolsURLs();
		// The "<html>" prefix makes Swing render the text as HTML, so the <br> tag breaks the
		// line. JLabel.CENTER centers the text horizontally. String concatenation turns a null
		// title into the text "null" instead of throwing.
		demoCondition = new JLabel("<html> Thanks for making " + AllData.messageboxtitle
				+ " your first choice. As you are using the evaluation version with certain restrictions, <br>we advise "
						+ "you to purchase the complete solution that offers full fledged solution.",
				JLabel.CENTER);
	}

	/**
	 * Sets the colors, codes and addresses that depend only on the brand first, then the values
	 * that also depend on the platform. Because it is package-private, code in the same package
	 * could call it again after changing brand. That call would reassign only the fields the new
	 * branch touches, leave all others as they were, and not rebuild demoCondition.
	 */
	static void setToolRelatedLinks() {
		// The lowercase system name is checked only for the substring "windows". Every other
		// system, Linux included, receives the non-Windows values, such as the .dmg download
		// address.
		String os = System.getProperty("os.name").toLowerCase();
		if (brand.equalsIgnoreCase("Aryson")) {
			frcolor = new Color(0, 191, 255);
			hvrcolor = new Color(0, 138, 198);
			topBarColor = new Color(37, 87, 158);
			orderTFvalue="ARYGSUITEORD";
			eulaLink = "https://www.brightfold.example/pdf/Eula%20for%20Brightfold.pdf";
			exploreMoreProducts="https://www.brightfold.example/product-main.html";
			copyRightName = "© Brightfold. All Rights Reserved.";
			getProductCode = "1";
			domain = "brightfold.example";
			websiteurl = "https://www.brightfold.example";
			IconUrl = "https://www.brightfold.example/brightfold-img/brightfoldlogo.png";
			salemailid = "sales@brightfold.example";
			
			// The Windows split. Each brand branch has the same split, and each side assigns the
			// same six fields: ToolUri, messageboxtitle, buyurl, infourl, helpurl, updatedExeUrl
			// and tagline, with the tagline as the seventh.
			if (os.contains("windows")) {
				ToolUri = "https://orderdesk.example/activation-tool/brightfold-g-suite-backup-software-activation.php?";
				messageboxtitle = "Brightfold Google WorkSpace Backup Tool";
				buyurl = "https://www.brightfold.example/g-suite-backup/buynow.php";
				infourl = "https://www.brightfold.example/g-suite-backup/";
				helpurl = "https://www.brightfold.example/g-suite-backup/how-it-works.html";
				updatedExeUrl = "https://www.brightfold.example/demo-version/brightfold-g-suite-backup-software.exe";
				tagline = "   Best Software to Backup/Migrate Gmail, Contact, Calendar & Google Drive Files";
			} else {
				ToolUri = "https://www.orderdesk.example/activation-tool/brightfold-mac-g-suite-backup-software-activation.php?";
				messageboxtitle = "Brightfold Google WorkSpace Backup Tool for Mac";
				buyurl = "https://www.brightfold.example/mac/g-suite-backup/buynow.php";
				infourl = "https://www.brightfold.example/mac/g-suite-backup/";
				helpurl = "https://www.brightfold.example/mac/g-suite-backup/how-it-works.html";
				updatedExeUrl = "https://www.brightfold.example/demo-version/brightfold-g-suite-backup-for-mac.dmg";
				tagline = "Best Software to Backup/Migrate Gmail, Contact, Calendar & Google Drive Files";
			}
			
		}else if(brand.equalsIgnoreCase("Cigati")) {
			frcolor = new Color(22,114,190);
			hvrcolor = new Color(42,57,144);
			topBarColor = new Color(30,112,183);
			orderTFvalue = "CIGGSUITEKPORD";
			eulaLink = "https://www.corvane.example/pdf/eula.pdf";
			exploreMoreProducts = "https://www.corvane.example/products.html";
			copyRightName = "© Corvane. All Rights Reserved.";
			domain = "corvane.example";
			websiteurl = "https://www.corvane.example";
			salemailid = "sales@corvane.example";
			IconUrl = "https://www.corvane.example/new-dit/img/logo.webp";
			getProductCode = "2";
			
			if (os.contains("windows")) {
				ToolUri = "https://www.orderdesk.example/activation-tool/corvane-g-suite-backup-activation.php?";
				messageboxtitle = "Corvane Google WorkSpace Backup Tool";
				tagline = "Backup, Export, and Migrate Google Workspace Emails to Local Storage or Any Email Client.";
				buyurl = "https://www.corvane.example/g-suite-backup/purchase-now.php";
				infourl = "https://www.corvane.example/g-suite-backup/";
				helpurl = "https://www.corvane.example/g-suite-backup/how-it-works.html";
				updatedExeUrl = "https://www.corvane.example/demo-version/corvane-g-suite-backup-win.exe";
			} else {
				//update Url for mac
				ToolUri = "https://www.orderdesk.example/activation-tool/corvane-mac-g-suite-backup-tool-activation.php?";
				messageboxtitle = "Corvane Google WorkSpace Backup Tool for Mac";
				buyurl = "https://www.corvane.example/mac/g-suite-backup/purchase-now.php";
				infourl = "https://www.corvane.example/g-suite-backup/";
				helpurl = "https://www.corvane.example/g-suite-backup/how-it-works.html";
				updatedExeUrl = "https://www.corvane.example/demo-version/corvane-g-suite-backup-mac.dmg";
				tagline = "Backup, Export, and Migrate Google Workspace Emails to Local Storage or Any Email Client.";
			}
			
		}else if(brand.equalsIgnoreCase("MacSonik")) {
			topBarColor = new Color(165,221,253);
			frcolor = new Color(31,113,239);
			hvrcolor = new Color(14,169,237);
			orderTFvalue="MACGSUITEKPORD";
			eulaLink = "https://www.maplewick.example/pdf/eula.pdf";
			exploreMoreProducts="https://www.maplewick.example/product.php";
			copyRightName = "© Maplewick.  All Rights Reserved.";
			websiteurl = "https://www.maplewick.example";
			domain = "maplewick.example";
			salemailid = "sales@maplewick.example";
			IconUrl = "https://www.maplewick.example/dit/img/home-page-img/logos.svg";
			getProductCode = "3";
		
			if(os.contains("windows")) {
				ToolUri = "https://maplewick.orderdesk.example/activation-tool/maplewick-g-suite-to-office-365-for-windows-activation.php?";
				messageboxtitle = "Maplewick Google WorkSpace to Office 365 Migration for Windows";
				buyurl = "https://www.maplewick.example/g-suite-to-office-365/buy.php";
				infourl = "https://www.maplewick.example/g-suite-to-office-365/";
				helpurl = "https://www.maplewick.example/g-suite-to-office-365/guide.php";
				tagline = "Migrate Google Workspace Data into Office 365 Directly";
				updatedExeUrl = "https://www.maplewick.example/dl/maplewick-g-suite-backup-win.exe";
			} else {
				ToolUri = "https://maplewick.orderdesk.example/activation-tool/maplewick-g-suite-backup-tool-activation.php?";
				messageboxtitle = "Maplewick Google WorkSpace Backup Tool";
				buyurl = "https://www.maplewick.example/g-suite-backup/buynow.php";
				infourl = "https://www.maplewick.example/g-suite-backup/";
				helpurl = "https://www.maplewick.example/g-suite-backup/guide.php";
				updatedExeUrl = "https://www.maplewick.example/dl/maplewick-g-suite-backup.dmg";
				tagline = "Best tool to Backup G-Suite data into various formats";
			}
		}else if(brand.equalsIgnoreCase("DRS")) {
			frcolor = new Color(12, 76, 137);
			hvrcolor = new Color(12, 60, 108);
			topBarColor = new Color(37, 87, 158);
			orderTFvalue = "DRSGSUITEKPORD";
			eulaLink = "https://www.dunmore.example/pdf-file/eula.pdf";
			exploreMoreProducts = "https://www.dunmore.example/products.php";
			copyRightName = "© Dunmore. All Rights Reserved.";
			// Overwritten for this brand by initilizeConfigURLs, which runs next, so this value is
			// not the one callers see.
			updateSoftware = "https://www.dunmore.example/demo/";
			domain = "dunmore.example";
			salemailid = "sales@dunmore.example";
			websiteurl = "https://www.dunmore.example/";
			IconUrl = "https://www.dunmorelabs.example/resources/dunmore-logo.svg";
			getProductCode = "4";
		
			if (os.contains("windows")) {
				ToolUri = "https://stellwick.orderdesk.example/activation-tool/dunmore-g-suite-backup-software-activation.php?";
				messageboxtitle = "Dunmore Google WorkSpace Backup Tool";
				tagline = "Best G Suite Backup Tool to to backup Google Workspace to PST & More.";
				buyurl = "https://www.dunmorelabs.example/google-workspace-backup/buy-now.php";
				infourl = "https://www.dunmorelabs.example/google-workspace-backup/";
				helpurl = "https://www.dunmorelabs.example/google-workspace-backup/how-it-works.php";
				updatedExeUrl = "https://www.dunmore.example/demo/Dunmore-G-Suite-Backup-win.exe";
			} else {

				ToolUri = "https://stellwick.orderdesk.example/activation-tool/dunmore-g-suite-backup-tool-for-mac-activation.php?";
				messageboxtitle = "Dunmore Google WorkSpace Backup Tool for Mac";
				buyurl = "https://www.dunmorelabs.example/google-workspace-backup/buy-now.php";
				infourl = "https://www.dunmorelabs.example/google-workspace-backup/";
				helpurl = "https://www.dunmorelabs.example/google-workspace-backup/how-it-works.php";
				updatedExeUrl = "https://www.dunmore.example/demo/Dunmore-G-Suite-Backup-mac.dmg";
				tagline = "Best G Suite Backup Tool to to backup Google Workspace to PST & More.";
			}
		}else if(brand.equalsIgnoreCase("SysInfo")) {
			frcolor = new Color(20, 100, 152);
			hvrcolor = new Color(4, 28, 68);
			topBarColor = new Color(35, 104, 186);
			orderTFvalue="DRSGSUITEBKPORD";
			eulaLink = "https://www.stellwick.example/Stellwick-EULA.pdf";
			exploreMoreProducts="https://www.stellwick.example/product-main.php";
			copyRightName = "© Stellwick. All Rights Reserved.";
			domain = "stellwick.example";
			websiteurl = "https://www.stellwick.example/";
			salemailid= "sales@stellwick.example";
			IconUrl = "https://www.stellwick.example/asset/img/logo.webp";
			getProductCode = "5";
		
			if(os.contains("windows")) {
				ToolUri = "https://stellwick.orderdesk.example/activation-tool/stellwick-google-apps-backup-tool-activation.php?";
				messageboxtitle = "Stellwick Google Workspace Backup Tool";
				tagline = "Best Software to Backup Google Workspace Services, including Gmail, Contact, Calendar, and Drive";
				buyurl = "https://www.stellwick.example/buynow/google-workspace-backup.php";
				infourl = "https://www.stellwick.example/google-workspace-backup.php";
				helpurl = "https://www.stellwick.example/software-guide/google-workspace-backup-solutions.html";
				updatedExeUrl = "https://www.stellwick.example/demo-version/stellwick-google-apps-backup.exe";
			}else {
				ToolUri = "https://stellwick.orderdesk.example/activation-tool/stellwick-mac-google-apps-backup-tool-activation.php?";
				messageboxtitle = "Stellwick Google Workspace Backup Tool for Mac";
				buyurl = "https://www.stellwick.example/buynow/google-workspace-backup-for-mac.php";
				infourl = "https://www.stellwick.example/google-workspace-backup.php";
				helpurl = "https://www.stellwick.example/software-guide/google-workspace-backup-solutions.html";
				updatedExeUrl = "https://www.stellwick.example/demo-version/stellwick-google-apps-backup-for-mac.dmg";
				tagline = "Best Software to Backup Google Workspace Services on Mac";
			}
			
		}else if(brand.equalsIgnoreCase("CloudXena")) {
			topBarColor = new Color(165,221,253);
			frcolor = new Color(31,113,239);
			hvrcolor = new Color(14,169,237);
			orderTFvalue="CLUDXNGSUITEBKPORD";
			eulaLink = "https://www.quillon.example/Eula%20for%20Quillon.pdf";
			exploreMoreProducts="https://www.quillon.example/products.html";
			copyRightName = "© Quillon. All Rights Reserved.";
			domain = "quillon.example";
			websiteurl = "https://www.quillon.example/";
			salemailid= "sales@quillon.example";
			IconUrl = "https://www.quillon.example/dit/img/new-logo.png";
			getProductCode = "6";
		
			if(os.contains("windows")) {
				ToolUri = "https://maplewick.orderdesk.example/activation-tool/quillon-google-workspace-backup-tool-for-windows-activation.php?";
				messageboxtitle = "Quillon Google Workspace Backup Tool for Windows";
				tagline = "Best Tool  for Backup Google Workspace Data to PST, PDF, and Multiple Formats";
				buyurl = "https://www.quillon.example/google-workspace-backup/buy.php";
				infourl = "https://www.quillon.example/google-workspace-backup/";
				helpurl = "https://www.quillon.example/google-workspace-backup/guide.php";
				updatedExeUrl = "https://www.quillon.example/dl/quillon-google-workspace-backup-win.exe";
			}else {
				ToolUri = "https://maplewick.orderdesk.example/activation-tool/quillon-google-workspace-backup-tool-activation.php?";
				messageboxtitle = "Quillon Google Workspace Backup Tool";
				buyurl = "https://www.quillon.example/google-workspace-backup/buy.php";
				infourl = "https://www.quillon.example/google-workspace-backup/";
				helpurl = "https://www.quillon.example/google-workspace-backup/guide.php";
				updatedExeUrl = "https://www.quillon.example/dl/quillon-google-workspace-backup-mac.dmg";
				tagline = "Best Tool  for Backup Google Workspace Data to PST, PDF, and Multiple Formats";
			}
		}
	}
	
	
	/**
	 * Runs last in the static block and fills the addresses of related products for the current
	 * brand. For each field it assigns, it replaces any value initilizeConfigURLs set earlier.
	 * Fields its branch skips keep the config value, or stay null.
	 */
	static void initilizeToolsURLs() {
		if(AllData.brand.equalsIgnoreCase("Aryson")) {
			mailMigration = "https://www.brightfold.example/email-migration-software/";
			ppssttcnvtr = "https://www.brightfold.example/pst-converter/";
			edb = "https://www.brightfold.example/edb-to-pst-converter/";
			office365 = "https://www.brightfold.example/office365-backup/";
			hotmail_backuptool = "https://www.brightfold.example/hotmail-backup/";
			gsuite = "https://www.brightfold.example/g-suite-backup/";
			godaddy_backup = "https://www.brightfold.example/godaddy-backup/";
			pstreccoverylink = "https://www.brightfold.example/outlook-pst-repair.html";
			// Copies the value assigned on the previous line. It must stay after that assignment,
			// or it would copy null from class initialization.
			Psttonsflink = pstreccoverylink;
			nsftopstflink = "https://www.brightfold.example/nsf-to-pst/";
			// Copies edb, which this branch assigned a few lines earlier. The same ordering rule
			// applies: the source must already be set.
			edbreccoverylink = edb;
			ostreccoverylink = "https://www.brightfold.example/ost-recovery.html";
			ost = "https://www.brightfold.example/convert-ost-to-pst-online.html";
			gmail = "https://www.brightfold.example/gmail-backup/";
			yahoo = "https://www.brightfold.example/yahoo-backup/";
			imap = "https://www.brightfold.example/imap-backup/";
			aol = "https://www.brightfold.example/aol-email-backup/";
			// office and officeBkprestore both take the value office365 received earlier in this
			// branch, so all three hold the same address for this brand.
			office = office365;
			officeBkprestore = office365;
			olm = "https://www.brightfold.example/olm-converter/";
			mbox = "https://www.brightfold.example/mbox-migrator/";
			eml = "https://www.brightfold.example/eml-converter/";
			emlx = "https://www.brightfold.example/emlx-converter/";
			msg = "https://www.brightfold.example/msg-converter/";
			zoho = "https://www.brightfold.example/zoho-backup/";
			icloud = "https://brightfold.example/icloud-mail-backup/";	
			opera = "https://www.brightfold.example/opera-mail-backup/";
			thunderbird = "https://www.brightfold.example/thunderbird-backup/";
			// hotmail and godaddy reuse the earlier backup-tool values of this branch. That way
			// one edit to the source assignment changes both fields.
			hotmail = hotmail_backuptool;
			mailldir = "https://www.brightfold.example/maildir-converter/";
			godaddy = godaddy_backup;
			hostgator = "https://www.brightfold.example/hostgator-backup/";
			yandex = "https://www.brightfold.example/yandex-backup/";
			amazon = "https://www.brightfold.example/amazon-workmail-backup/";
			pst2office = "https://www.brightfold.example/import-pst-to-office365/";
			mbox2office = "https://www.brightfold.example/mbox-to-office-365/";
			edbpst = "hhttps://www.brightfold.example/edb-to-pst-converter/";
			
		}else if(AllData.brand.equalsIgnoreCase("SysInfo")) {
			mailMigration = "https://www.stellwick.example/email-migration.php";
			pstreccoverylink = "https://www.stellwick.example/recovery/pst-recovery.php";
			Psttonsflink = "https://www.stellwick.example/recovery/pst-to-nsf-converter.php";
			nsftopstflink = "https://www.stellwick.example/recovery/nsf-to-pst-converter.php";
			edbreccoverylink = "https://www.stellwick.example/converter/edb-to-pst.php";
			ostreccoverylink = "https://www.stellwick.example/recovery/ost-file-recovery.php";
			ost = "https://www.stellwick.example/ost-to-pst-converter.php";
			gmail = "https://www.stellwick.example/gmail-backup.php";
			yahoo = "https://www.stellwick.example/yahoo-backup.php";
			imap = "https://www.stellwick.example/imap-email-backup.php";			
			office365 = "https://www.stellwick.example/office365-backup.php";
			officeBkprestore = "https://www.stellwick.example/office365-backup.php";
			olm = "https://www.stellwick.example/olm-converter.php";
			mbox = "https://www.stellwick.example/mbox-exporter.php";
			eml = "https://www.stellwick.example/eml-converter.php";
			emlx = "https://www.stellwick.example/emlx-converter.php";
			msg = "https://www.stellwick.example/msg-converter.php";
			hotmail = "https://www.stellwick.example/hotmail-backup.php";			
			yandex = "https://www.stellwick.example/yandex-backup.php";
			amazon = "https://www.stellwick.example/amazon-workmail-backup.php";
			pst2office = "https://www.stellwick.example/outlook-to-office365-migration.php";
			mbox2office = "https://www.stellwick.example/mbox-office365-migration.php";
			edbpst = "https://www.stellwick.example/converter/edb-to-pst.php";
			opera = "https://www.stellwick.example/opera-email-backup.php";
			aol = "https://www.stellwick.example/aol-backup.php";			
			zoho = "https://www.stellwick.example/zoho-backup.php";
			icloud = "https://www.stellwick.example/icloud-mail-backup.php";
			thunderbird = "https://www.stellwick.example/thunderbird-backup.php";			
			mailldir = "https://www.stellwick.example/maildir-converter.php";
			godaddy = "https://www.stellwick.example/godaddy-email-backup.php";
			hostgator = "https://www.stellwick.example/hostgator-email-backup.php";
			
		}else if(AllData.brand.equalsIgnoreCase("DRS")) {
			mailMigration = "http://www.dunmore.example/email-migration.php";
			pstreccoverylink = "https://www.dunmore.example/pst-recovery.php";
			Psttonsflink = "https://www.dunmore.example/pst-to-nsf-converter.php";
			nsftopstflink = "https://www.dunmore.example/nsf-to-pst-converter.php";
			edbreccoverylink = "https://www.dunmore.example/exchange-edb-to-pst-converter.php";
			ostreccoverylink = "https://www.dunmore.example/ost-recovery.php";
			ost = "https://www.dunmore.example/ost-to-pst-file-converter.php";
			gmail = "https://www.dunmore.example/gmail-converter.php";
			yahoo = "https://www.dunmore.example/yahoo-mail-converter.php";
			ppssttcnvtr = "https://www.dunmore.example/outlook-pst-file-converter.php";
			imap = "https://www.dunmore.example/imap-email-backup.php";
			aol = "https://www.dunmore.example/aol-mail-backup.php";
			office = "https://www.dunmore.example/office-365-export-tool.php/";
			officeBkprestore = "https://www.dunmore.example/office-365-export-tool.php";
			olm = "https://www.dunmore.example/olm-to-pst-converter.php";
			mbox = "https://www.dunmore.example/mbox-file-converter.php";
			eml = "https://www.dunmore.example/eml-file-converter.php";
			emlx = "https://www.dunmore.example/emlx-file-converter.php";
			msg = "https://www.dunmore.example/msg-file-converter.php";
			zoho = "https://www.dunmore.example/zoho-backup-tool.php";
			icloud = "https://www.dunmore.example/icloud-backup-software.php";
			opera = "https://www.dunmore.example/opera-backup-tool.php";
			thunderbird = "https://www.dunmore.example/thunderbird-mail-backup.php";
			hotmail = "https://www.dunmore.example/hotmail-email-extractor.php";
			mailldir = "https://www.dunmore.example/maildir-migrator.php";
			godaddy = "https://www.dunmore.example/godaddy-email-backup.php";
			hostgator = "https://www.dunmore.example/hostgator-email-backup.php";
			yandex = "https://www.dunmore.example/yandex-backup.php";
			amazon = "https://www.dunmore.example/amazon-backup.php";
			pst2office = "https://www.dunmore.example/pst-to-office365-backup.php";
			mbox2office = "https://www.dunmore.example/mbox-to-office365-backup.php";
			edbpst = "https://www.dunmore.example/exchange-edb-to-pst-converter.php";
			gsuite = "https://www.dunmore.example/g-suite-backup.php";
			office365 = "https://www.dunmore.example/office-365-export-tool.php";
			edb = "https://www.dunmore.example/exchange-edb-to-pst-converter.php";
			
		}else if(AllData.brand.equalsIgnoreCase("Cigati")) {
			mailMigration = "https://www.corvane.example/email-migrator/";
			pstreccoverylink = "https://www.corvane.example/outlook-email-recovery/";
			Psttonsflink = "https://www.corvane.example/pst-to-nsf-converter/";
			nsftopstflink = "https://www.corvane.example/nsf-converter/";
			edbreccoverylink = "https://www.corvane.example/edb-to-pst-converter/";
			ostreccoverylink = "https://www.corvane.example/ost-file-recovery-tool/";
			ost = "https://www.corvane.example/ost-to-pst-converter/";
			gmail = "https://www.corvane.example/gmail-backup-tool/";
			yahoo = "https://www.corvane.example/yahoo-email-backup-tool/";
			imap = "https://www.corvane.example/imap-mail-backup/";
			office = "https://www.corvane.example/office-365-backup-and-restore/";
			officeBkprestore = "https://www.corvane.example/office-365-backup-and-restore/";
			olm = "https://www.corvane.example/olm-converter/";
			mbox = "https://www.corvane.example/mbox-converter/";
			ppssttcnvtr = "https://www.corvane.example/pst-converter/";
			eml = "https://www.corvane.example/eml-converter/";
			emlx = "https://www.corvane.example/emlx-converter/";
			msg = "https://www.corvane.example/msg-converter-tool/";
			hotmail = "https://www.corvane.example/hotmail-backup-software/";
			yandex = "https://www.corvane.example/yandex-mail-backup/";
			amazon = "https://www.corvane.example/amazon-workmail-backup/";
			pst2office = "https://www.corvane.example/pst-to-office365-migration/";
			mbox2office = "https://www.corvane.example/mbox-to-office365-migration/";
			edbpst = "https://www.corvane.example/edb-to-pst-converter/";
			opera = "https://www.corvane.example/opera-mail-converter/";
			aol = "https://www.corvane.example/backup-aol-email/";
			zoho = "https://www.corvane.example/zoho-backup-tool/";
			icloud = "https://www.corvane.example/icloud-backup/";
			thunderbird = "https://www.corvane.example/thunderbird-backup-tool";
			mailldir = "https://www.corvane.example/maildir-converter/";
			godaddy = "https://www.corvane.example/godaddy-email-backup/";
			hostgator = "https://www.corvane.example/hostgator-email-backup-tool/";
			edb = "https://www.corvane.example/";
			
		}else if(AllData.brand.equalsIgnoreCase("MacSonik")) {
			mailMigration = "https://www.maplewick.example/email-migration/";
			edb = "";
			hotmail_backuptool = "https://www.maplewick.example/outlook-com-backup/";
			gsuite = "https://www.maplewick.example/g-suite-backup/";
			godaddy_backup = "https://www.maplewick.example/godaddy-email-backup/";
			ost = "https://www.maplewick.example/ost-pst-converter/";
			gmail = "https://www.maplewick.example/gmail/backup/";
			yahoo = "https://www.maplewick.example/yahoo/backup/";
			imap = "https://www.maplewick.example/imap-email-backup/";
			aol = "https://www.maplewick.example/aol-mail-backup/";
			office = "https://www.maplewick.example/office365-email-backup/";
			officeBkprestore = "https://www.maplewick.example/office365-email-backup/";
			olm = "https://www.maplewick.example/olm/converter/";
			mbox = "https://www.maplewick.example/mbox/converter/";
			eml = "https://www.maplewick.example/eml-converter/";
			emlx = "https://www.maplewick.example/emlx-converter/";
			msg = "https://www.maplewick.example/msg-converter/";
			zoho = "https://www.maplewick.example/zoho-email-backup/";
			icloud = "https://www.maplewick.example/icloud-mail-backup/";
			opera = "https://www.maplewick.example/opera-mail-converter/";
			thunderbird = "https://www.maplewick.example/thunderbird-backup/";
			hotmail = "https://www.maplewick.example/outlook-com-backup/";
			mailldir = "https://www.maplewick.example/maildir-converter/";
			godaddy = "https://www.maplewick.example/godaddy-email-backup/";
			hostgator = "https://www.maplewick.example/hostgator-backup/";
			yandex = "https://www.maplewick.example/yandex-backup/";
			amazon = "https://www.maplewick.example/amazon-workmail-backup/";
			pst2office = "https://www.maplewick.example/pst-to-office-365/";
			mbox2office = "https://www.maplewick.example/mbox-to-office-365/";

		}else if(AllData.brand.equalsIgnoreCase("CloudXena")) {
			mailMigration = "https://www.quillon.example/migration/email-migration/";
			edb = "";
			hotmail_backuptool = "";
			gsuite = "https://www.quillon.example/migration/g-suite-backup/";
			godaddy_backup = "https://www.quillon.example/migration/godaddy/";
			ost = "https://www.quillon.example/converter/ost-pst/";
			gmail = "https://www.quillon.example/migration/gmail/";
			yahoo = "https://www.quillon.example/migration/yahoo/";
			imap = "https://www.quillon.example/migration/imap/";
			aol = "https://www.quillon.example/migration/aol-mail-backup/";
			office = "https://www.quillon.example/migration/office365-email-backup/";
			officeBkprestore = "https://www.quillon.example/migration/office365-email-backup/";
			olm = "https://www.quillon.example/converter/olm/";
			mbox = "https://www.quillon.example/converter/mbox/";
			eml = "https://www.quillon.example/converter/eml/";
			emlx = "https://www.quillon.example/converter/emlx/";
			msg = "";
			zoho = "https://www.quillon.example/migration/zoho/";
			icloud = "https://www.quillon.example/migration/icloud/";
			opera = "";
			thunderbird = "https://www.quillon.example/migration/thunderbird/";
			hotmail = "https://www.quillon.example/migration/outlook-com/";
			mailldir = "https://www.quillon.example/converter/maildir/";
			godaddy = "https://www.quillon.example/migration/godaddy-email/";
			hostgator = "https://www.quillon.example/migration/hostgator/";
			yandex = "https://www.quillon.example/migration/yandex/";
			amazon = "https://www.quillon.example/migration/amazon-workmail/";
			pst2office = "";
			mbox2office = "";
		}
	}
	
	
	
	/**
	 * Runs second in the static block and fills the how-to, server-login and app-password guide
	 * addresses. Some branches also assign product-link fields, and initilizeToolsURLs may replace
	 * those afterwards.
	 */
	static void initilizeConfigURLs() {
		if(AllData.brand.equalsIgnoreCase("Aryson")) {
			enableImap = "https://www.brightfold.example/imap-backup/guides.html";
			downloadCSV = "https://www.brightfold.example/host-port-information.csv";
			howtoenableimap = "https://www.brightfold.example/imap-backup/imap-setting/";
			IMApSetting = "https://www.brightfold.example/webmail-backup/imap-setting.html";
			thirdparty = "https://www.brightfold.example/settings/";
			scipprevious = "https://www.brightfold.example/settings/skip-previously-migrated.pdf";
			howtologinInAzure = "https://www.brightfold.example/onedrive-migration/create-azure-active-dir-app-and-enable-api.html";
			imapsett = "https://www.brightfold.example/yahoo-backup/how-to-generate-third-party-app-access-passwords-yahoo.html";
			imapalternate = "https://www.brightfold.example/yahoo-backup/alternative-yahoo-third-party.html";
			yahoobac = "https://www.brightfold.example/yahoo-backup/how-to-generate-third-party-app-access-passwords-yahoo.html";
			enableimapgmail = "https://www.brightfold.example/how-to/enable-imap-gmail";
			serverlogin = "http://brightfold.example/server-login";
			thirdpartyicloud = "https://www.brightfold.example/icloud-mail-backup/generate-icloud-app-password.html";
			allowlesssecureappgmail = "https://www.brightfold.example/gmail-backup/allow-less-secure-apps.html";
			turnofftwostepverificationyahoo = "https://www.brightfold.example/yahoo-backup/how-to-turn-off-two-step-verification-in-yahoo-mail.html";
			// Copies yahoobac, which this branch assigned earlier. Both fields therefore hold the
			// same address, provided this line stays after that assignment.
			generatethirdpartypassyahoo = yahoobac;
			createnewpasswordfor365 = "https://www.brightfold.example/office365-backup/create-new-password-for-office-365.html";
			multifatcorauthicationfor365 = "https://www.brightfold.example/office365-backup/disable-multi-factor-authentication-office-365.html";
			createnewpasswordforhotmail = "https://www.brightfold.example/hotmail-backup/create-app-password-hotmail.html"; 
			createapppasswordforaol =  "https://www.brightfold.example/aol-backup/add-two-step-verification-and-create-aap-pwd-for-aol.html";             
			turnofftwostepverificationgmail = "https://www.brightfold.example/gmail-backup/turn-on-two-step-verification.html"; 
			turnofftwostepverificationZohoMail = "https://www.brightfold.example/zoho-backup/create-app-password-for-zoho-mail.html";
			turnofftwostepverificationYandexMail = "https://www.brightfold.example/yandex-backup/how-to-create-yandex-app-password.html";
			clientidandSecret = "https://www.brightfold.example/generate-google-client-id-and-client-secret.html";
			loginDetailsURL = "https://www.brightfold.example/how-to-login-g-suite-account.html";
			//Third Screen Link
			yahootwostep = "https://www.brightfold.example/yahoo-backup/how-to-turn-off-two-step-verification-in-yahoo-mail.html";
			yahoothird 	= "https://www.brightfold.example/yahoo-backup/how-to-generate-third-party-app-access-passwords-yahoo.html";
			officethird = "https://www.brightfold.example/office365-backup/create-new-password-for-office-365.html"; 
			hotmailthird = "https://www.brightfold.example/hotmail-backup/create-app-password-hotmail.html";  
			aolthird = "https://www.brightfold.example/aol-backup/add-two-step-verification-and-create-aap-pwd-for-aol.html";  
			gmailthird = "https://www.brightfold.example/gmail-backup/turn-on-two-step-verification.html";  
			zohothird = "https://www.brightfold.example/zoho-backup/create-app-password-for-zoho-mail.html";
			yandexthird = "https://www.brightfold.example/yandex-backup/how-to-create-yandex-app-password.html";
			icloudthird = "https://www.brightfold.example/icloud-mail-backup/generate-icloud-app-password.html";
			yahooConfig = "https://www.brightfold.example/yahoo-backup/alternative-yahoo-third-party.html";
			officeimpersinate = "https://www.brightfold.example/office365-backup/";
			icloudmultiple = "https://www.brightfold.example/icloud-mail-backup/";
		}else if(AllData.brand.equalsIgnoreCase("SysInfo")) {
			imapalternate = "https://www.stellwick.example/how-to/alternative-yahoo-third-party.html";
			gsuite= "https://www.stellwick.example/google-workspace-backup.php";  
			howtoenableimap   = "https://www.stellwick.example/how-to/save-emails-from-multiple-imap-accounts.html"; 
			office = "https://www.stellwick.example/office365-backup.php";  
			ppssttcnvtr = "https://www.corvane.example/pst-converter/";
			scipprevious  	= "https://www.stellwick.example/settings/skip-previously-migrated.pdf";        
			howtologinInAzure = "https://www.stellwick.example/how-to/create-an-azure-active-directory-application-and-enable-api-permissions.html"; 
			godaddy_backup   = "https://www.stellwick.example/godaddy-email-backup.php";             
			downloadCSV = "https://www.stellwick.example/host-port-information.csv";
			enableImap = "https://www.stellwick.example/software-guide/backup-imap-mail-account.html";
			serverlogin	 = "http://stellwick.example/server-login";
			enableimapgmail = "https://www.stellwick.example/how-to/enable-imap-gmail.html";  
			allowlesssecureappgmail = "https://www.stellwick.example/how-to/generate-app-password-in-gmail.html"; 
			generatethirdpartypassyahoo = "https://www.stellwick.example/how-to/generate-app-password-in-yahoo.html";  
			multifatcorauthicationfor365 = "https://www.stellwick.example/how-to/generate-app-password-office365.html";
			turnofftwostepverificationgmail = "https://www.stellwick.example/how-to/generate-app-password-in-gmail.html";  
			createapppasswordforaol = "https://www.stellwick.example/how-to/generate-app-password-in-aol.html";   
			turnofftwostepverificationyahoo = "https://www.stellwick.example/how-to/generate-app-password-in-yahoo.html";  
			createnewpasswordforhotmail = "https://www.stellwick.example/how-to/generate-app-password-in-hotmail.html";     
			createnewpasswordfor365  = "https://www.stellwick.example/how-to/generate-app-password-office365.html";
			turnofftwostepverificationZohoMail = "https://www.stellwick.example/how-to/generate-app-password-for-zoho-mail.html";   
			turnofftwostepverificationYandexMail = "https://www.stellwick.example/yandex-backup/generate-app-password-in-yandex.html";   
			thirdpartyicloud  = "https://www.stellwick.example/how-to/generate-app-password-in-icloud.html";
			officeimpersinate = "https://www.stellwick.example/office365-backup.php";
			icloudmultiple = "https://www.stellwick.example/icloud-backup.php";
			loginDetailsURL = "https://www.stellwick.example/how-to-login-g-suite-account.html";
			clientidandSecret = "https://www.stellwick.example/generate-google-client-id-and-client-secret.html";
			//Third Screen Link
			yahootwostep = "https://www.stellwick.example/how-to/generate-app-password-in-yahoo.html";
			yahoothird 	= "https://www.stellwick.example/how-to/generate-app-password-in-yahoo.html";
			officethird = "https://www.stellwick.example/how-to/generate-app-password-office365.html";              
			hotmailthird = "https://www.stellwick.example/how-to/generate-app-password-in-hotmail.html";  
			aolthird = "https://www.stellwick.example/how-to/generate-app-password-in-aol.html";  
			gmailthird = "https://www.stellwick.example/how-to/generate-app-password-in-gmail.html";  
			zohothird = "https://www.stellwick.example/how-to/generate-app-password-for-zoho-mail.html";
			yandexthird = "https://www.stellwick.example/yandex-backup/generate-app-password-in-yandex.html"; 
			icloudthird = "https://www.stellwick.example/how-to/generate-app-password-in-icloud.html";  
			
		}else if(AllData.brand.equalsIgnoreCase("DRS")) {
			enableImap         = "https://www.dunmore.example/pre-requisites-to-use-imap-backup-tool.php";
			howtoenableimap    = "https://www.dunmore.example/pre-requisites-to-use-imap-backup-tool.php";
			downloadCSV        = "https://www.dunmore.example/host-port-info.csv";
			// Replaces the updateSoftware value that setToolRelatedLinks assigned for this brand,
			// because this method runs after it.
			updateSoftware     = "https://www.dunmore.example/demo/Dunmore-Yahoo-Backup-Tool_win.exe";
			yahoobac           = "https://www.dunmore.example/how-to-generate-third-party-app-password.php";
			serverlogin	 	   = "https://www.dunmore.example/server-login";
			IMApSetting 	   = "https://www.dunmore.example/pre-requisites-to-use-imap-backup-tool.php";
			enableimapgmail    = "https://www.dunmore.example/gmail-backup-tool/turn-on-two-step-verification.php";
			allowlesssecureappgmail= "https://www.dunmore.example/gmail-backup-tool/turn-on-two-step-verification.php";
			generatethirdpartypassyahoo = "http://www.dunmore.example/yahoo-mail/how-to-turn-two-step-verification.php";
			multifatcorauthicationfor365 = "http://www.dunmore.example/office365-backup/how-to-turn-two-step-verification.php";
			turnofftwostepverificationgmail = "https://www.dunmore.example/gmail-backup-tool/turn-on-two-step-verification.php";
			createapppasswordforaol =         "http://www.dunmore.example/aol-email-backup/turn-two-step-verification-to-add-app-pwd.php";
			turnofftwostepverificationyahoo = "http://www.dunmore.example/yahoo-mail/how-to-turn-two-step-verification.php";
			createnewpasswordforhotmail = 	  "http://www.dunmore.example/hotmail-email/turn-two-step-verification-and-add-app-pwd.php"; 
			createnewpasswordfor365 =         "http://www.dunmore.example/office365-backup/how-to-turn-two-step-verification.php";
			turnofftwostepverificationZohoMail = "https://www.dunmore.example/create-app-password-for-zoho-mail.php";
			turnofftwostepverificationYandexMail = "https://yandex.com/support/passport/authorization/app-passwords.html";
			thirdparty         = "https://www.dunmore.example/pre-requisites-to-use-imap-backup-tool.php";
			godaddy_backup     = "https://www.dunmore.example/godaddy-email-backup.php";
			hotmail_backuptool = "https://www.dunmore.example/hotmail-email-extractor.php";
			howtologinInAzure  = "https://www.dunmore.example/how-to/create-azure-active-directory-and-enable-api-permission/";
			scipprevious       = ""+"https://www.dunmore.example/guide/skip-previously-migrated.php";
			imapalternate	   = "https://www.dunmore.example/yahoo-third-party-alternative.php";
			imapsett           = "https://www.dunmore.example/how-to-generate-third-party-app-password.php";
			downloadCSV        = "https://www.brightfold.example/host-port-information.csv";
			thirdpartyicloud   = "https://www.dunmore.example/how-to-create-icloud-app-password.php";
			loginDetailsURL    = "https://www.brightfold.example/how-to-login-g-suite-account.html";
			yahooConfig		   = "https://www.brightfold.example/yahoo-backup/alternative-yahoo-third-party.html";
			//Third Screen Link
			yahootwostep = "https://www.dunmore.example/yahoo-mail/how-to-turn-two-step-verification.php";
			clientidandSecret = "https://www.dunmorelabs.example/generate-google-client-id-and-client-secret.php";

			// Copies yahootwostep, which is assigned just above. Moving this line before that
			// assignment would copy null instead.
			yahoothird 	= yahootwostep;
			officethird = "https://www.dunmore.example/office365-backup/how-to-turn-two-step-verification.php";                   
			hotmailthird = "https://www.dunmore.example/hotmail-email/turn-two-step-verification-and-add-app-pwd.php";  
			aolthird = "https://www.dunmore.example/aol-email-backup/turn-two-step-verification-to-add-app-pwd.php";      
			gmailthird = "https://www.dunmore.example/gmail-backup-tool/turn-on-two-step-verification.php";  
			zohothird = "https://www.dunmore.example/create-app-password-for-zoho-mail.php";
			yandexthird = "https://www.dunmore.example/how-to-enable-yandex-app-password.php"; 
			icloudthird = "https://www.dunmore.example/how-to-create-icloud-app-password.php";  
			
		}else if(AllData.brand.equalsIgnoreCase("Cigati")) {
			howtoenableimap = "https://www.corvane.example/imap-mail-backup/imap-setting/";
			downloadCSV =  "https://www.corvane.example/imap-mail-backup/host-port-info.csv";
			enableImap = "https://www.corvane.example/imap-mail-backup/imap-setting/";
			serverlogin = "https://www.corvane.example/server-login/";
			IMApSetting = "https://www.corvane.example/webmail-backup-wizard/webmail-setting/";
			thirdpartyicloud = "https://www.corvane.example/icloud-backup/generate-app-password.html";
			enableimapgmail = "https://www.corvane.example/gmail-backup-tool/enable-imap-in-gmail.html";
			allowlesssecureappgmail = "https://www.corvane.example/gmail-backup-tool/turn-on-two-step-verification-gmail.html";
			generatethirdpartypassyahoo = "https://www.corvane.example/yahoo-email-backup-tool/generate-app-password-for-yahoo.html";
			multifatcorauthicationfor365 = "https://www.corvane.example/office-365-backup-and-restore/disable-two-step-verification-office-365.html";
			turnofftwostepverificationgmail= "https://www.corvane.example/gmail-backup-tool/turn-on-two-step-verification-gmail.html";
			createapppasswordforaol = "https://www.corvane.example/backup-aol-email/create-app-password-for-aol.html";
			turnofftwostepverificationyahoo = "https://www.corvane.example/yahoo-email-backup-tool/generate-app-password-for-yahoo.htmls";
			createnewpasswordforhotmail =  "https://www.corvane.example/hotmail-backup-software/two-step-verification-in-hotmail.html"; 
			createnewpasswordfor365 =  "https://www.corvane.example/office-365-backup-and-restore/create-app-passwrod-for-office-365.html"; 
			turnofftwostepverificationZohoMail= "www.corvane.example/zoho-backup-tool/create-app-password-for-zoho-mail.html"; 
			turnofftwostepverificationYandexMail= "https://yandex.com/support/passport/authorization/app-passwords.html"; 
			imapalternate	   = "https://www.corvane.example/yahoo-email-backup-tool/generate-app-password-for-yahoo.html";
			godaddy_backup = "https://www.corvane.example/godaddy-email-backup/";
			office365 = "https://www.corvane.example/office-365-backup-and-restore/";
			gsuite = "https://www.corvane.example/g-suite-backup/";
			hotmail_backuptool = "https://www.corvane.example/hotmail-backup-software/";
			thirdparty   = "https://www.corvane.example/settings/";
			howtologinInAzure = "https://www.corvane.example/onedrive-migration-tool/create-an-azure-active-directory-and-enable-api-permissions.html";
			scipprevious = "https://www.corvane.example/webmail-backup-wizard/skip-previously-migrated.pdf";
			downloadCSV        = "https://www.brightfold.example/host-port-information.csv";
			imapsett = "https://www.corvane.example/yahoo-email-backup-tool/generate-app-password-for-yahoo.html";
			yahoobac = "https://www.corvane.example/yahoo-email-backup-tool/generate-app-password-for-yahoo.html";
			officeimpersinate = "https://www.brightfold.example/office365-backup/";
			clientidandSecret = "https://www.corvane.example/generate-google-client-id-and-client-secret.html";
			loginDetailsURL    = "https://www.brightfold.example/how-to-login-g-suite-account.html";
			yahootwostep = "https://www.corvane.example/yahoo-email-backup-tool/generate-app-password-for-yahoo.htmls";
			yahoothird 	= "https://www.corvane.example/yahoo-email-backup-tool/generate-app-password-for-yahoo.htmls";
			officethird = "https://www.corvane.example/office-365-backup-and-restore/disable-two-step-verification-office-365.html"; 
			hotmailthird = "https://www.corvane.example/hotmail-backup-software/two-step-verification-in-hotmail.html";  
			aolthird = "https://www.corvane.example/backup-aol-email/create-app-password-for-aol.html";  
			gmailthird = "https://www.corvane.example/gmail-backup-tool/turn-on-two-step-verification-gmail.html";  
			zohothird = "www.corvane.example/zoho-backup-tool/create-app-password-for-zoho-mail.html";  
			yandexthird = "https://www.corvane.example/yandex-mail-backup/create-app-password-for-yandex-mail.html"; 
			yahooConfig = "https://www.corvane.example/yahoo-email-backup-tool/generate-app-password-for-yahoo.htmls";
			icloudthird = "https://www.corvane.example/icloud-backup/generate-app-password.html";
			icloudmultiple = "https://www.corvane.example/icloud-backup/";
		}else if(AllData.brand.equalsIgnoreCase("MacSonik")) {
			serverlogin	 	   = "https://www.maplewick.example/server-login-guides/";
			enableimapgmail    = "https://www.maplewick.example/gmail/enable-imap-gmail/";
			thirdpartyicloud   = "https://www.maplewick.example/icloud-mail-backup/generate-icloud-app-password.html";
			allowlesssecureappgmail = "https://www.maplewick.example/gmail/turn-on-two-step-verification-and-create-app-password-gmail/";
			generatethirdpartypassyahoo = "https://www.maplewick.example/yahoo/turn-on-two-step-verification-and-create-app-password-yahoo/";
			multifatcorauthicationfor365 = "https://www.maplewick.example/office-365/create-app-pwd-and-disable-multi-factor-authentication-office-365/\t\t\t\t\t\t\t\t\t\t";
			turnofftwostepverificationgmail = "https://www.maplewick.example/gmail/turn-on-two-step-verification-and-create-app-password-gmail/";
			createapppasswordforaol = "https://www.maplewick.example/aol/add-two-step-verification-and-create-aap-pwd-for-aol/";
			turnofftwostepverificationyahoo = "https://www.maplewick.example/yahoo/turn-on-two-step-verification-and-create-app-password-yahoo/";
			createnewpasswordforhotmail = 	   "https://www.maplewick.example/hotmail/create-app-password-hotmail/";  
			createnewpasswordfor365       = "https://www.maplewick.example/office-365/create-app-pwd-and-disable-multi-factor-authentication-office-365/\t\t\t\t\t\t\t\t\t\t";
			turnofftwostepverificationZohoMail = "https://www.maplewick.example/zoho/create-app-password-for-zoho-mail";
			turnofftwostepverificationYandexMail = "https://yandex.com/support/passport/authorization/app-passwords.html";
			downloadCSV        = "https://www.brightfold.example/host-port-information.csv";
			ppssttcnvtr		   = "https://www.maplewick.example/pst/converter/";
			edbreccoverylink   = "";
			mailMigration   = "https://www.maplewick.example/email-migration/";
			pstreccoverylink   = "https://www.maplewick.example/pst/converter/";
			nsftopstflink  = "";
			ostreccoverylink   = "https://www.maplewick.example/ost-pst-converter/";
			howtoenableimap    = "https://www.maplewick.example/imap-email-backup/imap-setting-guide.php";
			scipprevious       = ""+"https://www.maplewick.example/guide/skip-previously-migrated.php";
			howtologinInAzure  = "https://www.maplewick.example/how-to/";
			imapalternate	   = "https://www.maplewick.example/yahoo/alternative-yahoo-third-party.php";
			yahoobac           = "https://www.maplewick.example/yahoo/turn-on-two-step-verification-and-create-app-password-yahoo/";
			officeimpersinate = "https://www.maplewick.example/office365-email-backup/";
			icloudmultiple = "https://www.maplewick.example/icloud-mail-backup/";
			Authentication_Permission_Guide ="https://www.maplewick.example/guide/permission-for-modern-authentication.php";
			clientidandSecret = "https://www.maplewick.example/generate-google-client-id-and-client-secret.php";
			loginDetailsURL = "https://www.maplewick.example/gmail/turn-on-two-step-verification-and-create-app-password-gmail/";
			//Third Screen Link
			yahootwostep = "https://www.maplewick.example/yahoo/turn-on-two-step-verification-and-create-app-password-yahoo/";
			yahoothird 	= "https://www.maplewick.example/yahoo/turn-on-two-step-verification-and-create-app-password-yahoo/";
			officethird = "https://www.maplewick.example/office-365/create-app-pwd-and-disable-multi-factor-authentication-office-365/";                   
			hotmailthird = "https://www.maplewick.example/hotmail/create-app-password-hotmail/";   
			aolthird = "https://www.maplewick.example/aol/add-two-step-verification-and-create-aap-pwd-for-aol/";           
			gmailthird = "https://www.maplewick.example/gmail/turn-on-two-step-verification-and-create-app-password-gmail/";  
			zohothird = "https://www.maplewick.example/zoho/create-app-password-for-zoho-mail";
			yandexthird = "https://www.maplewick.example/yandex-backup/how-to-generate-yandex-app-password.php"; 
			yahooConfig = "https://www.maplewick.example/yahoo/turn-on-two-step-verification-and-create-app-password-yahoo/";
			icloudthird = "https://www.maplewick.example/icloud-mail-backup/generate-icloud-app-password.html";  
		}else if(AllData.brand.equalsIgnoreCase("CloudXena")) {
			imapalternate	   = "";
			gsuite	  	  = "https://www.quillon.example/help/login-g-suite-account.html";  				
			howtoenableimap	  = "https://www.quillon.example/help/mail-server-imap-settings.html";  
			office	  = "";  
			ppssttcnvtr		   = "";
			scipprevious       = ""+"https://www.quillon.example/help/skip-previously-migrated.pdf";   
			howtologinInAzure  = "https://www.quillon.example/help/create-azure-active-dir-app-and-enable-api.html";        
			godaddy_backup     = "";             
			downloadCSV        = "https://www.quillon.example/help/host-port-information.csv";
			enableImap = "https://www.quillon.example/help/imap-guides.html";
			serverlogin	 	   = "https://www.quillon.example/help/server-login.html";
			enableimapgmail    = "";
			allowlesssecureappgmail = "";
			generatethirdpartypassyahoo = "";
			multifatcorauthicationfor365 = "https://www.quillon.example/help/enable-or-disable-multi-factor-authentication-in-office-365.html";
			turnofftwostepverificationgmail = "";
			createapppasswordforaol =        "";
			turnofftwostepverificationyahoo ="";
			createnewpasswordforhotmail = 	 "";  
			createnewpasswordfor365  =       "";
			turnofftwostepverificationZohoMail ="";
			turnofftwostepverificationYandexMail ="";
			thirdpartyicloud ="";
			officeimpersinate = "";
			icloudmultiple = "";
			
			loginDetailsURL = "";
			clientidandSecret = "https://www.quillon.example/help/generate-google-client-id-secret.html";
			yahootwostep = "https://www.quillon.example/help/yahoo-third-party-app-password.html";
			//Third Screen Link
			officethird = "https://www.quillon.example/help/office-365-third-party-app-password.html";                   
			hotmailthird = "https://www.quillon.example/help/hotmail-third-party-app-password.html";  
			aolthird = "https://www.quillon.example/help/aol-third-party-app-password.html";  
			gmailthird = "https://www.quillon.example/help/gmail-third-party-app-password.html";  
			zohothird = "https://www.quillon.example/help/zoho-third-party-app-password.html";
			yandexthird = "https://www.quillon.example/help/yandex-third-party-app-password.html"; 
			icloudthird = "https://www.quillon.example/help/icloud-third-party-app-password.html"; 
		}
	}
}
