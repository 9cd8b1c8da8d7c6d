package app;

import com.api.google.GoogleLogincheck;
import com.aspose.email.IEWSClient;
import com.download.email.ExtraFoldersGsuite;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.main.MainFrame;
import com.obbera.resource.GoogleLogin;
import com.util.OfficeOutputLogin;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Destination sign-in window: a Google Workspace destination (service account with a P12 or JSON
 * key) or a Microsoft 365 destination over EWS. After sign-in the "panel1test" card lists the
 * destination users.
 */
public class LoginGsuiteUserTable extends JFrame {

	private static final long serialVersionUID = 1L;

	public static JPanel contentPane;
	public static JTable table_UserDetailsOutput = new JTable(
			new DefaultTableModel(new Object[0][], new String[] { "No.", "Name", "User ID", "Select" }) {
				private static final long serialVersionUID = 1L;

				@Override
				public Class<?> getColumnClass(int c) {
					return c == 3 ? Boolean.class : Object.class;
				}
			});
	public static JTable table_2 = new JTable(new DefaultTableModel(new Object[0][], new String[] { "No.", "Impersonated ID" }));
	public static boolean changePanel_3 = true;
	public static String serviceAccountId = "";
	public static String keyPath = "";
	public static boolean loginWithP12 = true;

	private final JTextField accountField = new JTextField(28);
	private final JTextField adminField = new JTextField(28);
	private final JTextField keyField = new JTextField(28);
	private final JPasswordField passwordField = new JPasswordField(20);

	public LoginGsuiteUserTable(boolean office) {
		super(office ? "Microsoft 365 destination" : "Google Workspace destination");
		setSize(720, 460);
		setLocationRelativeTo(null);
		contentPane = new JPanel(new CardLayout());
		setContentPane(contentPane);
		JPanel login = new JPanel(new GridLayout(0, 1));
		if (office) {
			login.add(MainFrame.row(new JLabel("Admin e-mail"), adminField));
			login.add(MainFrame.row(new JLabel("Password"), passwordField));
			login.add(MainFrame.row(MainFrame.button("Sign in", () -> MainFrame.inThread(this::signInOffice))));
		} else {
			JRadioButton p12 = new JRadioButton("P12 key", true);
			JRadioButton json = new JRadioButton("JSON key");
			javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
			group.add(p12);
			group.add(json);
			login.add(MainFrame.row(p12, json));
			login.add(MainFrame.row(new JLabel("Service account ID"), accountField));
			login.add(MainFrame.row(new JLabel("Admin e-mail"), adminField));
			login.add(MainFrame.row(new JLabel("Key file"), keyField, MainFrame.button("Browse", () -> {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					keyField.setText(chooser.getSelectedFile().getPath());
				}
			})));
			login.add(MainFrame.row(MainFrame.button("Sign in", () -> MainFrame.inThread(() -> signInGoogle(p12.isSelected())))));
		}
		contentPane.add(MainFrame.top(login), "login");
		JPanel users = new JPanel(new BorderLayout());
		JPanel tables = new JPanel(new GridLayout(1, office ? 2 : 1));
		tables.add(new JScrollPane(table_UserDetailsOutput));
		if (office) {
			tables.add(new JScrollPane(table_2));
		}
		users.add(tables, BorderLayout.CENTER);
		JPanel buttons = MainFrame.row(MainFrame.button("Back", () -> ((CardLayout) contentPane.getLayout()).show(contentPane, "login")),
				MainFrame.button("Done", () -> {
					if (office) {
						MainFrame.inThread(OfficeOutputLogin::getOfficeSelectedList);
					}
					setVisible(false);
				}));
		if (office) {
			buttons.add(MainFrame.button("Impersonated IDs", () -> new OfficeUsers(this).setVisible(true)));
		}
		users.add(buttons, BorderLayout.SOUTH);
		contentPane.add(users, "panel1test");
	}

	private void signInGoogle(boolean p12) throws Exception {
		serviceAccountId = accountField.getText().trim();
		keyPath = keyField.getText().trim();
		loginWithP12 = p12;
		String admin = adminField.getText().trim();
		if (p12) {
			new GoogleLogincheck().googleCredentialsOutput(serviceAccountId, admin, keyPath);
		} else {
			GoogleCredential credential = GoogleCredential
					.fromStream(new FileInputStream(keyPath), GoogleNetHttpTransport.newTrustedTransport(),
							JacksonFactory.getDefaultInstance())
					.createScoped(Collections.singleton("https://www.googleapis.com/auth/admin.directory.user.readonly"))
					.createDelegated(admin);
			new GoogleLogin().getUserDetailsOutput(credential);
		}
	}

	private void signInOffice() throws Exception {
		IEWSClient client = ExtraFoldersGsuite.getConnectionToOffice365(adminField.getText().trim(),
				new String(passwordField.getPassword()));
		OfficeOutputLogin.getOfficeID(client);
		((CardLayout) contentPane.getLayout()).show(contentPane, "panel1test");
	}

	/** The destination users ticked in the list, in table order. */
	public static List<String> selectedDestinationUsers() {
		List<String> users = new ArrayList<>();
		for (int i = 0; i < table_UserDetailsOutput.getRowCount(); i++) {
			if (Boolean.TRUE.equals(table_UserDetailsOutput.getValueAt(i, 3))) {
				users.add(table_UserDetailsOutput.getValueAt(i, 2).toString());
			}
		}
		return users;
	}
}
