package com.code;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

/**
 * The licence of the converter: the activation server checks a key, and {@link #activated} lifts the
 * demo cap. The server's address is the system property
 * com.code.activationUrl (default: the product site's activation page).
 */
public class ActivateSoftware {
	public static MainApp mainApp;
	public static boolean activated;

	private final String softwareName;
	private final String key;

	public ActivateSoftware(String softwareName, String key) {
		this.softwareName = softwareName;
		this.key = key;
	}

	/** Asks the activation server; true only when it answers "1" for this key. */
	public static boolean checkLicenseStatus(String key) {
		String message;
		try {
			String url = System.getProperty("com.code.activationUrl",
					SoftwareInfo.websiteurl + "/activation-tool/zimbra-tool-activation.php?");
			HttpURLConnection conn = (HttpURLConnection) URI.create(url + "activation_key="
					+ URLEncoder.encode(key, StandardCharsets.UTF_8) + "&software="
					+ URLEncoder.encode(SoftwareInfo.softwareName, StandardCharsets.UTF_8)).toURL().openConnection();
			conn.setUseCaches(false);
			if (conn.getResponseCode() == 200
					&& new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().equals("1"))
				return true;
			message = "Invalid Activation Key.";
		} catch (Exception e) {
			message = "Unable to reach the activation server.";
		}
		JOptionPane.showMessageDialog(mainApp, message, SoftwareInfo.softwareName, JOptionPane.WARNING_MESSAGE);
		return false;
	}

	/** Sets the licence state the demo cap reads; Activation keeps the key in its licence file. */
	public boolean saveKey(boolean activate) {
		activated = activate;
		return true;
	}
}
