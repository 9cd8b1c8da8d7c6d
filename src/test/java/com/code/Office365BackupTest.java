package com.code;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.email.MailMessage;
import com.aspose.email.MapiMessage;
import com.aspose.email.PersonalStorage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import microsoft.exchange.webservices.data.core.ExchangeService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.office365.Office365StandIn;

/** The 006 jobs through the Office 365 stand-in: token refresh, CSV sheets per folder, duplicates, licence period. */
class Office365BackupTest {
	@TempDir
	static Path home;
	static HttpServer server;
	static File mailbox;
	static String oldHome;

	@BeforeAll
	static void start() throws Exception {
		mailbox = home.resolve("jdoe@contoso.example").toFile();
		write("Inbox/m1.properties", "ItemClass=IPM.Note\nSubject=Report\nBody=See attached\nFrom=ann@contoso.example\nSender=ann@contoso.example\n"
				+ "ToRecipients=jdoe@contoso.example\nDateTimeReceived=2024-05-02T08:30:00Z\n");
		write("Inbox/m1.files/report.txt", "42");
		write("Inbox/m2.properties", "ItemClass=IPM.Note\nSubject=Report\nBody=See attached\nFrom=ann@contoso.example\nSender=ann@contoso.example\n"
				+ "ToRecipients=jdoe@contoso.example\nDateTimeReceived=2024-05-02T09:00:00Z\n");
		for (String draft : new String[] { "n1", "n2" })
			write("Inbox/" + draft + ".properties", "ItemClass=IPM.Note\nSubject=Lunch\nBody=Noon\n"
					+ "ToRecipients=jdoe@contoso.example\nDateTimeReceived=2024-05-03T08:00:00Z\n");
		write("Calendar/folder.properties", "FolderClass=IPF.Appointment\n");
		write("Calendar/a.properties", "ItemClass=IPM.Appointment\nSubject=Planning\nStart=2024-05-06T09:00:00Z\n"
				+ "End=2024-05-06T10:00:00Z\nLocation=Room 4\n");
		write("Tasks/folder.properties", "FolderClass=IPF.Task\n");
		write("Tasks/t.properties", "ItemClass=IPM.Task\nSubject=Send invoice\nDueDate=2024-05-10T00:00:00Z\n");
		write("Contacts/folder.properties", "FolderClass=IPF.Contact\n");
		write("Contacts/c.properties", "ItemClass=IPM.Contact\nDisplayName=Ann Lee\nGivenName=Ann\nSurname=Lee\n"
				+ "CompanyName=Contoso\nEmailAddresses.EmailAddress1=ann@contoso.example\n");
		server = Office365StandIn.start(mailbox, 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("office365.token.url", base + "/common/oauth2/v2.0/token");
		System.setProperty("office365.ews.url", base + "/EWS/Exchange.asmx");
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterAll
	static void stop() {
		server.stop(0);
		System.setProperty("user.home", oldHome);
	}

	static void write(String name, String text) throws Exception {
		Path p = mailbox.toPath().resolve(name);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
	}

	static String token() throws Exception {
		File input = new File(Main_Frame.appFolder(), "Tenate_To_Tenate_Office365/input.json");
		input.getParentFile().mkdirs();
		Files.writeString(input.toPath(), "{\"refresh_token\":\"r1\"}");
		return refresh_Token.refreshinput();
	}

	@Test
	void refreshGrantsTokenAndRewritesInput() throws Exception {
		String token = token();
		assertEquals("jdoe@contoso.example", refresh_Token.userName(token));
		String saved = Files.readString(new File(Main_Frame.appFolder(), "Tenate_To_Tenate_Office365/input.json").toPath());
		assertTrue(saved.contains(token) && saved.contains("expires_on") && !saved.contains("\"r1\""), saved);
	}

	@Test
	void csvSheetPerFolderSkipsDuplicateMail() throws Exception {
		ExchangeService service = Main_Frame.connect(token());
		CustomTreeNode root = new CustomTreeNode("Folders");
		Main_Frame.listOfficeFolders(service, root);
		assertEquals(4, root.getChildCount());
		File out = home.resolve("out").toFile();
		Main_Frame.chckbxRemoveDuplicacy.setSelected(true);
		try {
			for (int i = 0; i < root.getChildCount(); i++)
				Main_Frame.exportFolder(service, (CustomTreeNode) root.getChildAt(i), out);
		} finally {
			Main_Frame.chckbxRemoveDuplicacy.setSelected(false);
		}
		List<String> inbox = Files.readAllLines(out.toPath().resolve("Inbox/Inbox.csv"));
		assertEquals(4, inbox.size(), "header, one mail, the duplicate skipped, and both drafts without a sender: " + inbox);
		assertTrue(inbox.get(0).startsWith("Date,Subject,Body,From,To"));
		assertTrue(inbox.get(1).contains("Report,See attached,ann@contoso.example,\"jdoe@contoso.example \""), inbox.get(1));
		assertEquals("42", Files.readString(out.toPath().resolve("Inbox/Attachment/Report/report.txt")));
		List<String> calendar = Files.readAllLines(out.toPath().resolve("Calendar/Calendar.csv"));
		assertTrue(calendar.get(0).startsWith("Subject,Start Time,End Time") && calendar.get(1).startsWith("Planning,"));
		assertTrue(calendar.get(1).contains("Room 4"), calendar.get(1));
		List<String> tasks = Files.readAllLines(out.toPath().resolve("Tasks/Tasks.csv"));
		assertTrue(tasks.get(1).startsWith("Send invoice,"), tasks.toString());
		List<String> contacts = Files.readAllLines(out.toPath().resolve("Contacts/Contacts.csv"));
		assertTrue(contacts.get(0).endsWith("First-Name,Last-Name,Notes(Body)"));
		assertTrue(contacts.get(1).startsWith("Ann Lee,") && contacts.get(1).contains(",Ann,Lee,"), contacts.get(1));
		assertTrue(contacts.get(1).contains("Contoso") && contacts.get(1).contains("ann@contoso.example"));
	}

	@Test
	void pstDuplicateMailDetected() throws Exception {
		String path = home.resolve("backup.pst").toString();
		PersonalStorage store = PersonalStorage.create(path, 0);
		Path eml = home.resolve("m.eml");
		Files.writeString(eml, "From: ann@contoso.example\r\nTo: jdoe@contoso.example\r\nSubject: Report\r\n\r\nSee attached\r\n");
		MailMessage mail = MailMessage.load(eml.toString());
		store.getRootFolder().addSubFolder("Inbox", "IPF.Note").addMessage(MapiMessage.fromMailMessage(mail));
		store.getRootFolder().getSubFolder("Inbox").addMessage(MapiMessage.fromMailMessage(mail));
		store.getRootFolder().addSubFolder("Sent", "IPF.Note");
		store.dispose();

		PersonalStorage pst = PersonalStorage.fromFile(path, false);
		assertEquals(List.of("Inbox", "Sent"), pst.getRootFolder().getSubFolders().stream().map(f -> f.getDisplayName()).toList());
		CustomTreeNode inbox = new CustomTreeNode("Inbox");
		inbox.folderInfo = pst.getRootFolder().getSubFolder("Inbox");
		Main_Frame.comboBox_FiletypeChooser.setSelectedItem("PST");
		Main_Frame.chckbxRemoveDuplicacy.setSelected(true);
		try {
			assertTrue(Main_Frame.scanPstFolder(pst, inbox).startsWith("2 items, 1 duplicates"));
			Main_Frame.duplicateMail.clear();
			Main_Frame.chckbxRemoveDuplicacy.setSelected(false);
			assertTrue(Main_Frame.scanPstFolder(pst, inbox).startsWith("2 items, 0 duplicates"));
		} finally {
			Main_Frame.comboBox_FiletypeChooser.setSelectedItem("Office 365");
			Main_Frame.chckbxRemoveDuplicacy.setSelected(false);
		}
	}

	@Test
	void licencePeriodRunsOutAfterTenDays() throws Exception {
		LicenseRestriction.databaseFile("order-1", "key-1", 1);
		File db = new File(Main_Frame.appFolder(), "Demo.db");
		assertFalse(LicenseRestriction.activationRestriction(false, db), "day 0 of the period");
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + db);
				java.sql.PreparedStatement st = c.prepareStatement("UPDATE activateTime SET activateDate = ?")) {
			st.setString(1, String.valueOf(System.currentTimeMillis() - 12 * 86_400_000L));
			st.executeUpdate();
		}
		// the expiry message needs a screen: headless, reaching it throws
		assertThrows(java.awt.HeadlessException.class, () -> LicenseRestriction.activationRestriction(false, db));
	}
}
