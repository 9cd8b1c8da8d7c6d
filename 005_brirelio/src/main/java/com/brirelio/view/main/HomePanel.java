package com.brirelio.view.main;

import com.formdev.flatlaf.FlatClientProperties;
import com.brirelio.pro.collections.ui.BackupUi;
import com.brirelio.pro.collections.ui.ResponsivePage;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.i18n.Ui;

import java.awt.BorderLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/** Home screen: one card-style entry per workspace, plus an optional data-protection card. */
final class HomePanel extends JPanel {

	private final JLabel protectionText = new JLabel();
	private final JButton protectionAction = new JButton();
	/** Action performed by the data-protection button; updated on each render. */
	private BackupUi.Action protectionChoice = BackupUi.Action.NONE;

	/**
	 * @param navigator invoked when the user opens a workspace
	 */
	HomePanel(Consumer<Workspace> navigator) {
		this(navigator, null);
	}

	/**
	 * @param navigator invoked when the user opens a workspace
	 * @param backupUi  the backup controls, or {@code null} for no data-protection card
	 */
	HomePanel(Consumer<Workspace> navigator, BackupUi backupUi) {
		super(new BorderLayout());
		setOpaque(false);

		JPanel page = LaunchCards.page(Ui.t("home.title"), Ui.t("home.subtitle"));

		// Indexes follow argument order: 0 payments, 1 collections, 2 file generator, 3 XML tools.
		// The cards below must use the same mapping.
		JButton[] open = LaunchCards.equalWidthButtons(Ui.t("home.open.payments"), Ui.t("home.open.collections"),
				Ui.t("home.open.fileGenerator"), Ui.t("home.open.xmlTools"));

		LaunchCards.addCard(page, entry(navigator, Workspace.PAYMENTS, Ui.t("home.payments.description"), open[0]));
		LaunchCards.addCard(page, entry(navigator, Workspace.COLLECTIONS, Ui.t("home.collections.description"), open[1]));
		LaunchCards.addCard(page, entry(navigator, Workspace.FILE_GENERATOR, Ui.t("home.fileGenerator.description"), open[2]));
		LaunchCards.addCard(page, entry(navigator, Workspace.XML_TOOLS, Ui.t("home.xmlTools.description"), open[3]));

		// Data-protection card after the workspaces, only when backup is available.
		if (backupUi != null) {
			LaunchCards.addCard(page, dataProtection(backupUi));
		}

		ResponsivePage centered = new ResponsivePage(new BorderLayout());
		centered.setOpaque(false);
		centered.add(page, BorderLayout.NORTH);

		JScrollPane scroll = ResponsivePage.scrollPane(centered);
		scroll.setOpaque(false);
		// The viewport has its own opacity, so it is cleared too, letting the parent background
		// show through.
		scroll.getViewport().setOpaque(false);
		add(scroll, BorderLayout.CENTER);
	}

	private static JPanel entry(Consumer<Workspace> navigator, Workspace workspace,
			String description, JButton open) {
		return LaunchCards.card(null, workspace.label(), description, open, _ -> navigator.accept(workspace));
	}

	/** Data-protection card: status line plus one action, refreshed from the live {@link BackupUi.HomeLine}. */
	private JPanel dataProtection(BackupUi backupUi) {
		JPanel card = Cards.createCard(
				new MigLayout("insets 12 18 12 18, fillx, hidemode 3", "[]16[grow,fill]16[]", "[]"));

		JLabel title = new JLabel(Ui.t("home.dataProtection"));
		title.putClientProperty(FlatClientProperties.STYLE, "font: bold;");
		card.add(title, "aligny center");
		// wmin 0 lets the status label shrink instead of pushing the button out.
		card.add(protectionText, "wmin 0, aligny center"); // status, grows, vertically centered
		// The action is read at click time, so it follows the latest render. The window is also
		// looked up then, and is null while the panel is not in a window.
		protectionAction.addActionListener(_ -> backupUi.perform(protectionChoice, SwingUtilities.getWindowAncestor(this)));
		card.add(protectionAction, "aligny center");

		// Re-render whenever the backup state changes.
		Runnable render = () -> render(backupUi.homeLine());
		backupUi.addChangeListener(render);
		// Run once now so the card shows the current state before the first change.
		render.run();
		return card;
	}

	private void render(BackupUi.HomeLine line) {
		// HTML-escape the status text; the color comes from a theme key via FlatLaf.style.
		protectionText.setText("<html>" + line.text().replace("&", "&amp;").replace("<", "&lt;") + "</html>");
		protectionText.putClientProperty(FlatClientProperties.STYLE,
				"foreground: " + (line.colorKey() == null ? "$Label.disabledForeground" : "$" + line.colorKey()) + ";");
		protectionChoice = line.action();
		// NONE hides the button, and hidemode 3 gives the hidden button no space.
		protectionAction.setVisible(line.action() != BackupUi.Action.NONE);
		protectionAction.setText(line.action().label());
	}

	/** Current data-protection message (for tests). */
	String dataProtectionText() {
		return protectionText.getText();
	}

	/** The data-protection action button (for tests). */
	JButton dataProtectionAction() {
		return protectionAction;
	}
}
