package com.tool.activation;

import com.main.MainFrame;
import com.tool.info.AllData;
import com.tool.info.LicDetailsControl;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Activation: sends the entered key to the activation address (AllData.ToolUri, or the
 * system property gsuite.activation.url) and leaves the demo only when that server answers 200
 * with a licence type 1 to 4.
 */
public class DialogTests {

	public static final String ACTIVATION_URL = System.getProperty("gsuite.activation.url", AllData.ToolUri);

	/** Returns the licence type the server grants, or 0 when it refuses or can't be reached. */
	public static int activate(String key) {
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(ACTIVATION_URL + "key="
					+ URLEncoder.encode(key, StandardCharsets.UTF_8))).timeout(Duration.ofSeconds(30)).build();
			HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() == 200) {
				int type = Integer.parseInt(response.body().trim());
				return type >= 1 && type <= 4 ? type : 0;
			}
		} catch (Exception e) {
			MainFrame.logger.warning("Activation failed: " + e);
		}
		return 0;
	}

	/** Asks for the key; on success the program leaves the demo with the granted licence. */
	public static void showActivation(MainFrame frame) {
		String key = JOptionPane.showInputDialog(frame, "Enter the activation key:", AllData.messageboxtitle,
				JOptionPane.PLAIN_MESSAGE);
		if (key == null || key.isBlank()) {
			return;
		}
		int type = activate(key.trim());
		if (type > 0) {
			MainFrame.licenceType = type;
			MainFrame.demo = false;
		}
		JOptionPane.showMessageDialog(frame,
				type > 0 ? "Activated: " + LicDetailsControl.getLicDetails(type) : "Activation refused. The demo stays on.",
				AllData.messageboxtitle, JOptionPane.INFORMATION_MESSAGE,
				new ImageIcon(DialogTests.class.getResource("/act.gif")));
	}
}
