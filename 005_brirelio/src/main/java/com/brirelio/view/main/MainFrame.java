package com.brirelio.view.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import com.brirelio.pro.collections.ui.BackupUi;
import com.brirelio.pro.collections.ui.CollectionsPanel;
import com.brirelio.pro.collections.ui.ImportFileReader;
import com.brirelio.pro.license.ui.LicenseIndicator;
import com.brirelio.pro.payments.ui.PaymentsPanel;
import com.brirelio.pro.profile.active.ActiveProfileService;
import com.brirelio.pro.ui.ColumnMappingsSettingsAction;
import com.brirelio.pro.ui.PaymentProfilesDialog;
import com.brirelio.view.AppEdition;
import com.brirelio.view.AppLinks;
import com.brirelio.view.AppearanceDialog;
import com.brirelio.view.ExternalLinks;
import com.brirelio.generator.SepaFileGenerator;
import com.brirelio.view.IGenerator;
import com.brirelio.view.main.center.FormPanel;
import com.brirelio.view.LanguageDialog;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.i18n.Ui;

import net.miginfocom.swing.MigLayout;

/**
 * The main window: the workspace tabs ({@link WorkspaceNavigation}) over one card per
 * {@link Workspace} ({@link WorkspaceCards}), the licence and backup indicators, the settings and
 * help menus, and a status line. The last workspace shown is reopened at the next start.
 */
public class MainFrame extends JFrame {

    private final IGenerator generator;
    private final BackupUi backupUi = new BackupUi();
    private final WorkspaceCards cards = new WorkspaceCards();
    private final WorkspaceNavigation navigation = new WorkspaceNavigation(this::show);
    private final WorkspacePreferences preferences = new WorkspacePreferences();
    private final PaymentsPanel paymentsPanel = new PaymentsPanel(new ImportFileReader());
    private final CollectionsPanel collectionsPanel = new CollectionsPanel(new ImportFileReader());
    private final LicenseIndicator licenseIndicator = new LicenseIndicator(this, this::exit);
    private final JLabel status = new JLabel();
    private final FormPanel form;
    /** Panels' {@code shutdown()} calls, run on exit. */
    private final List<Runnable> shutdowns = new ArrayList<>();
    private boolean exiting;

    public MainFrame(IGenerator generator) {
        super(AppEdition.PRODUCT_NAME);
        this.generator = generator;

        cards.addWorkspace(Workspace.HOME, new HomePanel(this::show, backupUi));
        cards.addWorkspace(Workspace.PAYMENTS, paymentsPanel);
        backupUi.connectPayments(paymentsPanel);
        shutdowns.add(paymentsPanel::shutdown);
        cards.addWorkspace(Workspace.COLLECTIONS, collectionsPanel);
        backupUi.connect(collectionsPanel);
        shutdowns.add(collectionsPanel::shutdown);
        form = new FormPanel(this);
        if (generator instanceof SepaFileGenerator) {
            ((SepaFileGenerator) generator).setView(form);
        }
        cards.addWorkspace(Workspace.FILE_GENERATOR, form);
        cards.addWorkspace(Workspace.XML_TOOLS, new XmlToolsPanel(this));

        JPanel header = new JPanel(new MigLayout("insets 6 12 0 12, fillx", "[]push[]8[]8[]4[]", "[]"));
        header.add(navigation);
        header.add(backupUi.indicator());
        header.add(licenseIndicator);
        header.add(menuButton(Ui.t("menu.settings"), settingsMenu()));
        header.add(menuButton(Ui.t("menu.help"), helpMenu()));

        status.setBorder(BorderFactory.createEmptyBorder(4, 14, 6, 14));
        status.putClientProperty("FlatLaf.style", "foreground: $Label.disabledForeground;");
        refreshStatus();

        JPanel content = new JPanel(new BorderLayout());
        content.add(header, BorderLayout.NORTH);
        content.add(cards, BorderLayout.CENTER);
        content.add(status, BorderLayout.SOUTH);
        setContentPane(content);

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        NativeQuit.install(this::exit);

        // Both workspaces open at start, so the backup covers them whichever tab is shown.
        paymentsPanel.open();
        collectionsPanel.open();
        show(preferences.lastWorkspace());
        setMinimumSize(new Dimension(900, 600));
        setSize(new Dimension(1180, 800));
        ScreenFit.fit(this);
        setLocationRelativeTo(null);
    }

    public IGenerator getGenerator() {
        return generator;
    }

    public LicenseIndicator getLicenseIndicator() {
        return licenseIndicator;
    }

    public BackupUi getBackupUi() {
        return backupUi;
    }

    public void setStatus(AppStatus appStatus) {
        status.setText(appStatus.text());
    }

    /** Back to the resting status once a task's result has been shown. */
    public void refreshStatus() {
        setStatus(AppStatus.READY);
    }

    /** Shows a workspace (home when it has no card yet) and remembers it for the next start. */
    void show(Workspace workspace) {
        Workspace shown = cards.show(workspace) ? workspace : Workspace.HOME;
        if (shown != workspace) {
            cards.show(shown);
        }
        navigation.select(shown);
        preferences.remember(shown);
        if (shown == Workspace.PAYMENTS) {
            paymentsPanel.open();
            paymentsPanel.workspaceShown();
        } else if (shown == Workspace.COLLECTIONS) {
            collectionsPanel.open();
            collectionsPanel.workspaceShown();
        } else if (shown == Workspace.FILE_GENERATOR) {
            form.refreshLists();
        }
    }

    /** Ends the session: finishes a pending backup, shuts the panels down, then leaves. */
    void exit() {
        if (exiting) {
            return;
        }
        exiting = true;
        backupUi.finishBeforeExit(this, () -> {
            shutdowns.forEach(Runnable::run);
            backupUi.stop();
            dispose();
            System.exit(0);
        });
    }

    private JPopupMenu settingsMenu() {
        JPopupMenu menu = new JPopupMenu();
        menu.add(item(Ui.t("menu.settings.language"), () -> new LanguageDialog(this).setVisible(true)));
        menu.add(item(Ui.t("menu.settings.appearance"), () -> new AppearanceDialog(this).setVisible(true)));
        menu.add(item(Ui.t("menu.settings.columnMappings"), () -> {
            ColumnMappingsSettingsAction.open(this);
            form.refreshLists();
        }));
        menu.add(item(Ui.t("menu.settings.paymentProfiles"), () -> {
            new PaymentProfilesDialog(this, new ActiveProfileService()).setVisible(true);
            form.refreshLists();
        }));
        return menu;
    }

    private JPopupMenu helpMenu() {
        JPopupMenu menu = new JPopupMenu();
        menu.add(link(Ui.t("menu.help.guides"), AppLinks.go(AppLinks.Topic.GUIDES)));
        menu.add(link(Ui.t("menu.help.csvExcel"), AppLinks.go(AppLinks.Topic.CSV_EXCEL)));
        menu.add(link(Ui.t("menu.help.validationErrors"), AppLinks.go(AppLinks.Topic.VALIDATION_ERRORS)));
        menu.add(link(Ui.t("menu.help.support"), AppLinks.go(AppLinks.Topic.SUPPORT)));
        menu.addSeparator();
        menu.add(link(Ui.t("menu.help.website"), AppLinks.localize(AppLinks.WEBSITE)));
        menu.add(link(Ui.t("menu.help.checkUpdates"), AppLinks.localize(AppLinks.CHECK_UPDATES)));
        menu.add(link(Ui.t("menu.help.privacy"), AppLinks.localize(AppLinks.PRIVACY)));
        menu.add(link(Ui.t("menu.help.contact"), AppLinks.CONTACT));
        return menu;
    }

    private JMenuItem link(String text, String url) {
        return item(text, () -> ExternalLinks.open(url, this));
    }

    private static JMenuItem item(String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        return item;
    }

    private static JButton menuButton(String text, JPopupMenu menu) {
        JButton button = new JButton(text + " \u25BE");
        button.putClientProperty("JButton.buttonType", "toolBarButton");
        button.setFocusable(false);
        // Right-aligned under the button, so the menu stays inside the window.
        button.addActionListener(e -> menu.show(button, button.getWidth() - menu.getPreferredSize().width,
                button.getHeight()));
        return button;
    }
}
