package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.backup.BackupService;
import com.brirelio.pro.collections.backup.BackupStatus;
import com.brirelio.view.i18n.Ui;

import java.awt.Window;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * A borderless button showing where the backup stands, coloured by state;
 * clicking it opens the backup window.
 */
final class BackupIndicator extends JButton {

    /**
     * Unlike the dialog, the indicator renders the status it is notified with.
     */
    private final BackupService.Listener listener = status -> SwingUtilities.invokeLater(() -> render(status));
    private BackupService service;
    private boolean collectionsUnavailable;
    private boolean paymentsUnavailable;
    private boolean opening;

    BackupIndicator(Consumer<Window> opener) {
        putClientProperty("JButton.buttonType", "borderless");
        setFocusable(false);
        setText(Ui.t("backup.indicator.text"));
        setToolTipText(Ui.t("backup.indicator.tooltip"));
        // The owner window is looked up at click time.
        addActionListener(event -> opener.accept(SwingUtilities.getWindowAncestor(this)));
    }

    void bind(BackupService backup) {
        // Unbinding first means that binding again, even to the same service, never leaves two
        // listeners registered.
        unbind();
        service = backup;
        backup.addListener(listener);
        render(backup.status());
    }

    void unbind() {
        if (service != null) {
            service.removeListener(listener);
            service = null;
        }
    }

    /**
     * Which parts of the workspace are unavailable, and whether it is opening.
     * While either part is unavailable and backup is configured, the indicator
     * shows backup as paused.
     */
    void setCoverage(boolean collections, boolean payments, boolean opening) {
        this.collectionsUnavailable = collections;
        this.paymentsUnavailable = payments;
        this.opening = opening;
        // Before bind() the flags are only stored, and the first render uses them.
        if (service != null) {
            render(service.status());
        }
    }

    private void render(BackupStatus status) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        // Unavailable parts never mark backup as paused while it is not configured.
        boolean paused = (collectionsUnavailable || paymentsUnavailable)
                && status.getState() != BackupStatus.State.NOT_CONFIGURED;
        setText(paused ? BackupStatusText.pausedLabel() : BackupStatusText.label(status, zone, today));
        String color = paused ? "App.warningColor" : BackupStatusText.colorKey(status.getState());
        // While opening, an up-to-date backup is shown without colour.
        if (opening && status.getState() == BackupStatus.State.UP_TO_DATE) {
            color = null;
        }
        putClientProperty("FlatLaf.style", color == null ? null : "foreground: $" + color + ";");
        String explanation = paused
                ? BackupStatusText.workspaceUnavailable(collectionsUnavailable, paymentsUnavailable)
                : BackupStatusText.explanation(status, zone, today);
        // The tooltip is HTML, so both texts are escaped the same way as the dialog paragraphs.
        setToolTipText("<html><body style='width: 320px'>"
                + escape(explanation) + "<br><br>"
                + escape(Ui.t("backup.indicator.clickToOpen"))
                + "</body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
