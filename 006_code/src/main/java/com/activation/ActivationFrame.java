package com.activation;

import com.code.All_Data;
import com.code.ConnectionToG_suit;
import com.code.LicenseRestriction;

import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Activation dialog: sends the order number and activation key to the activation URL (the one
 * ConnectionToG_suit names, on the host of the setting activation.server if given) and stores
 * them with LicenseRestriction.databaseFile only when the server accepts them (answer 1).
 */
public class ActivationFrame extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JTextField orderField = new JTextField(20);
	private final JTextField keyField = new JTextField(20);

	public ActivationFrame(JFrame parent) {
		super(parent, All_Data.messageboxtitle + " - Activation", true);
		JPanel panel = new JPanel(new GridLayout(3, 2, 6, 6));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel("Order number"));
		panel.add(orderField);
		panel.add(new JLabel("Activation key"));
		panel.add(keyField);
		JButton activate = new JButton("Activate");
		activate.addActionListener(_ -> activate());
		panel.add(new JLabel());
		panel.add(activate);
		setContentPane(panel);
		pack();
		setLocationRelativeTo(parent);
	}

	private void activate() {
		String order = orderField.getText().trim(), key = keyField.getText().trim();
		int type = 1;
		try {
			HttpURLConnection conn = (HttpURLConnection) URI.create(ConnectionToG_suit.toolURL(0) + "order_no="
					+ URLEncoder.encode(order, StandardCharsets.UTF_8) + "&activation_key="
					+ URLEncoder.encode(key, StandardCharsets.UTF_8) + "&type=" + type).toURL().openConnection();
			conn.setUseCaches(false);
			String response = "";
			if ("ok".equalsIgnoreCase(conn.getResponseMessage()))
				try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
					for (String line; (line = in.readLine()) != null;)
						response = line.trim();
				}
			if (response.equals("1")) {
				LicenseRestriction.databaseFile(order, key, type);
				JOptionPane.showMessageDialog(this, "Activated.", All_Data.messageboxtitle, JOptionPane.INFORMATION_MESSAGE);
				dispose();
			} else
				JOptionPane.showMessageDialog(this, "Activation refused (" + conn.getResponseCode() + ").",
						All_Data.messageboxtitle, JOptionPane.WARNING_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Activation failed: " + ex.getMessage(), All_Data.messageboxtitle,
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
