package com.code;

import com.ErrorLogs.ErrorLogs;
import com.aspose.email.TgzReader;
import com.toedter.calendar.JDateChooser;

import eu.essilab.lablib.checkboxtree.CheckboxTree;
import eu.essilab.lablib.checkboxtree.TreeCheckingModel;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The converter's window: TGZ archives and their folders to tick, the export format, the filters and
 * the destination; Convert runs {@link FileFormat} or {@link PST_Convertions} on a worker thread.
 */
public class MainApp extends JFrame {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(MainApp.class.getName());
	/** The formats FileFormat and PST_Convertions write; the other export entries have no code yet. */
	private static final List<String> CONVERTED = List.of("PDF", "EML", "MBOX", "MSG", "HTML", "RTF", "CSV", "PST");

	/** True until the activation server accepts a key. */
	public static boolean demo = true;
	private static final JMenuItem buyMenuItem = new JMenuItem("Buy Now");

	public JButton btnNewButton_1;
	public volatile boolean stop;
	public JCheckBox splitpstCheckBox = new JCheckBox("Split PST (MB)");

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("TGZ Files");
	private final CheckboxTree tree = new CheckboxTree(root);
	private final JComboBox<String> exportBox = new JComboBox<>(SoftwareInfo.export);
	private final JTextField destination = new JTextField(System.getProperty("user.home"));
	private final JCheckBox dateFilter = new JCheckBox("Date Filter");
	private final JDateChooser startDateChooser = new JDateChooser();
	private final JDateChooser endDateChooser = new JDateChooser();
	private final JCheckBox skipDuplicates = new JCheckBox("Skip Duplicate Emails");
	private final JCheckBox customFolder = new JCheckBox("Custom Folder Name");
	private final JTextField customFolderName = new JTextField();
	private final JCheckBox withoutAttachments = new JCheckBox("Save Emails without Attachments");
	private final JSpinner splitSize = new JSpinner(new SpinnerNumberModel(1024, 1, 51200, 1));
	private final JLabel loadingImage = new JLabel(new ImageIcon(MainApp.class.getResource("/loading.gif")));
	private final JLabel currentStatus = new JLabel();
	private final JLabel messageSavingStatus = new JLabel();
	private final JButton convertButton = new JButton("Convert");
	private final JButton stopButton = new JButton("Stop");

	public static void main(String[] args) {
		EventQueue.invokeLater(() -> {
			MainApp frame = new MainApp();
			ActivateSoftware.mainApp = frame;
			frame.setVisible(true);
			frame.checkStoredLicence();
		});
	}

	public MainApp() {
		setTitle(SoftwareInfo.softwareName + SoftwareInfo.version + (demo ? " (Demo)" : ""));
		setIconImage(Toolkit.getDefaultToolkit().getImage(MainApp.class.getResource("/55.png")));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setBounds(100, 100, 860, 560);
		setLocationRelativeTo(null);
		JPanel panel = new JPanel(null);
		panel.setBackground(SoftwareInfo.plainColor);
		setContentPane(panel);

		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("Activation");
		JMenuItem activate = new JMenuItem("Activate");
		activate.addActionListener(_ -> new Activation(this, true).setVisible(true));
		buyMenuItem.addActionListener(_ -> browse(SoftwareInfo.buyurl));
		menu.add(activate);
		menu.add(buyMenuItem);
		menuBar.add(menu);
		setJMenuBar(menuBar);

		add(panel, button("Add TGZ"), 10, 10, 120, 30).addActionListener(_ -> addTgz());
		btnNewButton_1 = add(panel, button("Buy Now"), 730, 10, 110, 30);
		btnNewButton_1.addActionListener(_ -> browse(SoftwareInfo.buyurl));
		tree.getCheckingModel().setCheckingMode(TreeCheckingModel.CheckingMode.PROPAGATE_PRESERVING_UNCHECK);
		add(panel, new JScrollPane(tree), 10, 50, 400, 430);

		add(panel, new JLabel("Export To"), 430, 50, 200, 20);
		add(panel, exportBox, 430, 75, 410, 30);
		exportBox.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focus);
				int i = index >= 0 ? index : exportBox.getSelectedIndex();
				if (i >= 0 && MainApp.class.getResource(SoftwareInfo.exportImg[i]) != null)
					label.setIcon(new ImageIcon(MainApp.class.getResource(SoftwareInfo.exportImg[i])));
				return label;
			}
		});
		exportBox.addActionListener(_ -> enableOptions());

		add(panel, dateFilter, 430, 115, 200, 24).addActionListener(_ -> enableOptions());
		add(panel, startDateChooser, 430, 145, 200, 26);
		add(panel, endDateChooser, 640, 145, 200, 26);
		add(panel, skipDuplicates, 430, 180, 300, 24);
		add(panel, customFolder, 430, 210, 200, 24).addActionListener(_ -> enableOptions());
		add(panel, customFolderName, 640, 210, 200, 26);
		add(panel, withoutAttachments, 430, 240, 300, 24);
		add(panel, splitpstCheckBox, 430, 270, 200, 24).addActionListener(_ -> enableOptions());
		add(panel, splitSize, 640, 270, 120, 26);

		add(panel, new JLabel("Destination"), 430, 310, 200, 20);
		add(panel, destination, 430, 335, 300, 28);
		add(panel, button("Browse"), 740, 335, 100, 28).addActionListener(_ -> chooseDestination());
		add(panel, convertButton, 430, 380, 200, 34).addActionListener(_ -> convert());
		add(panel, stopButton, 640, 380, 200, 34).addActionListener(_ -> stop = true);
		styled(convertButton);
		styled(stopButton);
		stopButton.setEnabled(false);
		add(panel, loadingImage, 430, 425, 32, 32).setVisible(false);
		add(panel, currentStatus, 470, 425, 370, 20);
		add(panel, messageSavingStatus, 470, 447, 370, 20);
		enableOptions();
	}

	private static <T extends JComponent> T add(JPanel panel, T component, int x, int y, int width, int height) {
		component.setBounds(x, y, width, height);
		component.setBackground(SoftwareInfo.plainColor);
		panel.add(component);
		return component;
	}

	private static JButton button(String text) {
		return styled(new JButton(text));
	}

	private static JButton styled(JButton b) {
		b.setFont(new Font("Tahoma", Font.PLAIN, 12));
		b.setForeground(SoftwareInfo.normalColor2);
		b.setBorder(new LineBorder(SoftwareInfo.normalColor2));
		b.setFocusPainted(false);
		return b;
	}

	private void enableOptions() {
		startDateChooser.setEnabled(dateFilter.isSelected());
		endDateChooser.setEnabled(dateFilter.isSelected());
		customFolderName.setEnabled(customFolder.isSelected());
		splitpstCheckBox.setEnabled("PST".equals(exportBox.getSelectedItem()));
		splitSize.setEnabled(splitpstCheckBox.isEnabled() && splitpstCheckBox.isSelected());
	}

	/** Hides or shows the purchase entries (hidden once the software is activated). */
	public static void managePurchaseMenuItem(boolean visible) {
		buyMenuItem.setVisible(visible);
	}

	/** The same cleaning as {@link FileFormat#getRemoveIllegalNameCharacters(String)}. */
	public static String getRemoveIllegalNameCharacters(String name) {
		return new FileFormat().getRemoveIllegalNameCharacters(name);
	}

	private void addTgz() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileFilter(new FileNameExtensionFilter("TGZ", SoftwareInfo.Extention));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File[] files = chooser.getSelectedFiles();
		currentStatus.setText("Reading folders...");
		new Thread(() -> {
			for (File tgz : files) {
				Set<String> folders = new TreeSet<>();
				TgzReader reader = null;
				try {
					reader = new TgzReader(tgz.getAbsolutePath());
					while (reader.readNextMessage())
						if (!reader.getCurrentDirectory().isEmpty())
							folders.add(reader.getCurrentDirectory());
				} catch (Exception e) {
					ErrorLogs.exception(logger, e);
				} finally {
					if (reader != null)
						reader.dispose();
				}
				SwingUtilities.invokeLater(() -> {
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(tgz.getAbsolutePath());
					for (String folder : folders)
						node.add(new DefaultMutableTreeNode(folder));
					root.add(node);
					((DefaultTreeModel) tree.getModel()).reload();
					tree.expandAll();
					currentStatus.setText("");
				});
			}
		}).start();
	}

	private void chooseDestination() {
		JFileChooser chooser = new JFileChooser(destination.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			destination.setText(chooser.getSelectedFile().getAbsolutePath());
	}

	private void message(String text) {
		JOptionPane.showMessageDialog(this, text, SoftwareInfo.softwareName, JOptionPane.INFORMATION_MESSAGE);
	}

	private void convert() {
		// key "Zimbra/<tgz path>/<folder>" -> tgz path, as FileFormat and PST_Convertions read it
		HashMap<String, String> folders = new HashMap<>();
		for (TreePath path : tree.getCheckingPaths())
			if (path.getPathCount() == 3) {
				String tgz = path.getPathComponent(1).toString();
				folders.put(SoftwareInfo.SRC + "/" + tgz + "/" + path.getLastPathComponent(), tgz);
			}
		String fileType = (String) exportBox.getSelectedItem();
		if (folders.isEmpty()) {
			message("Please select at least one folder to convert.");
			return;
		}
		if (!CONVERTED.contains(fileType)) {
			message(fileType + " export is not available in this version.");
			return;
		}
		if (destination.getText().isBlank()) {
			message("Please select the destination path.");
			return;
		}
		if (dateFilter.isSelected() && (startDateChooser.getDate() == null || endDateChooser.getDate() == null)) {
			message("Please select the start and end dates.");
			return;
		}
		if (customFolder.isSelected() && customFolderName.getText().isBlank()) {
			message("Please enter the custom folder name.");
			return;
		}
		if (!ActivateSoftware.activated)
			message("Demo version: only the first " + SoftwareInfo.demo_count + " messages of each folder are converted.");
		stop = false;
		convertButton.setEnabled(false);
		stopButton.setEnabled(true);
		new Thread(() -> {
			try {
				if (fileType.equals("PST"))
					new PST_Convertions().convertInPst(folders, fileType, dateFilter.isSelected(),
							skipDuplicates.isSelected(), customFolder.isSelected(), destination.getText(),
							customFolderName.getText(), startDateChooser, endDateChooser, loadingImage,
							messageSavingStatus, currentStatus, this, (Integer) splitSize.getValue() * 1024L * 1024L,
							logger, withoutAttachments);
				else
					new FileFormat().convertFiles(folders, fileType, dateFilter.isSelected(), skipDuplicates.isSelected(),
							customFolder.isSelected(), destination.getText(), customFolderName.getText(),
							startDateChooser, endDateChooser, loadingImage, messageSavingStatus, currentStatus, this,
							logger, withoutAttachments);
			} finally {
				SwingUtilities.invokeLater(() -> {
					convertButton.setEnabled(true);
					stopButton.setEnabled(false);
				});
			}
		}).start();
	}

	/** A key stored by an earlier activation is checked with the activation server again. */
	private void checkStoredLicence() {
		File licFile = System.getProperty("os.name").toLowerCase().contains("windows")
				? new File(System.getenv("APPDATA") + File.separator + SoftwareInfo.softwareName + File.separator
						+ "Activation.lic")
				: new File(System.getProperty("user.home") + File.separator + "Library" + File.separator
						+ "Application Support" + File.separator + SoftwareInfo.softwareName + File.separator
						+ "licenseOnline.lic");
		if (!licFile.isFile())
			return;
		new Thread(() -> {
			try {
				String key = new String(Base64.getDecoder().decode(Files.readString(licFile.toPath()).trim()));
				if (ActivateSoftware.checkLicenseStatus(key)
						&& new ActivateSoftware(SoftwareInfo.softwareName, key).saveKey(true))
					SwingUtilities.invokeLater(() -> {
						setTitle(SoftwareInfo.softwareName + "(Activated)");
						demo = false;
						managePurchaseMenuItem(false);
						btnNewButton_1.setVisible(false);
					});
			} catch (Exception e) {
				ErrorLogs.exception(logger, e);
			}
		}).start();
	}

	private void browse(String url) {
		try {
			Desktop.getDesktop().browse(URI.create(url));
		} catch (Exception | Error e) {
			message(url);
		}
	}
}
