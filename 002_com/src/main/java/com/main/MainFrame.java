package com.main;

import app.LoginGsuiteUserTable;

import com.BrineRix.AccessTokenServiceSource;
import com.BrineRix.UserFetchPanel;
import com.BrineRix.UserInfo;
import com.belreza.GraphFolderManager;
import com.download.googleapp.DriveToDriveBackup;
import com.download.googleapp.GoogleForm;
import com.download.googleapp.GoogleKeep;
import com.download.googleapp.KeepToKeep;
import com.download.googleapp.PhotosBa;
import com.galdeno.CreateConnection;
import com.galdeno.GsuiteOutputUserMaping;
import com.galdeno.SQLite;
import com.galdeno.ValidationIdPanel;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.ixdavik.EmailClient;
import com.ixdavik.FileFormat;
import com.ixdavik.GoogleServices;
import com.microsoft.graph.requests.GraphServiceClient;
import com.obbera.resource.GoogleLogin;
import com.obbera.resource.IamPolicy;
import com.sellalin.google.GetGoogleAccessToken;
import com.tool.activation.DialogTests;
import com.tool.info.AllData;
import com.tool.info.Endpoints;
import com.tool.info.LicDetailsControl;
import com.util.ComponentsEnableAndDisable;
import com.util.UtilityClass;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import okhttp3.Request;

/**
 * Main window of the migration tool. card_1_1 holds three cards: the source ("source_Panel",
 * itself the card panel card_1 with "login_Panel" and "userselection_Panel"), the options and
 * services ("filterSetting_Panel") and the progress table ("download_Panel").
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	public static final Logger logger = Logger.getLogger(MainFrame.class.getName());

	/* Licence: demo until an activation is granted; 1 to 4 as in LicDetailsControl. */
	public static boolean demo = true;
	public static int licenceType = 0;

	public static boolean stop;
	public static boolean fileFormatSelectedAsDestination;
	public static int rownCount;
	public static String userName;
	public static List<String> skipFoldersList = new ArrayList<>();

	public static JPanel card_1 = new JPanel(new CardLayout());
	public static JPanel card_1_1 = new JPanel(new CardLayout());

	public static JTable table_UserDetails = new JTable(
			new DefaultTableModel(new Object[0][], new String[] { "No.", "Name", "User ID", "Select" }) {
				private static final long serialVersionUID = 1L;

				@Override
				public Class<?> getColumnClass(int c) {
					return c == 3 ? Boolean.class : Object.class;
				}
			});
	public static DefaultTableModel modelDownloading = new DefaultTableModel(new Object[0][],
			new String[] { "No.", "Source", "Destination", "Status", "Gmail", "Drive", "Contacts", "Calendar",
					"Docs/Sheets/Slides", "Photos", "Keep", "Forms" });
	public static JProgressBar progressBar_Downloading = new JProgressBar();
	public static JLabel downloadingFileName = new JLabel(" ");
	public static JLabel lblNewLabel_8 = new JLabel(" ");
	public static JLabel lblNoInternetConnection = new JLabel("No internet connection, waiting...");
	public static JLabel lblNewLabel_MailboxesCSVPath = new JLabel("");

	/* Source sign-in */
	public static JRadioButton rdbtnLoginWithp12 = new JRadioButton("P12 key", true);
	public static JRadioButton rdbtn_GetUserMailboxes = new JRadioButton("All users of the domain", true);
	private static final JTextField serviceAccountId = new JTextField(28);
	private static final JTextField adminEmail = new JTextField(28);
	private static final JTextField keyPath = new JTextField(28);
	private static final JTextField microsoftAdmin = new JTextField(28);
	private static final JTextField userNameOut = new JTextField(22);

	/* Services */
	public static JCheckBox chckbx_Drive = new JCheckBox("Drive");
	public static JCheckBox chckbx_Docs = new JCheckBox("Docs");
	public static JCheckBox chckbx_Sheets = new JCheckBox("Sheets");
	public static JCheckBox chckbx_Slides = new JCheckBox("Slides");
	public static JCheckBox chckbx_Jamboard = new JCheckBox("Jamboard");
	public static JCheckBox chckbx_GoogleForms = new JCheckBox("Forms");
	public static JCheckBox chckbx_GoogleKeep = new JCheckBox("Keep");
	public static JCheckBox chckbx_Gmail = new JCheckBox("Gmail");
	public static JCheckBox chckbx_Contact = new JCheckBox("Contacts");
	public static JCheckBox chckbx_Calendar = new JCheckBox("Calendar");
	private static final JCheckBox chckbx_Photos = new JCheckBox("Photos");

	/* Options */
	public static JRadioButton rdbtnDateFilter = new JRadioButton("Date filter");
	public static JTextField editorStartDate = new JTextField(8);
	public static JTextField editorEndDate = new JTextField(8);
	public static JCheckBox chckbxSkipDuplicate = new JCheckBox("Skip duplicates");
	public static JCheckBox chckbxSkip_body = new JCheckBox("body");
	public static JCheckBox chckbxSkip_subject = new JCheckBox("subject");
	public static JCheckBox chckbxSkip_from = new JCheckBox("from");
	public static JRadioButton radioButtonMB = new JRadioButton("Split MB");
	public static JRadioButton rdbtnGb = new JRadioButton("Split GB");
	public static JSpinner spinner_MB = new JSpinner(new SpinnerNumberModel(500, 1, 1024, 1));
	public static JSpinner spinner_GB = new JSpinner(new SpinnerNumberModel(1, 1, 50, 1));
	public static JCheckBox chckbxRemove_Attachment = new JCheckBox("Remove attachments");
	public static JCheckBox chckbxSaveSeperateAttachments = new JCheckBox("Save attachments separately");
	public static JCheckBox checkBoxSplitPst = new JCheckBox("Split PST");
	public static JCheckBox chckbxNamingconvention = new JCheckBox("Naming convention");
	public static JComboBox<String> comboBoxNamingConvention = new JComboBox<>(
			new String[] { "Subject", "Date_Subject", "Subject_Date", "From_Subject" });
	public static JCheckBox chckbxSkipMigratePreviously = new JCheckBox("Skip previously migrated");

	/* Destination */
	public static JComboBox<String> fileFormat = new JComboBox<>(FileFormat.fileFormatOutput.toArray(new String[0]));
	public static JComboBox<String> emailClient = new JComboBox<>(EmailClient.emailClientOutput.toArray(new String[0]));
	private static final JTextField destinationPath = new JTextField(new File(System.getProperty("user.home"), "GoogleBackup").getPath(), 28);
	private static final JTextField officeFolderPath = new JTextField("Migrated", 16);

	private GraphServiceClient<Request> graphClient;
	private boolean microsoftSource;

	public static JTextField getUserNameOut() {
		return userNameOut;
	}

	public static void componentEnable() {
		ComponentsEnableAndDisable.componentEnable();
	}

	public static void openBrowser(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			logger.warning("Can't open " + url + ": " + e);
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
	}

	public MainFrame() {
		super(AllData.messageboxtitle + AllData.version);
		UtilityClass.initializeIcons();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(980, 640);
		setLocationRelativeTo(null);
		card_1.add(loginPanel(), "login_Panel");
		card_1.add(userSelectionPanel(), "userselection_Panel");
		card_1_1.add(card_1, "source_Panel");
		card_1_1.add(filterSettingPanel(), "filterSetting_Panel");
		card_1_1.add(downloadPanel(), "download_Panel");
		JPanel top = row(new JLabel(LicDetailsControl.getLicDetails(licenceType) + (demo ? ": 15 items per job" : "")),
				button("Activate", () -> DialogTests.showActivation(this)),
				button("Help", () -> openBrowser(AllData.helpurl)));
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(card_1_1, BorderLayout.CENTER);
		ComponentsEnableAndDisable.componentsDisable();
	}

	private JPanel loginPanel() {
		ButtonGroup keyType = new ButtonGroup();
		JRadioButton json = new JRadioButton("JSON key");
		keyType.add(rdbtnLoginWithp12);
		keyType.add(json);
		ButtonGroup users = new ButtonGroup();
		JRadioButton fromCsv = new JRadioButton("Users from a CSV/XLSX file");
		users.add(rdbtn_GetUserMailboxes);
		users.add(fromCsv);
		JPanel google = column("Google Workspace source (service account acting for the admin)",
				row(rdbtnLoginWithp12, json),
				row(new JLabel("Service account ID"), serviceAccountId),
				row(new JLabel("Admin e-mail"), adminEmail),
				row(new JLabel("Key file"), keyPath, button("Browse", () -> choose(keyPath, false))),
				row(rdbtn_GetUserMailboxes, fromCsv, button("Choose file", () -> {
					JTextField f = new JTextField();
					choose(f, false);
					lblNewLabel_MailboxesCSVPath.setText(f.getText());
					fromCsv.setSelected(!f.getText().isEmpty() || fromCsv.isSelected());
				}), lblNewLabel_MailboxesCSVPath),
				row(button("Sign in", () -> inThread(this::signInGoogle)),
						button("Google Cloud setup", () -> inThread(this::cloudSetup))));
		JPanel microsoft = column("Microsoft 365 source", row(new JLabel("Admin e-mail"), microsoftAdmin),
				row(button("Sign in", () -> inThread(this::signInMicrosoft))));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(google, BorderLayout.NORTH);
		panel.add(microsoft, BorderLayout.CENTER);
		return top(panel);
	}

	private JPanel userSelectionPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table_UserDetails), BorderLayout.CENTER);
		panel.add(row(button("Back", () -> show(card_1, "login_Panel")), button("Next", () -> {
			microsoftSource = false;
			componentEnable();
			show(card_1_1, "filterSetting_Panel");
		})), BorderLayout.SOUTH);
		return panel;
	}

	private JPanel filterSettingPanel() {
		ButtonGroup split = new ButtonGroup();
		split.add(radioButtonMB);
		split.add(rdbtnGb);
		ButtonGroup target = new ButtonGroup();
		JRadioButton toFiles = new JRadioButton("Save to files", true);
		JRadioButton toAccount = new JRadioButton("Migrate to an account");
		target.add(toFiles);
		target.add(toAccount);
		fileFormatSelectedAsDestination = true;
		toFiles.addActionListener(_ -> fileFormatSelectedAsDestination = true);
		toAccount.addActionListener(_ -> fileFormatSelectedAsDestination = false);
		JPanel panel = new JPanel();
		panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
		panel.add(column("Services", row(chckbx_Drive, chckbx_Docs, chckbx_Sheets, chckbx_Slides, chckbx_Jamboard,
				chckbx_GoogleForms, chckbx_GoogleKeep, chckbx_Photos, chckbx_Gmail, chckbx_Contact, chckbx_Calendar)));
		panel.add(column("Options", row(rdbtnDateFilter, new JLabel("from"), editorStartDate, new JLabel("to"), editorEndDate,
				chckbxSkipDuplicate, chckbxSkip_body, chckbxSkip_subject, chckbxSkip_from),
				row(radioButtonMB, spinner_MB, rdbtnGb, spinner_GB, checkBoxSplitPst, chckbxRemove_Attachment,
						chckbxSaveSeperateAttachments),
				row(chckbxNamingconvention, comboBoxNamingConvention, chckbxSkipMigratePreviously)));
		panel.add(column("Destination", row(toFiles, fileFormat, new JLabel("Folder"), destinationPath,
				button("Browse", () -> choose(destinationPath, true))),
				row(toAccount, emailClient, button("Destination sign-in", this::destinationSignIn)),
				row(new JLabel("Gmail user"), userNameOut, new JLabel("Microsoft 365 mail folder"), officeFolderPath)));
		panel.add(row(button("Back", () -> show(card_1_1, "source_Panel")),
				button("Start", () -> inThread(this::startJobs))));
		return top(panel);
	}

	private JPanel downloadPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(new JTable(modelDownloading)), BorderLayout.CENTER);
		progressBar_Downloading.setStringPainted(true);
		lblNoInternetConnection.setForeground(Color.RED);
		lblNoInternetConnection.setVisible(false);
		panel.add(row(progressBar_Downloading, downloadingFileName, lblNewLabel_8, lblNoInternetConnection,
				button("Stop", () -> stop = true), button("Back", () -> show(card_1_1, "filterSetting_Panel"))),
				BorderLayout.SOUTH);
		return panel;
	}

	/* ---- jobs ---- */

	private void signInGoogle() {
		userName = adminEmail.getText().trim();
		GoogleLogin login = new GoogleLogin();
		if (rdbtnLoginWithp12.isSelected()) {
			try {
				GoogleCredential credential = new GoogleCredential.Builder().setTokenServerEncodedUrl(Endpoints.googleToken())
						.setTransport(GoogleNetHttpTransport.newTrustedTransport())
						.setJsonFactory(JacksonFactory.getDefaultInstance())
						.setServiceAccountId(serviceAccountId.getText().trim())
						.setServiceAccountScopes(Collections.singleton("https://www.googleapis.com/auth/admin.directory.user.readonly"))
						.setServiceAccountUser(userName).setServiceAccountPrivateKeyFromP12File(new File(keyPath.getText().trim()))
						.build();
				login.setGoogleCredential(credential);
				login.getUserDetails(credential);
			} catch (Exception e) {
				message("User authorization failed (Access_denied) Please check you entered details!!");
			}
		} else {
			login.googleCredentialsFromJson(keyPath.getText().trim(), userName);
		}
	}

	private void cloudSetup() throws Exception {
		IamPolicy.main(new String[0]);
		message("Google Cloud setup finished.");
	}

	private void signInMicrosoft() throws Exception {
		// ms.access.token hands the app a token instead of the interactive Microsoft sign-in.
		String token = System.getProperty("ms.access.token");
		if (token == null) {
			token = new AccessTokenServiceSource(microsoftAdmin.getText().trim(), true).acquireTokenInteractively();
		}
		graphClient = AccessTokenServiceSource.getGraphClient(token);
		SwingUtilities.invokeLater(() -> {
			microsoftSource = true;
			new UserFetchPanel(this, graphClient, microsoftAdmin.getText().trim()).setVisible(true);
		});
	}

	private void destinationSignIn() {
		String client = String.valueOf(emailClient.getSelectedItem());
		if (client.equals(EmailClient.Gmail.getValue())) {
			inThread(() -> {
				GetGoogleAccessToken.username = userNameOut.getText().trim();
				GetGoogleAccessToken.loginGmail_output(GetGoogleAccessToken.getAccessToken());
				message("Signed in to Gmail as " + GetGoogleAccessToken.username);
			});
		} else if (client.equals(EmailClient.G_Suite.getValue()) || client.equals(EmailClient.Office365.getValue())) {
			new LoginGsuiteUserTable(client.equals(EmailClient.Office365.getValue())).setVisible(true);
		} else {
			message(client + " is not a destination in this version.");
		}
	}

	/** Source users ticked in the table, or those picked in the Microsoft 365 user list. */
	private List<String> selectedUsers() {
		List<String> users = new ArrayList<>();
		if (microsoftSource) {
			for (UserInfo u : UserFetchPanel.selectedUsers) {
				users.add(u.userId);
			}
		} else {
			for (int i = 0; i < table_UserDetails.getRowCount(); i++) {
				if (Boolean.TRUE.equals(table_UserDetails.getValueAt(i, 3))) {
					users.add(table_UserDetails.getValueAt(i, 2).toString());
				}
			}
		}
		return users;
	}

	/** Licensed IDs are recorded; more than the licence allows opens the ID list instead. */
	private boolean idsWithinLicence(List<String> users) throws Exception {
		if (demo) {
			return true;
		}
		List<String> entered = CreateConnection.getEnteredMailIdList();
		for (String u : users) {
			if (!entered.contains(u)) {
				SQLite.insertMailBoxes(u);
				entered.add(u);
			}
		}
		int[] limits = { 0, 10, 50, 100, 250 };
		if (entered.size() > limits[licenceType]) {
			SwingUtilities.invokeAndWait(() -> new ValidationIdPanel(this).setVisible(true));
			return false;
		}
		return true;
	}

	private void startJobs() throws Exception {
		List<String> users = selectedUsers();
		if (users.isEmpty()) {
			message("Please select at least one user.");
			return;
		}
		if (!idsWithinLicence(users)) {
			return;
		}
		List<String> destUsers = LoginGsuiteUserTable.selectedDestinationUsers();
		boolean toGoogle = !fileFormatSelectedAsDestination
				&& EmailClient.G_Suite.getValue().equals(emailClient.getSelectedItem());
		if (toGoogle && (chckbx_Drive.isSelected() || chckbx_GoogleKeep.isSelected()) && !microsoftSource && !confirmMapping(users, destUsers)) {
			return;
		}
		stop = false;
		modelDownloading.setRowCount(0);
		show(card_1_1, "download_Panel");
		String id = serviceAccountId.getText().trim();
		String key = keyPath.getText().trim();
		for (int i = 0; i < users.size() && !stop; i++) {
			String user = users.get(i);
			String dest = destinationPath.getText().trim() + File.separator + user;
			String destUser = i < destUsers.size() ? destUsers.get(i) : "";
			modelDownloading.addRow(new Object[] { i + 1, user, toGoogle ? destUser : dest, "Running", 0, 0, 0, 0, 0, 0, 0, 0 });
			rownCount = i;
			try {
				if (microsoftSource) {
					String folderId = new GraphFolderManager(graphClient).createFolderHierarchy(user, officeFolderPath.getText().trim());
					modelDownloading.setValueAt(folderId == null ? "Folder not created" : "Folder created", i, 3);
					continue;
				}
				new File(dest).mkdirs();
				if (chckbx_Drive.isSelected() && toGoogle) {
					DriveToDriveBackup drive = new DriveToDriveBackup();
					drive.googleCredentials(id, user, key);
					drive.googleCredentialsOut(LoginGsuiteUserTable.serviceAccountId, destUser, LoginGsuiteUserTable.keyPath);
				}
				JCheckBox[] files = { chckbx_Docs, chckbx_Sheets, chckbx_Slides, chckbx_Jamboard };
				GoogleServices[] types = { GoogleServices.Docs, GoogleServices.Sheets, GoogleServices.Slides, GoogleServices.Jamboard };
				for (int t = 0; t < files.length; t++) {
					if (files[t].isSelected()) {
						new com.download.googleapp.GoogleServices(dest).startDownload(types[t].name(), id, user, key);
					}
				}
				if (chckbx_GoogleForms.isSelected()) {
					new GoogleForm(dest).googleCredentials(id, user, key);
				}
				if (chckbx_GoogleKeep.isSelected()) {
					if (toGoogle) {
						KeepToKeep keep = new KeepToKeep();
						keep.googleCredentials(id, user, key);
						keep.googleCredentialsOut(LoginGsuiteUserTable.serviceAccountId, destUser, LoginGsuiteUserTable.keyPath);
					} else {
						new GoogleKeep(dest).googleCredentials(id, user, key);
					}
				}
				if (chckbx_Photos.isSelected()) {
					new PhotosBa().googleCredentails(id, user, key);
				}
				if (chckbx_Drive.isSelected() && !toGoogle) {
					lblNewLabel_8.setText("Drive is copied only to a G Suite account in this version.");
				}
				if (chckbx_Gmail.isSelected() || chckbx_Contact.isSelected() || chckbx_Calendar.isSelected()) {
					lblNewLabel_8.setText("Gmail, Contacts and Calendar backup are not in this version.");
				}
				modelDownloading.setValueAt(stop ? "Stopped" : "Done", i, 3);
			} catch (Exception e) {
				logger.warning("Job for " + user + " failed: " + e);
				modelDownloading.setValueAt("Failed: " + e.getMessage(), i, 3);
			}
		}
	}

	/** Shows the source-to-destination pairs; the dialog's ok goes on, Back leaves the copy. */
	private boolean confirmMapping(List<String> users, List<String> destUsers) throws Exception {
		if (destUsers.size() < users.size()) {
			message("Sign in to the destination and pick one destination user per source user.");
			return false;
		}
		GsuiteOutputUserMaping[] shown = new GsuiteOutputUserMaping[1];
		SwingUtilities.invokeAndWait(() -> {
			GsuiteOutputUserMaping dialog = new GsuiteOutputUserMaping(this);
			DefaultTableModel model = (DefaultTableModel) GsuiteOutputUserMaping.mappingTable.getModel();
			for (int i = 0; i < users.size(); i++) {
				model.addRow(new Object[] { i + 1, users.get(i), destUsers.get(i) });
			}
			shown[0] = dialog;
			dialog.setVisible(true);
		});
		return !shown[0].isDisplayable();
	}

	/* ---- small UI helpers ---- */

	public interface Job {
		void run() throws Exception;
	}

	public static void inThread(Job job) {
		new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				logger.warning(e.toString());
				message(e.getMessage() == null ? e.toString() : e.getMessage());
			}
		}).start();
	}

	private static void message(String text) {
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, text, AllData.messageboxtitle,
				JOptionPane.INFORMATION_MESSAGE, UtilityClass.informationIcon));
	}

	private static void show(JPanel cards, String name) {
		SwingUtilities.invokeLater(() -> ((CardLayout) cards.getLayout()).show(cards, name));
	}

	private void choose(JTextField field, boolean folder) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(folder ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			field.setText(chooser.getSelectedFile().getPath());
		}
	}

	public static JButton button(String text, Runnable action) {
		JButton b = new JButton(text);
		UtilityClass.applyStyledButtonProperties(b);
		b.addActionListener(_ -> action.run());
		return b;
	}

	public static JPanel row(JComponent... parts) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (JComponent c : parts) {
			p.add(c);
		}
		return p;
	}

	/** The component at its preferred height, at the top of the space it is given. */
	public static JPanel top(JComponent c) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(c, BorderLayout.NORTH);
		return p;
	}

	public static JPanel column(String title, JComponent... rows) {
		JPanel p = new JPanel(new GridLayout(0, 1));
		p.setBorder(BorderFactory.createTitledBorder(title));
		for (JComponent c : rows) {
			p.add(c);
		}
		return p;
	}
}
