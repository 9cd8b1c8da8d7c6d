package com.code;

import com.activation.ActivationFrame;
import com.aspose.cells.Workbook;
import com.aspose.email.FolderInfo;
import com.aspose.email.MapiMessage;
import com.aspose.email.MessageInfo;
import com.aspose.email.PersonalStorage;

import eu.essilab.lablib.checkboxtree.CheckboxTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Contact;
import microsoft.exchange.webservices.data.core.service.item.ContactGroup;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.MeetingCancellation;
import microsoft.exchange.webservices.data.core.service.item.MeetingRequest;
import microsoft.exchange.webservices.data.core.service.item.MeetingResponse;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;

/**
 * Main window of the Office 365 / PST backup tool. The source is an Office 365 mailbox (signed in
 * through the input.json token that refresh_Token refreshes, then read over EWS) or a PST/OST
 * file; its folders fill a checkbox tree. The ticked folders go to the chosen output: CSV writes
 * one sheet per folder with Office_To_CSV, each item first passing RemoveDuplicacy. The duplicate
 * check boxes and sets are static because RemoveDuplicacy reads them.
 */
public class Main_Frame extends JFrame {
	private static final long serialVersionUID = 1L;
	static Logger logger = Logger.getLogger(Main_Frame.class.getName());

	static JComboBox<String> comboBox_FiletypeChooser = new JComboBox<>(new String[] { "Office 365", "PST", "OST" });
	static JCheckBox chckbxRemoveDuplicacy = new JCheckBox("Remove duplicate items, comparing:");
	// mail
	static JCheckBox chckbxNewCheckBox = new JCheckBox("Subject", true);
	static JCheckBox chckbxNewCheckBox_11 = new JCheckBox("Body", true);
	static JCheckBox chckbxNewCheckBox_13 = new JCheckBox("From", true);
	static JCheckBox chckbxNewCheckBox_10 = new JCheckBox("To", true);
	// calendar
	static JCheckBox chckbxNewCheckBox_1 = new JCheckBox("Subject", true);
	static JCheckBox chckbxNewCheckBox_15 = new JCheckBox("Start", true);
	static JCheckBox chckbxNewCheckBox_16 = new JCheckBox("End", true);
	// contacts
	static JCheckBox chckbxNewCheckBox_17 = new JCheckBox("Company", true);
	static JCheckBox chckbxNewCheckBox_20 = new JCheckBox("E-mail addresses", true);
	static JCheckBox chckbxNewCheckBox_21 = new JCheckBox("Display name", true);
	// notes
	static JCheckBox chckbxNewCheckBox_5 = new JCheckBox("Body", true);
	// contact groups
	static JCheckBox chckbxNewCheckBox_2 = new JCheckBox("Display name", true);
	// tasks
	static JCheckBox chckbxNewCheckBox_24 = new JCheckBox("Start date", true);
	static JCheckBox chckbxNewCheckBox_28 = new JCheckBox("Due date", true);
	static JCheckBox chckbxNewCheckBox_25 = new JCheckBox("Subject", true);

	static Set<String> duplicateMail = new HashSet<>();
	static Set<String> duplicateCalender = new HashSet<>();
	static Set<String> duplicateContact = new HashSet<>();
	static Set<String> duplicateNotes = new HashSet<>();
	static Set<String> duplicateContactGroup = new HashSet<>();
	static Set<String> duplicateTask = new HashSet<>();

	/** True unless an activation is on record and its period has not run out. */
	static boolean Demo = true;

	private final CustomTreeNode root = new CustomTreeNode("Folders");
	private final CheckboxTree tree = new CheckboxTree(root);
	private final JComboBox<String> outputBox = new JComboBox<>(ArrayForComboBox.sop_output);
	private final JTextField destination = new JTextField(System.getProperty("user.home"), 22);
	private final JLabel userLabel = new JLabel(" ");
	private ExchangeService service;
	private String user;
	private PersonalStorage pst;

	public Main_Frame() {
		super(All_Data.messageboxtitle + (Demo ? " (Demo)" : ""));
		setIconImage(new ImageIcon(Main_Frame.class.getResource("/office365-cb.png")).getImage());
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(900, 560);
		setLocationRelativeTo(null);

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Source:"));
		top.add(comboBox_FiletypeChooser);
		JButton open = new JButton("Sign in / Open");
		open.addActionListener(_ -> open());
		top.add(open);
		top.add(userLabel);
		JButton activate = new JButton("Activate");
		activate.addActionListener(_ -> new ActivationFrame(this).setVisible(true));
		top.add(activate);

		JPanel options = new JPanel();
		options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
		options.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		outputBox.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focus);
				int i = List.of(ArrayForComboBox.sop_output).indexOf(value);
				if (i >= 0)
					label.setIcon(new ImageIcon(Main_Frame.class.getResource(ArrayForComboBox.sop_img_output[i])));
				return label;
			}
		});
		outputBox.setSelectedItem("CSV");
		options.add(row(new JLabel("Save as:"), outputBox));
		JButton browse = new JButton("Browse");
		browse.addActionListener(_ -> {
			JFileChooser chooser = new JFileChooser(destination.getText());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				destination.setText(chooser.getSelectedFile().getAbsolutePath());
		});
		options.add(row(new JLabel("Destination:"), destination, browse));
		options.add(row(chckbxRemoveDuplicacy));
		options.add(group("Mail", chckbxNewCheckBox, chckbxNewCheckBox_11, chckbxNewCheckBox_13, chckbxNewCheckBox_10));
		options.add(group("Calendar", chckbxNewCheckBox_1, chckbxNewCheckBox_15, chckbxNewCheckBox_16));
		options.add(group("Contacts", chckbxNewCheckBox_17, chckbxNewCheckBox_20, chckbxNewCheckBox_21));
		options.add(group("Tasks", chckbxNewCheckBox_25, chckbxNewCheckBox_24, chckbxNewCheckBox_28));
		options.add(group("Notes / contact groups", chckbxNewCheckBox_5, chckbxNewCheckBox_2));
		JButton export = new JButton("Export");
		export.addActionListener(_ -> export());
		options.add(row(export));

		JScrollPane treePane = new JScrollPane(tree);
		treePane.setBorder(BorderFactory.createTitledBorder("Folders"));
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(treePane, BorderLayout.CENTER);
		getContentPane().add(options, BorderLayout.EAST);
	}

	private static JPanel row(Component... components) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (Component c : components)
			panel.add(c);
		return panel;
	}

	private static JPanel group(String title, JCheckBox... boxes) {
		JPanel panel = new JPanel(new GridLayout(0, 2));
		panel.setBorder(BorderFactory.createTitledBorder(title));
		for (JCheckBox box : boxes)
			panel.add(box);
		return panel;
	}

	/** The app-data folder of this tool, as refresh_Token and LicenseRestriction build it. */
	static File appFolder() {
		return System.getProperty("os.name").toLowerCase().contains("windows")
				? new File(System.getenv("APPDATA"), All_Data.messageboxtitle)
				: new File(System.getProperty("user.home") + File.separator + "Library" + File.separator
						+ "Application Support", All_Data.messageboxtitle);
	}

	/** Signs in to Office 365 or opens a PST/OST file, and lists its folders. */
	private void open() {
		root.removeAllChildren();
		((DefaultTreeModel) tree.getModel()).reload();
		if (comboBox_FiletypeChooser.getSelectedItem().equals("Office 365")) {
			File input = new File(appFolder(), "Tenate_To_Tenate_Office365" + File.separator + "input.json");
			if (!input.exists()) {
				// The sign-in writes input.json; wait for it while the timer counts down.
				input.getParentFile().mkdirs();
				AuthenticationTimer timer = new AuthenticationTimer(this, true);
				Thread countdown = new Thread(timer::change);
				countdown.setDaemon(true);
				countdown.start();
				Thread watch = new Thread(() -> {
					while (!input.exists() && countdown.isAlive())
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							return;
						}
					SwingUtilities.invokeLater(timer::dispose);
				});
				watch.setDaemon(true);
				watch.start();
				timer.setLocationRelativeTo(this);
				timer.setVisible(true);
				if (!input.exists()) {
					JOptionPane.showMessageDialog(this, "Sign-in timed out: no token in " + input, All_Data.messageboxtitle,
							JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			runWithSpinner("Reading folders", () -> {
				String token = refresh_Token.refreshinput();
				if (token == null)
					throw new IllegalStateException("No access token: sign in again.");
				user = refresh_Token.userName(token);
				service = connect(token);
				listOfficeFolders(service, root);
			});
		} else {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter("PST / OST", "pst", "ost"));
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser.getSelectedFile();
			runWithSpinner("Reading folders", () -> {
				pst = PersonalStorage.fromFile(file.getAbsolutePath(), false);
				user = file.getName();
				addPstFolders(root, pst.getRootFolder());
			});
		}
	}

	/** An EWS client on the setting office365.ews.url (default Exchange Online), signed in with token. */
	static ExchangeService connect(String token) {
		ExchangeService ews = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
		ews.setUrl(URI.create(System.getProperty("office365.ews.url", "https://outlook.office365.com/EWS/Exchange.asmx")));
		ews.setUseDefaultCredentials(true);
		ews.getHttpHeaders().put("Authorization", "Bearer " + token);
		ews.getHttpHeaders().put("X-AnchorMailbox", refresh_Token.userName(token));
		return ews;
	}

	/** The mailbox's folders under root, nested as in the mailbox. */
	static void listOfficeFolders(ExchangeService service, CustomTreeNode root) throws Exception {
		Map<String, CustomTreeNode> nodes = new HashMap<>();
		List<Folder> folders = new ArrayList<>();
		FolderView view = new FolderView(100);
		view.setTraversal(FolderTraversal.Deep);
		FindFoldersResults results;
		do {
			results = service.findFolders(WellKnownFolderName.MsgFolderRoot, view);
			for (Folder folder : results.getFolders()) {
				CustomTreeNode node = new CustomTreeNode(folder.getDisplayName());
				node.filepath = folder.getId();
				node.folderType = folder.getFolderClass() == null ? "IPF.Note" : folder.getFolderClass();
				nodes.put(folder.getId().getUniqueId(), node);
				folders.add(folder);
			}
			view.setOffset(view.getOffset() + results.getFolders().size());
		} while (results.isMoreAvailable());
		for (Folder folder : folders) {
			CustomTreeNode parent = nodes.get(folder.getParentFolderId().getUniqueId());
			(parent == null ? root : parent).add(nodes.get(folder.getId().getUniqueId()));
		}
	}

	private void addPstFolders(CustomTreeNode parent, FolderInfo folder) {
		for (FolderInfo sub : folder.getSubFolders()) {
			CustomTreeNode node = new CustomTreeNode(sub.getDisplayName());
			node.folderInfo = sub;
			parent.add(node);
			addPstFolders(node, sub);
		}
	}

	/** Runs job off the event thread with SpinnerDialog showing, then refreshes the tree. */
	private void runWithSpinner(String text, Job job) {
		SpinnerDialog spinner = new SpinnerDialog(this, true);
		SpinnerDialog.folder_name.setText(text);
		spinner.setLocationRelativeTo(this);
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				job.run();
				return null;
			}

			@Override
			protected void done() {
				spinner.dispose();
				((DefaultTreeModel) tree.getModel()).reload();
				userLabel.setText(user == null ? " " : user);
				try {
					get();
				} catch (Exception e) {
					logger.info("failed: " + e.getCause());
					JOptionPane.showMessageDialog(Main_Frame.this, String.valueOf(e.getCause().getMessage()),
							All_Data.messageboxtitle, JOptionPane.ERROR_MESSAGE);
				}
			}
		}.execute();
		spinner.setVisible(true);
	}

	interface Job {
		void run() throws Exception;
	}

	/** Exports the ticked folders to the chosen output, then shows a status per folder. */
	private void export() {
		List<CustomTreeNode> folders = new ArrayList<>();
		TreePath[] paths = tree.getCheckingPaths();
		for (TreePath path : paths == null ? new TreePath[0] : paths)
			if (path.getLastPathComponent() != root)
				folders.add((CustomTreeNode) path.getLastPathComponent());
		if (folders.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Tick the folders to export.", All_Data.messageboxtitle,
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String output = (String) outputBox.getSelectedItem();
		boolean office = comboBox_FiletypeChooser.getSelectedItem().equals("Office 365");
		if (!output.equals("CSV") || !office && pst == null || office && service == null) {
			JOptionPane.showMessageDialog(this, !output.equals("CSV") ? output + " output is not in this version."
					: "Sign in or open a file first.", All_Data.messageboxtitle, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		UserSummaryDialog status = new UserSummaryDialog(this, true);
		DefaultTableModel model = (DefaultTableModel) status.table.getModel();
		File out = new File(destination.getText(), user);
		runWithSpinner("Exporting", () -> {
			for (Set<String> seen : List.of(duplicateMail, duplicateCalender, duplicateContact, duplicateNotes,
					duplicateContactGroup, duplicateTask))
				seen.clear();
			for (CustomTreeNode folder : folders) {
				SwingUtilities.invokeLater(() -> SpinnerDialog.folder_name.setText(folder.toString()));
				String result;
				try {
					result = office ? exportFolder(service, folder, out) : scanPstFolder(pst, folder);
				} catch (Exception e) {
					logger.info(folder + ": " + e);
					result = "failed: " + e.getMessage();
				}
				model.addRow(new Object[] { user + " / " + folder, result });
			}
		});
		status.setLocationRelativeTo(this);
		status.setVisible(true);
	}

	/** One folder of the mailbox to its own CSV sheet, attachments and long bodies beside it. */
	static String exportFolder(ExchangeService service, CustomTreeNode folder, File out) throws Exception {
		StringBuilder name = new StringBuilder();
		Object[] path = folder.getUserObjectPath();
		for (int i = 1; i < path.length; i++)
			name.append(i == 1 ? "" : File.separator).append(path[i]);
		File dir = new File(out, name.toString());
		dir.mkdirs();
		Workbook workbook = new Workbook();
		Office_To_CSV csv = new Office_To_CSV(workbook, workbook.getWorksheets().get(0), folder.folderType);
		if (csv.getWorkbook() == null)
			return "skipped: " + folder.folderType + " folders have no sheet layout";
		int row = 2, duplicates = 0, offset = 0;
		FindItemsResults<Item> items;
		do {
			items = service.findItems(folder.filepath, new ItemView(100, offset));
			for (Item item : items.getItems()) {
				String itemClass = item.getItemClass();
				if (RemoveDuplicacy.removeDuplicateItem(itemClass, item instanceof EmailMessage m ? m : null,
						item instanceof Task t ? t : null, item instanceof Contact c ? c : null,
						item instanceof ContactGroup g ? g : null, item instanceof Appointment a ? a : null)) {
					duplicates++;
					continue;
				}
				switch (item) {
					case MeetingRequest m -> csv.addDataForMeetingRequest(dir, csv.getWorkSheet(), row, m, service);
					case MeetingResponse m -> csv.addDataForMeetingResponse(dir, csv.getWorkSheet(), row, m, service);
					case MeetingCancellation m -> csv.addDataForMeetingCancelled(dir, csv.getWorkSheet(), row, m, service);
					case Appointment a -> csv.addDataForAppointment(dir, csv.getWorkSheet(), row, a, service);
					case Task t -> csv.addDataForTask(dir, csv.getWorkSheet(), row, t, service);
					case Contact c -> csv.addDataForContact(dir, csv.getWorkSheet(), row, c, service);
					default -> {
						if (itemClass.startsWith("IPM.StickyNote"))
							csv.addDataForNotes(dir, csv.getWorkSheet(), row, item, service);
						else if (itemClass.startsWith("IPM.Note"))
							csv.addDataForMail(dir, csv.getWorkSheet(), row, item, service);
						else
							continue;
					}
				}
				row++;
			}
			offset += items.getItems().size();
		} while (items.isMoreAvailable());
		File file = new File(dir, folder + ".csv");
		csv.getWorkbook().save(file.getAbsolutePath(), 1);
		return (row - 2) + " items, " + duplicates + " duplicates skipped, saved to " + file;
	}

	/** Reads the messages of one PST/OST folder through the duplicate check. */
	static String scanPstFolder(PersonalStorage pst, CustomTreeNode folder) {
		int count = 0, duplicates = 0;
		for (MessageInfo info : folder.folderInfo.getContents()) {
			MapiMessage message = pst.extractMessage(info);
			count++;
			if (RemoveDuplicacy.removeDuplicateItemForPST(message.getMessageClass(), message, null, null, null, null))
				duplicates++;
		}
		return count + " items, " + duplicates + " duplicates (no output for PST sources in this version)";
	}

	public static void main(String[] args) {
		File licence = new File(appFolder(), "Demo.db");
		try {
			if (licence.exists())
				Demo = LicenseRestriction.activationRestriction(false, licence);
		} catch (Exception e) {
			logger.info("licence check failed: " + e);
		}
		SwingUtilities.invokeLater(() -> new Main_Frame().setVisible(true));
	}
}
