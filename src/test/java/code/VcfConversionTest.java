package code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import eu.essilab.lablib.checkboxtree.CheckboxTree;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import sun.reflect.ReflectionFactory;

class VcfConversionTest {
	@TempDir
	static File tmp;

	static String home = System.getProperty("user.home");

	@BeforeAll
	static void database() {
		System.setProperty("user.home", tmp.getPath()); // Backup.db goes under the temp folder
		DatabaseHelper.createTable();
	}

	@AfterAll
	static void restoreHome() {
		System.setProperty("user.home", home);
	}

	/** A VCF of n contacts with names, two phones, two emails, a home address and a photo. */
	static File vcf(String name, int n) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			s.append("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe" + i + ";John;Q;;\r\nFN:John Doe" + i
					+ "\r\nTEL;TYPE=CELL:+1 555 010" + i + "\r\nTEL;TYPE=WORK:+1 555 020" + i
					+ "\r\nEMAIL;TYPE=INTERNET,HOME:home" + i + "@example.org\r\nEMAIL;TYPE=INTERNET,WORK:work" + i
					+ "@example.org\r\nADR;TYPE=HOME:;;1 Main St;Springfield;IL;62701;USA\r\n"
					+ "PHOTO;ENCODING=b;TYPE=JPEG:AAECAw==\r\nEND:VCARD\r\n");
		}
		File f = new File(tmp, name);
		Files.writeString(f.toPath(), s);
		return f;
	}

	static List<CSVRecord> rows(File csv) throws Exception {
		try (FileReader r = new FileReader(csv)) {
			return CSVFormat.DEFAULT.parse(r).getRecords();
		}
	}

	static Stream<Arguments> layouts() {
		String[] outlook = { "First Name=John", "Last Name=Doe1", "Mobile Phone=+1 555 0101",
				"Business Phone=+1 555 0201", "E-mail Address=home1@example.org", "E-mail 2 Address=work1@example.org",
				"E-mail 2 Display Name=John Doe1 (work1@example.org)", "E-mail 3 Display Name=", "Home Street=1 Main St",
				"Home City=Springfield", "Home Country/Region=USA", "Attachments=John.jpeg" };
		return Stream.of(Arguments.of("CSV", outlook), Arguments.of("Outlook CSV", outlook),
				Arguments.of("Google CSV (Old)", new String[] { "Given Name=John", "Family Name=Doe1",
						"E-mail 1 - Value=home1@example.org", "E-mail 2 - Value=work1@example.org",
						"Phone 3 - Value=+1 555 0101", "Address 2 - Region=IL", "Address 2 - Country=USA",
						"Photo=John.jpeg" }),
				Arguments.of("Google CSV (New)", new String[] { "First Name=John", "Last Name=Doe1",
						"E-mail 2 - Value=work1@example.org", "Phone 2 - Value=+1 555 0201",
						"Address 2 - Region=IL", "Address 2 - Country=USA", "Photo=John.jpeg" }),
				Arguments.of("Yahoo CSV", new String[] { "First=John", "Last=Doe1", "Home Email=home1@example.org",
						"Work Email=work1@example.org", "Mobile=+1 555 0101", "Home Country=USA" }),
				Arguments.of("iCloud CSV", new String[] { "First Name=John", "Last Name=Doe1",
						"Work Phone=+1 555 0201", "Home Email=home1@example.org", "Home ZIP=62701",
						"Home Country=USA" }));
	}

	@ParameterizedTest
	@MethodSource("layouts")
	void convertsEachLayoutIntoItsColumns(String layout, String[] expected) throws Exception {
		Main_Frame.profilePicture = true;
		File out = new File(tmp, layout.replaceAll("\\W", ""));
		assertEquals(1, Main_Frame.convertFile(vcf(out.getName() + ".vcf", 1), layout, out, () -> false));
		List<CSVRecord> rows = rows(new File(out, out.getName() + ".csv"));
		assertEquals(2, rows.size());
		List<String> header = rows.get(0).toList();
		assertEquals(header.size(), rows.get(1).size());
		for (String e : expected) {
			String name = e.substring(0, e.indexOf('=')), value = e.substring(e.indexOf('=') + 1);
			String cell = rows.get(1).get(header.indexOf(name));
			assertTrue(value.endsWith(".jpeg") ? cell.endsWith(File.separator + value) : cell.equals(value), e + " <> " + cell);
		}
	}

	/** An Apple-style card: grouped labels (X-ABLabel), typed emails and phones, a preferred home address. */
	@Test
	void readsExportedLabelsTypesAndThePreferredAddress() throws Exception {
		VCard card = Ezvcard.parse("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\n"
				+ "item1.EMAIL;TYPE=INTERNET:kid@school.edu\r\nitem1.X-ABLabel:_$!<School>!$_\r\n"
				+ "EMAIL;TYPE=INTERNET:other@example.org\r\nEMAIL;TYPE=TLX:12345\r\n"
				+ "TEL;TYPE=HOME,VOICE:1\r\nTEL;TYPE=HOME,FAX:2\r\nTEL;TYPE=WORK,FAX:3\r\nTEL;TYPE=MAIN:4\r\n"
				+ "TEL;TYPE=PAGER:5\r\nitem2.TEL:6\r\nitem2.X-ABLabel:School\r\n"
				+ "ADR;TYPE=HOME,pref:;;1 Home St;Hometown;;;Homeland\r\nADR;TYPE=WORK:;;2 Work Ave;Worktown;;;Workland\r\n"
				+ "ADR;TYPE=POSTAL:;;Unit 4,3 Other Rd;;;;Otherland\r\nitem3.URL:https://home.example.org\r\n"
				+ "item3.X-ABLabel:_$!<HomePage>!$_\r\nitem4.URL:https://blog.example.org\r\nitem4.X-ABLabel:BLOG\r\n"
				+ "NOTE:A note\r\nitem5.X-ABRELATEDNAMES:Jim\r\nitem5.X-ABLabel:_$!<Brother>!$_\r\n"
				+ "item6.X-ABRELATEDNAMES:Ann\r\nitem6.X-ABLabel:_$!<Sister>!$_\r\nEND:VCARD\r\n").first();
		String[] preferred = { "City=Hometown", "Country/Region=Homeland" };
		Map<String, String[]> expected = Map.of("CSV", preferred, "Outlook CSV",
				new String[] { "City=Hometown", "Country/Region=Homeland", "Other Street=Unit 4 3 Other Rd" },
				"Google CSV (Old)", new String[] { "Notes=A note", "Relation 1 - Type=Brother", "Relation 1 - Value=Jim",
						"Relation 2 - Type=Sister", "Relation 2 - Value=Ann" },
				"Google CSV (New)", new String[] { "E-mail 1 - Label=School", "E-mail 2 - Label=Other",
						"E-mail 3 - Label=Telex", "E-mail 3 - Value=12345", "Phone 1 - Value=1", "Phone 7 - Value=2",
						"Phone 6 - Value=3", "Phone 4 - Label=Main", "Phone 5 - Label=Pager",
						"Website 2 - Value=https://blog.example.org" },
				"iCloud CSV", new String[] { "School Email=kid@school.edu", "Other Email=other@example.org",
						"School Phone=6" });
		Main_Frame.profilePicture = false;
		expected.forEach((layout, cells) -> {
			try {
				List<String> header = List.of(Main_Frame.header(layout));
				String[] row = Main_Frame.convertCard(layout, card, tmp.getPath(), new String[header.size()]);
				for (String e : cells) {
					assertEquals(e, e.substring(0, e.indexOf('=') + 1) + row[header.indexOf(e.substring(0, e.indexOf('=')))], layout);
				}
			} catch (java.io.IOException x) {
				throw new AssertionError(x);
			}
		});
	}

	/** A card without a given name, with two untyped e-mails, two home numbers, a preferred mobile and a custom label. */
	@Test
	void keepsEveryNameNumberAndAddressOfTheCard() throws Exception {
		VCard card = Ezvcard.parse("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;;Max;;\r\nFN:Max Doe\r\nEMAIL:a@example.org\r\n"
				+ "EMAIL:b@example.org\r\nTEL;TYPE=HOME,VOICE:1\r\nTEL;TYPE=HOME,VOICE:2\r\nTEL;TYPE=CELL,VOICE,PREF:3\r\n"
				+ "item1.TEL:4\r\nitem1.X-ABLabel:Boat\r\nEND:VCARD\r\n").first();
		String[] outlook = { "Full Name=Max Doe", "Home Phone=1", "Home Phone 2=2", "Mobile Phone=3", "Primary Phone=3" };
		Map<String, String[]> expected = Map.of("CSV", outlook, "Outlook CSV", outlook,
				"Yahoo CSV", new String[] { "Email=a@example.org\r\nb@example.org" }, "iCloud CSV", new String[] { "Other Phone=4" });
		Main_Frame.profilePicture = false;
		for (Map.Entry<String, String[]> e : expected.entrySet()) {
			List<String> header = List.of(Main_Frame.header(e.getKey()));
			String[] row = Main_Frame.convertCard(e.getKey(), card, tmp.getPath(), new String[header.size()]);
			for (String cell : e.getValue()) {
				String name = cell.substring(0, cell.indexOf('='));
				assertEquals(cell, name + "=" + row[header.indexOf(name)], e.getKey());
			}
		}
	}

	/** A 4.0 card with a photo, a gender, a messenger and both faxes, and a 2.1 card whose e-mails are typed only HOME and WORK. */
	@Test
	void keepsThePhotoFaxesAndUntypedInternetEmails() throws Exception {
		File in = new File(tmp, "people.vcf");
		Files.writeString(in.toPath(), "BEGIN:VCARD\r\nVERSION:4.0\r\nN:Doe;Max;;;\r\nFN:Max Doe\r\nGENDER:M\r\n"
				+ "PHOTO:data:image/jpeg;base64,AAECAw==\r\nitem1.TEL:1\r\nitem1.X-ABLabel:workFax\r\nitem2.TEL:2\r\n"
				+ "item2.X-ABLabel:homeFax\r\nX-SKYPE:max.skype\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann;;;\r\n"
				+ "EMAIL;HOME:ann@home.example\r\nEMAIL;WORK:ann@work.example\r\nEND:VCARD\r\n");
		Map<String, String[]> expected = Map.of("Google CSV (New)", new String[] { "Photo=Max.jpg", "Gender=Male",
				"IM 1 - Service=Skype", "IM 1 - Value=max.skype", "Phone 6 - Value=1", "Phone 7 - Label=homeFax",
				"E-mail 1 - Value=ann@home.example", "E-mail 2 - Value=ann@work.example" },
				"iCloud CSV", new String[] { "Home Email=ann@home.example", "Work Email=ann@work.example" });
		Main_Frame.profilePicture = true;
		for (Map.Entry<String, String[]> e : expected.entrySet()) {
			File out = new File(tmp, "people" + e.getKey().replaceAll("\\W", ""));
			assertEquals(2, Main_Frame.convertFile(in, e.getKey(), out, () -> false));
			List<CSVRecord> rows = rows(new File(out, "people.csv"));
			List<String> header = rows.get(0).toList();
			for (String cell : e.getValue()) {
				String name = cell.substring(0, cell.indexOf('=')), value = cell.substring(cell.indexOf('=') + 1);
				String found = rows.get(1).get(header.indexOf(name)) + "|" + rows.get(2).get(header.indexOf(name));
				assertTrue(value.endsWith(".jpg") ? found.contains(File.separator + value) : found.contains(value), cell + " <> " + found);
			}
		}
	}

	/**
	 * The same contact as vCard 4.0 (tel: URIs, lower-case types beside a vendor type, e-mails typed without
	 * INTERNET, one still typed INTERNET as the merge writes it) fills the same cells as in 3.0.
	 */
	@Test
	void convertsVcard40LikeTheSameContactIn30() throws Exception {
		String v3 = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\nTEL;TYPE=CELL:+49-170-1234567\r\n"
				+ "TEL;TYPE=WORK:+49-30-987654\r\nTEL;TYPE=HOME:+49-30-123456\r\nTEL;TYPE=googleVoice:+1-555-0300\r\n"
				+ "EMAIL;TYPE=INTERNET,HOME:jane@home.example\r\nEMAIL;TYPE=INTERNET,WORK:jane@work.example\r\n"
				+ "EMAIL;TYPE=INTERNET:jane@other.example\r\nEND:VCARD\r\n";
		String v4 = v3.replace("3.0", "4.0").replaceAll("TEL;(.*):", "TEL;VALUE=uri;$1:tel:").replace("INTERNET,", "")
				.replace("=CELL", "=cell").replace("=WORK", "=work").replace("=HOME", "=home");
		Main_Frame.profilePicture = false;
		for (Arguments arguments : layouts().toList()) {
			String layout = (String) arguments.get()[0];
			List<String>[] row = new List[2];
			for (int v = 0; v < 2; v++) {
				File dir = new File(tmp, "v" + v + layout.replaceAll("\\W", ""));
				dir.mkdirs();
				File in = new File(dir, "jane.vcf");
				Files.writeString(in.toPath(), v == 0 ? v3 : v4);
				assertEquals(1, Main_Frame.convertFile(in, layout, new File(dir, "out"), () -> false));
				row[v] = rows(new File(dir, "out/jane.csv")).get(1).toList();
			}
			for (String value : List.of("+49-170-1234567", "+49-30-987654", "+49-30-123456", "jane@home.example",
					"jane@work.example", "jane@other.example")) {
				assertTrue(row[1].contains(value), layout + " lacks " + value);
			}
			assertEquals(row[0], row[1], layout);
		}
	}

	@Test
	void resumesAStoppedFileAndSkipsAFinishedOne() throws Exception {
		File in = vcf("resume.vcf", 3), out = new File(tmp, "resume");
		int[] calls = { 0 };
		assertEquals(1, Main_Frame.convertFile(in, "Yahoo CSV", out, () -> calls[0]++ > 0));
		assertEquals(2, Main_Frame.convertFile(in, "Yahoo CSV", out, () -> false));
		assertEquals(-1, Main_Frame.convertFile(in, "Yahoo CSV", out, () -> false));
		List<CSVRecord> rows = rows(new File(out, "resume.csv"));
		assertEquals(List.of("Doe1", "Doe2", "Doe3"), rows.stream().skip(1).map(r -> r.get(2)).toList());
	}

	/** The dialog's fields without a window (tests run headless); performMerging/Splitting do the work. */
	static MergerAndSplitter dialog(File out, File... inputs) throws Exception {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("VCF Files");
		Main_Frame.tree = new CheckboxTree(root);
		for (File f : inputs) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(f.getPath());
			root.add(node);
			Main_Frame.tree.addCheckingPath(new TreePath(node.getPath()));
		}
		MergerAndSplitter d = (MergerAndSplitter) ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(MergerAndSplitter.class).newInstance();
		for (String name : new String[] { "stopBtn", "progressBar", "selectedOutputDir" }) {
			Field field = MergerAndSplitter.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(d, name.equals("stopBtn") ? new JButton() : name.equals("progressBar") ? new JProgressBar() : out);
		}
		d.chckbxRemoveDuplicates = new JCheckBox();
		d.rdbtnNewRadioButton = new JRadioButton("", true);
		d.rdbtnNewRadioButton_1 = new JRadioButton();
		d.uniqueContactKeys = new HashSet<>();
		return d;
	}

	static File[] run(MergerAndSplitter d, String method, File out) throws Exception {
		var m = MergerAndSplitter.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(d);
		return Objects.requireNonNull(out.listFiles())[0].listFiles();
	}

	@Test
	void mergesAndSplitsWithinTheDemoCap() throws Exception {
		File six = vcf("six.vcf", 6), two = vcf("two.vcf", 2);
		File merged = new File(tmp, "merged"), split = new File(tmp, "split");
		File[] m = run(dialog(merged, six, two), "performMerging", merged);
		assertEquals("Merged_VCF.vcf", m[0].getName());
		assertEquals(7, Ezvcard.parse(m[0]).all().size()); // 5 of six.vcf + 2
		File[] s = run(dialog(split, six), "performSplitting", split);
		Arrays.sort(s);
		assertEquals(5, s.length);
		assertEquals("John Doe1.vcf", s[0].getName());
		assertEquals(1, Ezvcard.parse(s[0]).all().size());
	}

	/**
	 * Four files of six distinct contacts (3.0 and 4.0, phones typed or not, e-mails of any type, one with
	 * neither) and Ann's duplicate: same name, same mobile (a tel: URI after another number), same e-mail.
	 */
	@Test
	void mergeDropsOnlyTheDuplicateForEachKey() throws Exception {
		String[] files = {
				"VERSION:3.0\r\nN:Alpha;Ann;;;\r\nFN:Ann Alpha\r\nTEL;TYPE=CELL:+1-555-0001\r\n"
						+ "EMAIL;TYPE=INTERNET,HOME:ann@example.org\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:3.0\r\nN:Beta;Bob;;;\r\n"
						+ "FN:Bob Beta\r\nTEL;TYPE=WORK:+1-555-0009\r\nTEL;TYPE=CELL:+1-555-0002\r\nEMAIL;TYPE=WORK:bob@example.org",
				"VERSION:4.0\r\nN:Gamma;Cat;;;\r\nFN:Cat Gamma\r\nTEL;VALUE=uri;TYPE=cell:tel:+1-555-0003\r\n"
						+ "EMAIL:cat@example.org\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:4.0\r\nN:Delta;Dan;;;\r\nFN:Dan Delta\r\n"
						+ "TEL;VALUE=uri;TYPE=home:tel:+1-555-0004\r\nEMAIL;TYPE=home:dan@example.org",
				"VERSION:3.0\r\nN:Epsilon;Eve;;;\r\nFN:Eve Epsilon\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:3.0\r\n"
						+ "N:Zeta;Fay;;;\r\nFN:Fay Zeta\r\nTEL;TYPE=HOME:+1-555-0006",
				"VERSION:4.0\r\nN:Alpha;Ann;;;\r\nFN:Ann Alpha\r\nTEL;VALUE=uri;TYPE=home:tel:+1-555-0999\r\n"
						+ "TEL;VALUE=uri;TYPE=cell:tel:+1-555-0001\r\nEMAIL;TYPE=work:ann@example.org" };
		File[] inputs = new File[4];
		for (int i = 0; i < 4; i++) {
			inputs[i] = new File(tmp, "merge" + i + ".vcf");
			Files.writeString(inputs[i].toPath(), "BEGIN:VCARD\r\n" + files[i] + "\r\nEND:VCARD\r\n");
		}
		for (Set<String> key : List.of(Set.of("FN", "LN"), Set.of("TEL"), Set.of("EMAIL"))) {
			File out = new File(tmp, "dedup" + String.join("", key));
			MergerAndSplitter d = dialog(out, inputs);
			d.chckbxRemoveDuplicates.setSelected(true);
			d.dedupFields = key;
			List<String> names = Ezvcard.parse(run(d, "performMerging", out)[0]).all().stream()
					.map(c -> c.getFormattedName().getValue()).sorted().toList();
			assertEquals(List.of("Ann Alpha", "Bob Beta", "Cat Gamma", "Dan Delta", "Eve Epsilon", "Fay Zeta"), names,
					key.toString());
		}
	}
}
