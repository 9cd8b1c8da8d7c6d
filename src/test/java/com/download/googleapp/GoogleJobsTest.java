package com.download.googleapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.LoginGsuiteUserTable;

import com.ixdavik.EmailClient;
import com.main.MainFrame;
import com.main.StandInFixture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Google jobs through the project's classes against the stand-in (demo on). */
class GoogleJobsTest {

	static final String ANN = "ann@corp.example";
	static final Path DATA = StandInFixture.DATA;

	@TempDir
	Path out;

	@BeforeAll
	static void domain() throws Exception {
		StandInFixture.put("drive/" + ANN + "/Projects/notes.txt", "project notes");
		StandInFixture.put("drive/" + ANN + "/Plan.gdoc.docx", "docx bytes of Plan");
		StandInFixture.put("drive/" + ANN + "/Budget.gsheet.xlsx", "xlsx bytes of Budget");
		StandInFixture.put("drive/" + ANN + "/Survey.gform.json", "{\"formId\":\"f1\",\"info\":{\"title\":\"Team survey\","
				+ "\"documentTitle\":\"Survey\"},\"items\":[{\"title\":\"Favourite lunch?\",\"questionItem\":{\"question\":{\"textQuestion\":{}}}}]}");
		StandInFixture.put("shareddrives/" + ANN + "/Team/readme.txt", "team readme");
		StandInFixture.put("keep/" + ANN + "/n1.json", "{\"title\":\"Groceries\",\"body\":{\"text\":{\"text\":\"milk and bread\"}}}");
		StandInFixture.put("keep/" + ANN + "/n2.json", "{\"title\":\"Holiday\",\"body\":{\"text\":{\"text\":\"beach photo\"}},"
				+ "\"attachments\":[{\"name\":\"notes/n2/attachments/a1\",\"mimeType\":[\"image/png\"]}]}");
		Files.createDirectories(DATA.resolve("keep/" + ANN + "/n2"));
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", DATA.resolve("keep/" + ANN + "/n2/a1").toFile());
	}

	@BeforeEach
	void progressRow() {
		MainFrame.stop = false;
		MainFrame.demo = true;
		MainFrame.modelDownloading.setRowCount(0);
		MainFrame.modelDownloading.addRow(new Object[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		MainFrame.rownCount = 0;
		for (JCheckBox service : List.of(MainFrame.chckbx_Drive, MainFrame.chckbx_Docs, MainFrame.chckbx_Sheets,
				MainFrame.chckbx_GoogleForms, MainFrame.chckbx_GoogleKeep)) {
			service.setSelected(false);
		}
	}

	/** MainFrame's Start for the source users (on a frame without its window: the tests run headless). */
	static void start(String dest, String destUser, String... users) throws Exception {
		for (String[] f : new String[][] { { "serviceAccountId", "sa" }, { "keyPath", StandInFixture.KEY }, { "destinationPath", dest } }) {
			Field field = MainFrame.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			((JTextField) field.get(null)).setText(f[1]);
		}
		pick(MainFrame.table_UserDetails, users);
		pick(LoginGsuiteUserTable.table_UserDetailsOutput, destUser);
		MainFrame.fileFormatSelectedAsDestination = destUser == null;
		MainFrame.emailClient.setSelectedItem(EmailClient.G_Suite.getValue());
		Method startJobs = MainFrame.class.getDeclaredMethod("startJobs");
		startJobs.setAccessible(true);
		startJobs.invoke(sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(MainFrame.class, Object.class.getDeclaredConstructor()).newInstance());
		pick(MainFrame.table_UserDetails);
		pick(LoginGsuiteUserTable.table_UserDetailsOutput);
	}

	static void pick(JTable users, String... picked) {
		DefaultTableModel model = (DefaultTableModel) users.getModel();
		model.setRowCount(0);
		for (String user : picked) {
			if (user != null) {
				model.addRow(new Object[] { model.getRowCount() + 1, user, user, true });
			}
		}
	}

	@Test
	void driveToDriveCopiesSharedDrivesAndMyDriveToADestinationWithAP12Key() throws Exception {
		Path p12 = out.resolve("dest.p12");
		new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "RSA",
				"-alias", "privatekey", "-dname", "CN=sa", "-storetype", "PKCS12", "-keystore", p12.toString(),
				"-storepass", "notasecret").inheritIO().start().waitFor();
		DriveToDriveBackup drive = new DriveToDriveBackup();
		drive.googleCredentials("sa", ANN, StandInFixture.KEY);
		LoginGsuiteUserTable.loginWithP12 = true;
		try {
			drive.googleCredentialsOut("sa", "bob@corp.example", p12.toString());
		} finally {
			LoginGsuiteUserTable.loginWithP12 = false;
		}
		Path bob = DATA.resolve("drive/bob@corp.example");
		assertEquals("project notes", Files.readString(bob.resolve("Projects/notes.txt")));
		assertEquals("docx bytes of Plan", Files.readString(bob.resolve("Plan")));
		assertEquals("team readme", Files.readString(DATA.resolve("shareddrives/bob@corp.example/Team/readme.txt")));
	}

	@Test
	void demoCapsTheCopyAndSkipPreviouslyResumesAfterTheLastCopiedFile() throws Exception {
		for (int i = 0; i < 20; i++) {
			StandInFixture.put("drive/many@corp.example/file" + (100 + i) + ".txt", "x");
		}
		DriveToDriveBackup drive = new DriveToDriveBackup();
		drive.googleCredentials("sa", "many@corp.example", StandInFixture.KEY);
		drive.googleCredentialsOut("sa", "copy1@corp.example", StandInFixture.KEY);
		assertEquals(14, names("copy1@corp.example").size());
		MainFrame.chckbxSkipMigratePreviously.setSelected(true);
		drive.googleCredentialsOut("sa", "copy2@corp.example", StandInFixture.KEY);
		MainFrame.chckbxSkipMigratePreviously.setSelected(false);
		assertEquals(List.of("file113.txt", "file114.txt", "file115.txt", "file116.txt", "file117.txt", "file118.txt",
				"file119.txt"), names("copy2@corp.example"));
	}

	static List<String> names(String user) throws Exception {
		try (var files = Files.list(DATA.resolve("drive").resolve(user))) {
			return files.map(f -> f.getFileName().toString()).sorted().toList();
		}
	}

	@Test
	void docsAndSheetsDownloadAsOfficeFiles() throws Exception {
		MainFrame.chckbx_Docs.setSelected(true);
		MainFrame.chckbx_Sheets.setSelected(true);
		new GoogleServices(out.toString()).startDownload(com.ixdavik.GoogleServices.Docs.name(), "sa", ANN, StandInFixture.KEY);
		new GoogleServices(out.toString()).startDownload(com.ixdavik.GoogleServices.Sheets.name(), "sa", ANN, StandInFixture.KEY);
		assertEquals("docx bytes of Plan", Files.readString(out.resolve("Plan.docx")));
		assertEquals("xlsx bytes of Budget", Files.readString(out.resolve("Budget.xlsx")));
		assertEquals(2, MainFrame.modelDownloading.getValueAt(0, 8));
	}

	@Test
	void secondStartOfTheDocsJobSavesTheFilesAgain() throws Exception {
		for (int i = 0; i < 16; i++) {
			StandInFixture.put("drive/docs@corp.example/Doc" + (10 + i) + ".gdoc.docx", "docx " + i);
		}
		MainFrame.chckbx_Docs.setSelected(true);
		MainFrame.chckbx_Drive.setSelected(true); // Drive goes only to a G Suite account: saving to files says so
		start(out.resolve("docs").toString(), null, "docs@corp.example");
		start(out.resolve("docs").toString(), null, "docs@corp.example");
		assertEquals(15, MainFrame.modelDownloading.getValueAt(0, 8));
		assertEquals("Drive is copied only to a G Suite account in this version.", MainFrame.lblNewLabel_8.getText());
	}

	@Test
	void formsAloneBecomePdfsWithTheirText() throws Exception {
		MainFrame.chckbx_GoogleForms.setSelected(true);
		start(out.toString(), null, ANN);
		String text = pdfText(out.resolve(ANN).resolve("Survey.pdf"));
		assertTrue(text.contains("Team survey") && text.contains("Favourite lunch?"), text);
		assertEquals(1, MainFrame.modelDownloading.getValueAt(0, 11));
	}

	@Test
	void aFormThatCannotBeSavedIsNotCounted() throws Exception {
		MainFrame.chckbx_GoogleForms.setSelected(true);
		// The destination is a file, so no folder and no PDF can be made under it.
		start(Files.writeString(out.resolve("blocked"), "").toString(), null, ANN);
		assertEquals(0, MainFrame.modelDownloading.getValueAt(0, 11));
	}

	@Test
	void keepNotesBecomePdfs() throws Exception {
		new GoogleKeep(out.toString()).googleCredentials("sa", ANN, StandInFixture.KEY);
		assertTrue(pdfText(out.resolve("Groceries.pdf")).contains("milk and bread"));
		assertTrue(pdfText(out.resolve("Holiday.pdf")).contains("beach photo"));
		assertEquals(2, MainFrame.modelDownloading.getValueAt(0, 10));
	}

	/** Start with fewer destination users than source users copies nothing; one each copies every note. */
	@Test
	void keepToKeepCreatesEveryNoteInTheDestinationAccount() throws Exception {
		MainFrame.chckbx_GoogleKeep.setSelected(true);
		start(out.toString(), "kim@corp.example", ANN, "bob@corp.example");
		assertEquals(0, MainFrame.modelDownloading.getValueAt(0, 1));
		assertFalse(Files.exists(DATA.resolve("keep/kim@corp.example")));
		KeepToKeep keep = new KeepToKeep();
		keep.googleCredentials("sa", ANN, StandInFixture.KEY);
		keep.googleCredentialsOut("sa", "kim@corp.example", StandInFixture.KEY);
		assertEquals(2, MainFrame.modelDownloading.getValueAt(0, 10));
		String notes = "";
		try (var files = Files.list(DATA.resolve("keep/kim@corp.example"))) {
			for (Path f : files.sorted().toList()) {
				notes += Files.readString(f);
			}
		}
		assertTrue(notes.contains("\"Groceries\"") && notes.contains("milk and bread") && notes.contains("\"Holiday\"")
				&& notes.contains("beach photo") && notes.contains("notes/n2/attachments/a1"), notes);
		assertFalse(notes.contains("Time\":\"\""), notes); // a time the source note lacks is left out, not sent empty
		KeepToKeep none = new KeepToKeep(); // a source account without notes copies nothing and goes on
		none.googleCredentials("sa", "bob@corp.example", StandInFixture.KEY);
		none.googleCredentialsOut("sa", "kim@corp.example", StandInFixture.KEY);
	}

	static String pdfText(Path pdf) throws Exception {
		try (var doc = Loader.loadPDF(new File(pdf.toString()))) {
			return new PDFTextStripper().getText(doc);
		}
	}
}
