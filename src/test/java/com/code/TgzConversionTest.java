package com.code;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarFile;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.toedter.calendar.JDateChooser;

class TgzConversionTest {
	@TempDir
	static Path dir;
	static String tgz;
	static int run;

	@BeforeAll
	static void archive() throws Exception {
		tgz = dir.resolve("mail.tgz").toString();
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(
				new GzipCompressorOutputStream(Files.newOutputStream(Path.of(tgz))))) {
			put(out, "Inbox/1.eml", mail("Budget", "15 Jan 2023", false));
			put(out, "Inbox/2.eml", mail("Plan", "15 Jun 2023", true));
			put(out, "Inbox/3.eml", mail("Plan", "15 Jun 2023", true));
			put(out, "Sent/4.eml", mail("Reply", "15 Dec 2023", false));
			for (int i = 0; i < SoftwareInfo.demo_count + 1; i++)
				put(out, "Bulk/" + i + ".eml", mail("Note " + i, "1 Mar 2023", false));
		}
	}

	static String mail(String subject, String date, boolean attachment) {
		String head = "From: ann@example.com\r\nTo: bob@example.com\r\nSubject: " + subject + "\r\nDate: " + date
				+ " 10:00:00 +0000\r\nMIME-Version: 1.0\r\n";
		if (!attachment)
			return head + "Content-Type: text/plain\r\n\r\nAbout " + subject + "\r\n";
		return head + "Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nAbout "
				+ subject + "\r\n--b\r\nContent-Type: text/plain; name=notes.txt\r\n"
				+ "Content-Disposition: attachment; filename=notes.txt\r\n\r\nnotes\r\n--b--\r\n";
	}

	static void put(TarArchiveOutputStream out, String name, String text) throws Exception {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		TarArchiveEntry entry = new TarArchiveEntry(name);
		entry.setSize(data.length);
		out.putArchiveEntry(entry);
		out.write(data);
		out.closeArchiveEntry();
	}

	/** Converts the folders as MainApp's Convert does; returns the archive's output folder. */
	static Path convert(String type, String from, boolean duplicates, String... folders) throws Exception {
		HashMap<String, String> map = new HashMap<>();
		for (String folder : folders)
			map.put("Zimbra/" + tgz + "/" + folder, tgz);
		// the frame itself can't be made headless: only the fields the converters read
		MainApp app = (MainApp) sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(MainApp.class, Object.class.getDeclaredConstructor()).newInstance();
		app.splitpstCheckBox = new JCheckBox();
		JDateChooser start = new JDateChooser(), end = new JDateChooser();
		if (from != null) {
			start.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(from));
			end.setDate(new SimpleDateFormat("yyyy-MM-dd").parse("2023-12-31"));
		}
		String dest = dir.resolve("out" + ++run).toString();
		Logger logger = Logger.getLogger("test");
		try {
			if (type.equals("PST"))
				new PST_Convertions().convertInPst(map, type, from != null, duplicates, true, dest, "x", start, end,
						new JLabel(), new JLabel(), new JLabel(), app, 1L << 30, logger, new JCheckBox());
			else
				new FileFormat().convertFiles(map, type, from != null, duplicates, true, dest, "x", start, end,
						new JLabel(), new JLabel(), new JLabel(), app, logger, new JCheckBox());
		} catch (HeadlessException closingMessage) {
			// "Conversion Process has been Done." comes after the files are written
		}
		return Path.of(dest, "x", "mail.tgz");
	}

	static List<String> files(Path folder) throws Exception {
		try (Stream<Path> list = Files.list(folder)) {
			return list.map(p -> p.getFileName().toString()).sorted().toList();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "EML", "MSG", "HTML", "RTF", "PDF" })
	void eachMessageBecomesAFile(String type) throws Exception {
		String ext = "." + type.toLowerCase();
		assertEquals(List.of("Budget" + ext, "Plan(1)" + ext, "Plan" + ext), files(convert(type, null, false, "Inbox").resolve("Inbox")));
	}

	@Test
	void mboxAndCsvHoldTheFolder() throws Exception {
		String mbox = Files.readString(convert("MBOX", null, false, "Inbox").resolve("Inbox/Inbox.mbx"));
		assertEquals(3, mbox.split("\nFrom ", -1).length);
		List<CSVRecord> csv = CSVFormat.DEFAULT
				.parse(Files.newBufferedReader(convert("CSV", null, false, "Inbox", "Sent").resolve("Sent/Sent.csv")))
				.getRecords();
		assertEquals(2, csv.size());
		assertEquals(List.of("Reply", "bob@example.com, "), List.of(csv.get(1).get(1), csv.get(1).get(4)));
	}

	@Test
	void pstMirrorsTheFolders() throws Exception {
		Path pst = convert("PST", null, false, "Inbox", "Sent").getParent().resolve("mail.pst");
		try (TarFile tar = new TarFile(new File(pst.toString()))) {
			List<String> names = tar.getEntries().stream().map(TarArchiveEntry::getName).filter(n -> n.endsWith(".eml")).sorted().toList();
			assertEquals(List.of("Inbox/1.eml", "Inbox/2.eml", "Inbox/3.eml", "Sent/1.eml"), names);
		}
	}

	@Test
	void dateFilterKeepsTheRange() throws Exception {
		Path out = convert("EML", "2023-06-01", false, "Inbox", "Sent");
		assertEquals(List.of("Plan(1).eml", "Plan.eml"), files(out.resolve("Inbox")));
		assertEquals(List.of("Reply.eml"), files(out.resolve("Sent")));
	}

	@Test
	void duplicatesAreSkipped() throws Exception {
		assertEquals(List.of("Budget.eml", "Plan.eml"), files(convert("EML", null, true, "Inbox").resolve("Inbox")));
		Path pst = convert("PST", null, true, "Inbox").getParent().resolve("mail.pst");
		try (TarFile tar = new TarFile(new File(pst.toString()))) {
			assertEquals(2, tar.getEntries().stream().filter(e -> e.getName().endsWith(".eml")).count());
		}
	}

	@Test
	void demoCapStopsEachFolder() throws Exception {
		assertEquals(SoftwareInfo.demo_count, files(convert("EML", null, false, "Bulk").resolve("Bulk")).size());
	}
}
