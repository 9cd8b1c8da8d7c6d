/*
 * Shows a dialog where the user enters an activation key, checks the key and, when it passes,
 * records it on disk and switches the main window out of demo mode. A click on the button checks
 * for an empty key and for connectivity on the event thread, then starts a worker thread. The
 * worker calls ActivateSoftware.checkLicenseStatus, then saveKey, then writedatainfile, then
 * updates MainApp and ActivateSoftware.mainApp. The worker and the constructor share the key field
 * and the loading label, which must be built before any click.
 */
package com.code;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class Activation extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTextField keyTextField_1;
	private JLabel lblNewLabel_3;

	/**
	 * Create the dialog.
	 */
	public Activation(MainApp mapp, boolean enable) {
		// The second argument is JDialog's modal flag, so passing true blocks input to mapp while
		// this dialog is open.
		super(mapp, enable);
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(SoftwareInfo.softwareName);
		setBounds(100, 100, 467, 279);
		// Centering on the screen replaces the 100,100 position from setBounds but keeps the
		// 467x279 size.
		setLocationRelativeTo(null);
		setIconImage(Toolkit.getDefaultToolkit().getImage(MainApp.class.getResource("/55.png")));

		contentPane = new JPanel();
		contentPane.setBackground(new Color(255, 255, 255));
		contentPane.setBorder(new LineBorder(SoftwareInfo.normalColor1));
		setContentPane(contentPane);
		// With no layout manager, each component's setBounds call below fixes its pixel position
		// and size.
		contentPane.setLayout(null);

		JButton btnNewButton = new JButton("Activate");
		btnNewButton.setBackground(Color.WHITE);
		btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnNewButton.setFocusable(false);
		btnNewButton.setFocusTraversalKeysEnabled(false);
		btnNewButton.setFocusPainted(false);
		btnNewButton.setContentAreaFilled(false);
		btnNewButton.setOpaque(true);
		btnNewButton.setForeground(SoftwareInfo.normalColor1);
		btnNewButton.setBorder(new LineBorder(SoftwareInfo.normalColor1));
		// Hovering fills the button with the theme colour and white text; on exit a null
		// background lets the panel's white show through again.
		btnNewButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				btnNewButton.setForeground(Color.WHITE);
				btnNewButton.setBackground(SoftwareInfo.normalColor1);
				btnNewButton.setBorder(new LineBorder(SoftwareInfo.normalColor1));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				btnNewButton.setForeground(SoftwareInfo.normalColor1);
				btnNewButton.setBackground(null);
				btnNewButton.setBorder(new LineBorder(SoftwareInfo.normalColor1));
			}
		});
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Trimming means a key of only spaces counts as empty and never reaches the
				// network checks.
				if (keyTextField_1.getText().trim().isEmpty()) {
					JOptionPane.showMessageDialog(Activation.this, "Activation Key can't be empty.",
							SoftwareInfo.softwareName, JOptionPane.WARNING_MESSAGE);
				} else if (!checkInternet()) {
					JOptionPane.showMessageDialog(Activation.this, "Please check your internet connection !",
							SoftwareInfo.softwareName, JOptionPane.WARNING_MESSAGE);
				} else {
					// Key checking and saving run on a separate thread so the click handler
					// returns at once.
					Thread innerThread = new Thread(new Runnable() {

						@Override
						public void run() {

							// 0. check the activation key
							boolean validLicense = ActivateSoftware.checkLicenseStatus(keyTextField_1.getText().trim());

							// On a false result the thread ends with no message, and the button
							// stays enabled.
							if (!validLicense) {
								return;
							} else {
								// The button is disabled and the loading animation shown only once
								// the key has passed, while it is being saved.
								btnNewButton.setEnabled(false);
								lblNewLabel_3.setVisible(true);
							}

							// 1. saving data in computer
							ActivateSoftware activate = new ActivateSoftware(SoftwareInfo.softwareName,
									keyTextField_1.getText().trim());

							boolean activatedDone = activate.saveKey(true);

							if (activatedDone) {
								// ------------saving file for
								// keyActivation---------------------------------------------
								File licFile = null;
								// An os.name containing "windows" selects
								// APPDATA\<name>\Activation.lic; any other system uses
								// ~/Library/Application Support/<name>/licenseOnline.lic.
								if (System.getProperty("os.name").toLowerCase().contains("windows")) {
									licFile = new File(System.getenv("APPDATA") + File.separator + SoftwareInfo.softwareName + File.separator
											+ "Activation.lic");
								} else {
									licFile = new File(System.getProperty("user.home") + File.separator + "Library"
											+ File.separator + "Application Support" + File.separator + SoftwareInfo.softwareName
											+ File.separator + "licenseOnline.lic");
								}

								// writedatainfile returns nothing and catches its own errors, so
								// the steps below run whether or not the file was written.
								writedatainfile(licFile, keyTextField_1.getText().trim());

								ActivateSoftware.mainApp.setTitle(SoftwareInfo.softwareName + "(Activated)");
								MainApp.demo = false;
								MainApp.managePurchaseMenuItem(false);
								btnNewButton.setEnabled(true);
								lblNewLabel_3.setVisible(false);
								ActivateSoftware.mainApp.btnNewButton_1.setVisible(false);
								JOptionPane.showMessageDialog(Activation.this, "Software has been activated.",
										SoftwareInfo.softwareName, JOptionPane.INFORMATION_MESSAGE);
								// showMessageDialog blocks until the user closes it, so the dialog
								// is disposed only after the success message is acknowledged.
								dispose();
							} else {
								btnNewButton.setEnabled(true);
								lblNewLabel_3.setVisible(false);
								JOptionPane.showMessageDialog(Activation.this,
										"Unable to activate the software. Contact to Support Team.",
										SoftwareInfo.softwareName, JOptionPane.WARNING_MESSAGE);
							}
						}
					});

					innerThread.start();

				}
			}
		});
		btnNewButton.setBounds(197, 177, 115, 35);
		contentPane.add(btnNewButton);

		JLabel lblNewLabel_1 = new JLabel("");
		lblNewLabel_1.setBounds(30, 24, 161, 186);
		lblNewLabel_1.setIcon(new ImageIcon(MainApp.class.getResource("/112.png")));
		contentPane.add(lblNewLabel_1);

		keyTextField_1 = new JTextField();
		keyTextField_1.setColumns(10);
		keyTextField_1.setBounds(197, 119, 244, 29);
		contentPane.add(keyTextField_1);

		JLabel lblNewLabel_2 = new JLabel("Activation Key");
		lblNewLabel_2.setForeground(new Color(20, 28, 66));
		lblNewLabel_2.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblNewLabel_2.setBounds(197, 84, 223, 29);
		contentPane.add(lblNewLabel_2);

		lblNewLabel_3 = new JLabel("");
		lblNewLabel_3.setVisible(false);
		lblNewLabel_3.setBounds(322, 177, 80, 35);
		lblNewLabel_3.setIcon(new ImageIcon(
				MainApp.class.getResource("/loading.gif")));
		contentPane.add(lblNewLabel_3);
	}

	public boolean checkInternet() {
		try {
			final URL url = new URL("http://www.google.com");
			final URLConnection conn = url.openConnection();
			conn.connect();
		} catch (Exception | Error e) {
			return false;
		}
		return true;
	}

	/**
	 * Stores the key as Base64 of its bytes in the platform default charset, with no newline; for
	 * example "abc" is written as "YWJj".
	 */
	public void writedatainfile(File licFile, String activationId) {
		BufferedWriter bufferedWriter = null;
		String inputDetails = activationId;
		try {
			// Opening a PrintWriter on the file creates or truncates it, so the append-mode
			// FileWriter below starts from an empty file.
			PrintWriter clear = new PrintWriter(licFile);
			clear.print("");
			clear.close();
			FileWriter writer = new FileWriter(licFile, true);
			bufferedWriter = new BufferedWriter(writer);

			// ------------------Encode ID in
			// Base64------------------------------------
			String BasicBase64format = Base64.getEncoder().encodeToString(inputDetails.getBytes());

			bufferedWriter.write(BasicBase64format);

		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell whether the key reached the
			// file.
			e.printStackTrace();
		} finally {
			try {
				// Closing the BufferedWriter flushes the encoded text and closes the FileWriter;
				// it is null only when an exception came before it was created.
				if (bufferedWriter != null)
					bufferedWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
}
