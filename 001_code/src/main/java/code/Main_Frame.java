package code;

import Activation.All_Data;

import eu.essilab.lablib.checkboxtree.CheckboxTree;
import eu.essilab.lablib.checkboxtree.TreeCheckingModel;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardReader;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Main window of the vCard converter: the VCF files the user adds are listed in a checkbox tree,
 * each ticked file is converted into one CSV file of the chosen layout, and the merge/split
 * dialog works on the same ticked files. Progress of each file is kept in DatabaseHelper, so a
 * stopped file resumes where it stopped and a finished one is skipped.
 */
public class Main_Frame extends JFrame {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(Main_Frame.class.getName());
	/** Destination format recorded in DatabaseHelper; the layout goes in csv_selection_type. */
	static final String FORMAT = "CSV";

	static LanguageSwitcher languageSwitcher = new LanguageSwitcher(Locale.getDefault());
	/** No activation exists in this part: the demo limit of 5 contacts per file always applies. */
	static boolean demo = true;
	static boolean profilePicture;
	static CheckboxTree tree;

	private final DefaultMutableTreeNode root;
	private final JComboBox<String> formatBox = new JComboBox<>(Data.service);
	private final JTextField desfield = new JTextField();
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JButton convertBtn;
	private final JButton stopBtn;
	private volatile boolean stopConvert;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new Main_Frame().setVisible(true));
	}

	public Main_Frame() {
		DatabaseHelper.createTable();
		setTitle(All_Data.messageboxtitle);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Main_Frame.class.getResource("/128x128.png")));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setBounds(100, 100, 760, 460);
		setLocationRelativeTo(null);
		JPanel panel = new JPanel(null);
		panel.setBackground(Color.WHITE);
		setContentPane(panel);

		root = new DefaultMutableTreeNode(languageSwitcher.getTranslation("vcf.files"));
		tree = new CheckboxTree(root);
		tree.getCheckingModel().setCheckingMode(TreeCheckingModel.CheckingMode.PROPAGATE_PRESERVING_UNCHECK);
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setBounds(10, 50, 420, 310);
		panel.add(scroll);

		JButton addBtn = button("add.files", 10, 12, 130);
		addBtn.addActionListener(_ -> addFiles());
		panel.add(addBtn);
		JButton removeBtn = button("remove.files", 150, 12, 110);
		removeBtn.addActionListener(_ -> removeChecked());
		panel.add(removeBtn);

		JLabel formatLabel = new JLabel(languageSwitcher.getTranslation("select.format"));
		formatLabel.setFont(new Font("Microsoft JhengHei", Font.BOLD, 13));
		formatLabel.setBounds(450, 50, 290, 20);
		panel.add(formatLabel);
		formatBox.setBounds(450, 75, 290, 28);
		formatBox.setSelectedIndex(1);
		formatBox.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focus);
				int i = index >= 0 ? index : formatBox.getSelectedIndex();
				if (i >= 0 && Main_Frame.class.getResource(Data.im[i]) != null) {
					label.setIcon(new ImageIcon(Main_Frame.class.getResource(Data.im[i])));
				}
				return label;
			}
		});
		panel.add(formatBox);

		JCheckBox pictures = new JCheckBox(languageSwitcher.getTranslation("save.pictures"));
		pictures.setBackground(Color.WHITE);
		pictures.setBounds(450, 115, 290, 23);
		pictures.addActionListener(_ -> profilePicture = pictures.isSelected());
		panel.add(pictures);

		JButton mergeBtn = button("merge.split", 450, 150, 290);
		mergeBtn.addActionListener(_ -> new MergerAndSplitter(this).setVisible(true));
		panel.add(mergeBtn);

		desfield.setEditable(false);
		desfield.setBounds(10, 372, 570, 25);
		desfield.setText(System.getProperty("user.home") + File.separator + "Desktop");
		panel.add(desfield);
		JButton destBtn = button("destination_path", 590, 372, 150);
		destBtn.addActionListener(_ -> chooseDestination());
		panel.add(destBtn);

		progressBar.setStringPainted(true);
		progressBar.setBounds(10, 405, 420, 25);
		progressBar.setVisible(false);
		panel.add(progressBar);
		stopBtn = button("stop", 450, 405, 140);
		stopBtn.setEnabled(false);
		stopBtn.addActionListener(_ -> stopConvert = true);
		panel.add(stopBtn);
		convertBtn = button("convert", 600, 405, 140);
		convertBtn.addActionListener(_ -> startConversion());
		panel.add(convertBtn);
	}

	private JButton button(String key, int x, int y, int width) {
		JButton b = new JButton(languageSwitcher.getTranslation(key));
		b.setFont(new Font("Microsoft JhengHei", Font.BOLD, 12));
		b.setForeground(All_Data.frcolor);
		b.setBackground(Color.WHITE);
		b.setBorder(new LineBorder(All_Data.frcolor, 1, true));
		b.setFocusPainted(false);
		b.setBounds(x, y, width, 28);
		return b;
	}

	private void addFiles() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileFilter(new FileNameExtensionFilter("VCF", "vcf", "vcard"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			for (File f : chooser.getSelectedFiles()) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(f.getAbsolutePath());
				root.add(node);
				((DefaultTreeModel) tree.getModel()).reload();
				tree.addCheckingPath(new TreePath(node.getPath()));
			}
			tree.expandAll();
		}
	}

	private void removeChecked() {
		for (TreePath path : tree.getCheckingPaths()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (!node.isRoot()) {
				root.remove(node);
			}
		}
		tree.clearChecking();
		((DefaultTreeModel) tree.getModel()).reload();
	}

	private void chooseDestination() {
		JFileChooser chooser = new JFileChooser(desfield.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			desfield.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	private void info(String text) {
		JOptionPane.showMessageDialog(this, text, languageSwitcher.getTranslation("information"),
				JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Main_Frame.class.getResource("/information.png")));
	}

	private void startConversion() {
		List<File> files = checkedFiles();
		if (files.isEmpty()) {
			info(languageSwitcher.getTranslation("select.vcf.to.proceed"));
			return;
		}
		String layout = (String) formatBox.getSelectedItem();
		if (headerFile(layout) == null) {
			info(languageSwitcher.getTranslation("format.unavailable"));
			return;
		}
		if (demo) {
			info(languageSwitcher.getTranslation("demo.limit.message"));
		}
		File outDir = new File(desfield.getText(), layout.replaceAll("[^A-Za-z]+", "_") + "_"
				+ new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(Calendar.getInstance().getTime()));
		stopConvert = false;
		convertBtn.setEnabled(false);
		stopBtn.setEnabled(true);
		progressBar.setValue(0);
		progressBar.setVisible(true);
		new Thread(() -> {
			long start = System.currentTimeMillis();
			int contacts = 0, done = 0, skipped = 0, failed = 0;
			StringBuilder errors = new StringBuilder();
			for (File f : files) {
				if (stopConvert) {
					break;
				}
				try {
					int n = convertFile(f, layout, outDir, () -> stopConvert);
					if (n < 0) {
						skipped++;
					} else {
						contacts += n;
					}
				} catch (IOException ex) {
					logger.severe("Error processing file " + f.getName() + ": " + ex.getMessage());
					failed++;
					errors.append(f.getName()).append(": ").append(ex.getMessage()).append('\n');
				}
				final int progress = ++done * 100 / files.size();
				SwingUtilities.invokeLater(() -> progressBar.setValue(progress));
			}
			String text = languageSwitcher.getTranslation(stopConvert ? "convert.stopped" : "convert.completed")
					+ (done - failed) + languageSwitcher.getTranslation("total.contacts") + contacts
					+ languageSwitcher.getTranslation("skipped.files") + skipped
					+ languageSwitcher.getTranslation("duration") + (System.currentTimeMillis() - start) / 1000
					+ languageSwitcher.getTranslation("seconds");
			SwingUtilities.invokeLater(() -> {
				info(text);
				if (errors.length() > 0) {
					JOptionPane.showMessageDialog(this, errors.toString(), languageSwitcher.getTranslation("information"),
							JOptionPane.ERROR_MESSAGE);
				}
				progressBar.setVisible(false);
				convertBtn.setEnabled(true);
				stopBtn.setEnabled(false);
			});
		}).start();
	}

	/** The VCF paths ticked in the tree; the root is skipped. */
	static List<File> checkedFiles() {
		List<File> files = new ArrayList<>();
		for (TreePath path : tree.getCheckingPaths()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (!node.isRoot()) {
				files.add(new File(node.toString()));
			}
		}
		return files;
	}

	static List<VCard> readCards(File vcf) throws IOException {
		List<VCard> cards = new ArrayList<>();
		try (VCardReader reader = new VCardReader(
				new InputStreamReader(new FileInputStream(vcf), StandardCharsets.UTF_8))) {
			VCard card;
			while ((card = reader.readNext()) != null) {
				// The converters read phones as text, e-mails typed INTERNET, a photo's format as its TYPE and vCard's own types in upper case,
				// which vCard 4.0 writes as tel: URIs, leaves out, gives as a media type and writes in lower case; vendor types stay as written.
				// In 2.1 and 3.0 INTERNET is the default, so an e-mail typed only HOME, WORK or PREF is one too.
				if (card.getVersion() == VCardVersion.V4_0) {
					card.getProperties().forEach(p -> p.getParameters().getTypes().replaceAll(t -> TelephoneType.find(t) != null
							|| EmailType.find(t) != null || AddressType.find(t) != null ? t.toUpperCase() : t));
					card.getTelephoneNumbers().stream().filter(t -> t.getUri() != null).forEach(t -> t.setText(t.getUri().getNumber()));
					card.getPhotos().stream().filter(p -> p.getType() == null && p.getContentType() != null)
							.forEach(p -> p.getParameters().setType(p.getContentType().getExtension()));
					card.getEmails().stream().filter(e -> !e.getTypes().contains(EmailType.INTERNET))
							.forEach(e -> e.getParameters().getTypes().add(0, "INTERNET"));
				} else {
					card.getEmails().stream().filter(e -> e.getTypes().stream().allMatch(t -> t == EmailType.HOME || t == EmailType.WORK
							|| t == EmailType.PREF)).forEach(e -> e.getParameters().getTypes().add(0, "INTERNET"));
				}
				cards.add(card);
			}
		}
		return cards;
	}

	static int CountofContacts(File file) throws IOException {
		return readCards(file).size();
	}

	/** Header file of a layout under /code/headers, or null for a format with no converter. */
	static String headerFile(String layout) {
		return switch (layout) {
			case "CSV", "Outlook CSV" -> "outlook";
			case "Google CSV (Old)" -> "google-old";
			case "Google CSV (New)" -> "google-new";
			case "Yahoo CSV" -> "yahoo";
			case "iCloud CSV" -> "icloud";
			default -> null;
		};
	}

	static String[] header(String layout) throws IOException {
		List<String> names = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				Main_Frame.class.getResourceAsStream("/code/headers/" + headerFile(layout) + ".txt"),
				StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				names.add(line);
			}
		}
		return names.toArray(new String[0]);
	}

	static String[] convertCard(String layout, VCard card, String photoDir, String[] row) {
		return switch (layout) {
			case "CSV" -> ConvertCSV.writeData(card, photoDir, row);
			case "Outlook CSV" -> ConvertOutlookCSV.writeData(card, photoDir, row);
			case "Google CSV (Old)" -> ConvertGoogleCSV.writeData2(card, photoDir, row);
			case "Google CSV (New)" -> ConvertGoogleUpdatedCSV.writeData2(card, photoDir, row);
			case "Yahoo CSV" -> ConvertYahooCSV.writeData(card, photoDir, row);
			case "iCloud CSV" -> ConvertiCloudCSV.writeData(card, photoDir, row);
			default -> throw new IllegalArgumentException(layout);
		};
	}

	/**
	 * Converts one VCF file into one CSV file of the layout in outDir, or continues the CSV of an
	 * earlier stopped run. Returns the contacts written in this run, or -1 when the file was
	 * already converted to this layout.
	 */
	static int convertFile(File vcf, String layout, File outDir, BooleanSupplier stopped) throws IOException {
		String path = vcf.getAbsolutePath();
		if (DatabaseHelper.getMigrationStatus(path, FORMAT, layout)) {
			return -1;
		}
		List<VCard> cards = readCards(vcf);
		if (demo && cards.size() > 5) {
			cards = cards.subList(0, 5);
		}
		String[] header = header(layout);
		String base = vcf.getName().replaceFirst("\\.[^.]*$", "");
		int done = 0;
		File csv = null;
		if (DatabaseHelper.isMigrated(path, FORMAT, layout)) {
			String dest = DatabaseHelper.getDestinationPath(path, FORMAT, layout);
			if (dest != null && new File(dest).exists()) {
				csv = new File(dest);
				done = DatabaseHelper.getConvertedContacts(path, FORMAT, layout);
			}
		}
		boolean fresh = csv == null;
		if (fresh) {
			outDir.mkdirs();
			csv = new File(outDir, base + ".csv");
			for (int i = 1; csv.exists(); i++) {
				csv = new File(outDir, base + "(" + i + ").csv");
			}
			DatabaseHelper.saveMigratedContact(path, vcf.getName(), csv.getAbsolutePath(), FORMAT, layout,
					cards.size(), 0, false);
		}
		String photoDir = new File(csv.getParentFile(), base + "_Photos").getPath();
		int written = 0;
		try (CSVPrinter printer = new CSVPrinter(
				new OutputStreamWriter(new FileOutputStream(csv, true), StandardCharsets.UTF_8), CSVFormat.DEFAULT)) {
			if (fresh) {
				printer.printRecord((Object[]) header);
			}
			for (int i = done; i < cards.size() && !stopped.getAsBoolean(); i++) {
				printer.printRecord((Object[]) convertCard(layout, cards.get(i), photoDir, new String[header.length]));
				printer.flush();
				DatabaseHelper.updateConvertingContact(path, FORMAT, layout, i + 1);
				written++;
			}
		}
		if (done + written == cards.size()) {
			DatabaseHelper.updateMigrationStatus(path, FORMAT, layout, true);
		}
		return written;
	}
}
