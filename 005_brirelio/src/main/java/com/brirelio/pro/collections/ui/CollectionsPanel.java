/*
 * Drives a Swing screen for direct-debit collections: a creditor selector, a status banner and
 * three tabs listing collection batches, customer mandates and generated export records, swapped
 * by a CardLayout against a fallback card used when opening fails. Opening, reviewing, importing
 * and generating each run on a SwingWorker bracketed by setBusy, which locks the actions and
 * reports a critical operation until done() runs. refresh() is the hub: it takes a new snapshot
 * from the service, filters and sorts rows for the selected creditor, restores selections by id,
 * then updates the banner and button states. Generation is gated by a review cached with its batch
 * id and the batch's updatedAt stamp, so a new selection, edit, import or export clears it and
 * forces a fresh review. While a writable workspace is open a backup source is attached, and it is
 * released before the service closes on shutdown or before a restore.
 */
package com.brirelio.pro.collections.ui;

import com.formdev.flatlaf.util.UIScale;
import com.brirelio.pro.collections.CollectionsWorkspaceService;
import com.brirelio.pro.collections.CreditorLookup;
import com.brirelio.pro.collections.backup.BackupService;
import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.export.CollectionValidationException;
import com.brirelio.pro.collections.export.ExportOutcome;
import com.brirelio.pro.collections.imports.CustomerImportResult;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.imports.CustomerImportTemplate;
import com.brirelio.pro.collections.model.BatchStatus;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.DestinationState;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.collections.model.MandateStatus;
import com.brirelio.pro.collections.repeat.RepeatPlan;
import com.brirelio.pro.collections.review.CollectionReview;
import com.brirelio.pro.collections.review.ReviewFinding;
import com.brirelio.pro.collections.store.CollectionsStore;
import com.brirelio.pro.collections.store.WorkspaceLoad;
import com.brirelio.pro.collections.store.WorkspaceLockedException;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.profile.ProfileStore;
import com.brirelio.pro.profile.active.ActiveProfileService;
import com.brirelio.pro.ui.ProfileManagementController;
import com.brirelio.pro.ui.ProfileManagerDialog;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.AppLinks;
import com.brirelio.view.BusinessDataChanges;
import com.brirelio.view.CriticalOperations;
import com.brirelio.view.ExportFileNames;
import com.brirelio.view.ExternalLinks;
import com.brirelio.view.InputTemplates;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.GenerationResultCard;
import com.brirelio.view.custom.Links;
import com.brirelio.view.custom.WrappingLabel;
import com.brirelio.view.i18n.Ui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * The Collections screen: collection batches, customers with their mandates, and the
 * history of generated files, backed by a {@link CollectionsWorkspaceService}.
 *
 * <p>Worker threads only call the service; every Swing change happens on the EDT.</p>
 *
 * <p>The panel shows either the workspace (possibly read-only, with the load status
 * in a banner) or, when the workspace could not be opened, a screen that offers a
 * retry and the backup dialog.</p>
 */
@SuppressWarnings("PMD.TooManyMethods")
public final class CollectionsPanel extends JPanel implements RestoreHost {

    /**
     * Keys of the two CardLayout cards: the tabbed workspace and the open-failure screen.
     * showWorkspaceCard and showUnavailable switch between them by these names.
     */
    private static final String CARD_WORKSPACE = "workspace";
    private static final String CARD_UNAVAILABLE = "unavailable";

    /**
     * Preference keys for the remembered creditor profile id, the last folder used to save XML
     * exports, and the last folder used for customer files. The import folder is shared by
     * chooseImportFile and saveTemplate, so saving a template also moves where the next import
     * starts.
     */
    private static final String PREF_CREDITOR = "collections.creditorProfileId";
    private static final String PREF_EXPORT_DIR = "collections.lastExportDirectory";
    private static final String PREF_IMPORT_DIR = "collections.lastImportDirectory";

    /**
     * Lays out the panel itself, which holds exactly the two cards added in the constructor.
     */
    private final CardLayout cards = new CardLayout();
    private final JLabel unavailableTitle = new JLabel();
    private final JLabel unavailableMessage = new JLabel();
    private final JButton retry = new JButton(Ui.t("collections.unavailable.retry"));
    private final JButton unavailableBackup = new JButton(Ui.t("collections.unavailable.backup"));

    /**
     * Holds the remembered creditor and folders; it comes from the package-private constructor or,
     * through the public one, from the user node for this package.
     */
    private final Preferences prefs;
    /** Reads CSV/XLS/XLSX customer files; {@code null} when the import is unavailable. */
    private final CustomerImportFileReader importReader;
    /**
     * unavailable is true only while the failure card is shown. shutDown is one-way: once
     * shutdown() sets it, open, reopen and the worker callbacks stop acting on the panel.
     */
    private boolean unavailable;
    private boolean shutDown;

    /** A workspace is being opened on a worker thread. */
    private boolean opening;
    /** The panel has been shown at least once. */
    private boolean entered;
    /** The workspace this panel holds, or {@code null} while it is loading / closed. */
    private CollectionsWorkspaceService service;
    /** The automatic backup, or {@code null} when it could not be obtained. */
    private BackupService backup;
    /**
     * Registered with the backup while the workspace is protected, released before
     * it is closed. The same instance must be used for both calls.
     */
    private BackupService.Source backupSource;
    /**
     * Receives workspaceOpening, workspaceProtected and workspaceUnavailable notices and makes the
     * backup setup offer; every use checks for null because connectBackup may never be called.
     */
    private BackupUi backupUi;
    /** Held as a field so the same listener can be removed on shutdown. */
    private final Runnable businessDataListener = () -> SwingUtilities.invokeLater(this::reloadCreditorsIfIdle);

    /**
     * The latest snapshot from the service, replaced by each refresh(). Model columns, the review
     * pane and updateActions read this field rather than the live service, so they all see what
     * the last refresh saw. It starts empty so lookups work before any workspace is open.
     */
    private CollectionsWorkspace workspace = CollectionsWorkspace.empty();
    /** An operation is in flight: the workspace controls are locked. */
    private boolean busy;
    /** The creditor list is being rebuilt, so selection changes must not be acted on. */
    private boolean reloadingCreditors;
    /** The remembered creditor no longer exists. Remembered so a refresh does not
     *  overwrite the "missing" message with a generic one. */
    private boolean creditorMissing;
    /**
     * Name of the creditor that went missing, kept across refreshes for the named banner; when
     * null the generic missing text is shown instead.
     */
    private String missingCreditorName;
    /** The tables are being rebuilt; selection events are ignored meanwhile. */
    private boolean refreshing;

    /**
     * Filled by reloadCreditors with every creditor profile; a pick by the user is stored in prefs
     * and triggers refresh.
     */
    private final JComboBox<CreditorProfile> creditor = new JComboBox<>();
    private final JButton creditorProfiles = new JButton(manageCreditorsLabel());
    /**
     * Shows the load state, creditor hints and the restore warning; showBanner hides it when given
     * null, and its colour comes from a FlatLaf style key.
     */
    private final JLabel banner = new WrappingLabel();
    private final JTabbedPane tabs = new JTabbedPane();

    /**
     * Models are created before the tables that show them, since field initialisers run in
     * declaration order. Their column lambdas read the workspace field when a cell is rendered,
     * not when the column is defined.
     */
    private final ListTableModel<CollectionBatch> batchModel = batchModel();
    private final ListTableModel<Mandate> mandateModel = mandateModel();
    private final ListTableModel<ExportRecord> exportModel = exportModel();
    private final JTable batchTable = table(batchModel);
    private final JTable mandateTable = table(mandateModel);
    private final JTable exportTable = table(exportModel);

    /**
     * Actions of the collections tab. The two primary buttons get the accent style; generate stays
     * disabled until readyToGenerate holds for the selected draft.
     */
    private final JButton newCollection = primary(new JButton(Ui.t("collections.panel.newCollection")));
    private final JButton editDraft = new JButton(Ui.t("collections.panel.continueEditing"));
    private final JButton deleteDraft = new JButton(Ui.t("collections.panel.deleteDraft"));
    private final JButton repeatCollection = new JButton(Ui.t("collections.panel.repeat"));
    private final JButton review = new JButton(Ui.t("collections.panel.review"));
    private final JButton generate = primary(new JButton(Ui.t("collections.panel.generate")));

    /**
     * Actions of the customers tab; customerTemplate is a link-styled button that saves the import
     * template rather than importing.
     */
    private final JButton addCustomer = primary(new JButton(Ui.t("collections.panel.addCustomer")));
    private final JButton editCustomer = new JButton(Ui.t("collections.panel.editCustomer"));
    private final JButton removeCustomer = new JButton(Ui.t("collections.panel.removeCustomer"));
    private final JButton importCustomers = new JButton(importCustomersLabel());
    private final JButton customerTemplate = Links.linkButton(Ui.t("collections.panel.inputTemplate"));

    /**
     * Actions of the history tab. Details, open and show-in-folder need only an open, idle
     * workspace, while saving a copy, the upload mark and repeating also need write access.
     */
    private final JButton exportDetails = new JButton(Ui.t("collections.panel.exportDetails"));
    private final JButton saveCopy = new JButton(Ui.t("collections.panel.saveCopyOfOriginal"));
    private final JButton openExportFile = new JButton(Ui.t("collections.panel.openXml"));
    private final JButton showExportFile = new JButton(Ui.t("collections.panel.showInFolder"));
    private final JButton historyRepeat = new JButton(Ui.t("collections.panel.repeat"));
    private final JButton markUploaded = new JButton(Ui.t("collections.panel.markUploaded"));
    /**
     * Opens the details dialog for a record; setExportDetailsOpener can replace it, and
     * showSelectedExportDetails calls whatever is set.
     */
    private Consumer<ExportRecord> exportDetailsOpener =
            record -> new CollectionExportDetailsDialog(owner(), record).setVisible(true);

    /**
     * Review card contents: a bold title whose colour follows the review state and an HTML body,
     * both written only through setReview.
     */
    private final JLabel reviewTitle = new JLabel();
    private final JLabel reviewBody = new WrappingLabel();
    /**
     * Assigned once in collectionsTab; it is hidden while the result card is shown and shown again
     * by setReview, so only one of the two cards is visible.
     */
    private JPanel reviewCard;
    private final GenerationResultCard resultCard = new GenerationResultCard();
    private final JLabel resultDetail = new WrappingLabel();
    private final JLabel resultSecondary = new WrappingLabel();
    private final JButton resultSaveCopy = new JButton(Ui.t("collections.result.saveCopy"));
    /**
     * shownResult is the view on the result card, or null once setReview restores the review card;
     * saveCopyOfShownResult acts only while it is set. reviewedBatchId names the draft whose
     * review was accepted; it must equal the selected batch's id before generation is enabled.
     */
    private ExportResultView shownResult;
    private String reviewedBatchId;
    /** A full review held for the draft it describes. Never generate from anything less. */
    private CollectionReview lastReview;
    /**
     * Whether the user acknowledged a possible duplicate in the review dialog. It is passed into
     * that dialog, read back after it closes, and reset when a fresh review starts or an export
     * finishes.
     */
    private boolean duplicateAcknowledged;

    /**
     * Also used in the no-creditor banner, so the hint names the same label as the manage button.
     */
    static String manageCreditorsLabel() {
        return Ui.t("collections.creditor.manage");
    }

    /** Label for the importer; it reads both CSV and XLS/XLSX. */
    static String importCustomersLabel() {
        return Ui.t("collections.panel.importCustomers");
    }

    /**
     * Public entry point; settings are kept under the user preferences node for this package.
     */
    public CollectionsPanel(CustomerImportFileReader importReader) {
        this(importReader, Preferences.userNodeForPackage(CollectionsPanel.class));
    }

    Preferences preferences() {
        return prefs;
    }

    /**
     * The workspace card is added first, so CardLayout shows it until showUnavailable switches;
     * the preferences node is taken as given, letting callers supply their own.
     */
    CollectionsPanel(CustomerImportFileReader importReader, Preferences prefs) {
        this.importReader = importReader;
        this.prefs = prefs;
        setLayout(cards);
        add(buildContent(), CARD_WORKSPACE);
        add(buildUnavailable(), CARD_UNAVAILABLE);
        // Nothing is usable until a workspace exists, so everything stays disabled.
        setControlsEnabled(false);
        // Creditor changes made elsewhere are picked up while the panel is idle.
        BusinessDataChanges.addListener(businessDataListener);
    }

    /** Reads the creditor profiles again, but only while a workspace is open and nothing is running. */
    public void reloadCreditorsIfIdle() {
        // Skipped while busy so a creditor reload cannot rebuild the tables under a running
        // worker, and while no service exists because refresh would have nothing to show.
        if (!shutDown && service != null && !busy) {
            reloadCreditors();
        }
    }

    /**
     * Connects the backup UI; while none is connected, the failure screen obtains a BackupService
     * itself when its backup button is used.
     */
    void connectBackup(BackupUi ui) {
        this.backupUi = ui;
    }

    // ---- lifecycle ----

    /**
     * Opens the workspace unless it is open, opening, or the panel was shut down
     * (idempotent).
     */
    public void open() {
        if (shutDown || opening || service != null) {
            return;
        }
        openWorkspace();
    }

    /** Marks the panel as entered and reloads the creditor list if idle. */
    public void workspaceShown() {
        if (shutDown) {
            return;
        }
        // Only records the first showing; the reload that follows is itself skipped until a
        // workspace is open and idle.
        entered = true;
        reloadCreditorsIfIdle();
    }

    /** Tears the workspace down. Safe to call more than once. */
    public void shutdown() {
        if (shutDown) {
            return;
        }
        shutDown = true;
        // Removed through the same instance that was added in the constructor, so later
        // business-data changes no longer reach a shut-down panel.
        BusinessDataChanges.removeListener(businessDataListener);
        closeService();
    }

    boolean isShutDown() {
        return shutDown;
    }

    boolean isOpening() {
        return opening;
    }

    boolean isEntered() {
        return entered;
    }

    boolean isWorkspaceOpen() {
        return service != null;
    }

    boolean isUnavailableShown() {
        return unavailable;
    }

    String unavailableText() {
        return unavailableMessage.getText();
    }

    JButton retryButton() {
        return retry;
    }

    JButton unavailableBackupButton() {
        return unavailableBackup;
    }

    /** Package-private test seam. */
    CollectionsWorkspaceService service() {
        return service;
    }

    JTabbedPane tabs() {
        return tabs;
    }

    JTable batchTable() {
        return batchTable;
    }

    JTable exportTable() {
        return exportTable;
    }

    JButton importCustomersButton() {
        return importCustomers;
    }

    JButton exportDetailsButton() {
        return exportDetails;
    }

    JButton historyRepeatButton() {
        return historyRepeat;
    }

    void setExportDetailsOpener(Consumer<ExportRecord> exportDetailsOpener) {
        this.exportDetailsOpener = exportDetailsOpener;
    }

    JComboBox<CreditorProfile> creditorSelector() {
        return creditor;
    }

    boolean isCreditorMissing() {
        return creditorMissing;
    }

    String reviewCardText() {
        return reviewTitle.getText() + "\n" + reviewBody.getText();
    }

    // ---- unavailable & recovery ----

    private Window owner() {
        return SwingUtilities.getWindowAncestor(this);
    }

    private JComponent buildUnavailable() {
        // The card is centred in a growing cell, with a width between 440 and 560. Retry simply
        // calls open(), whose guards make repeated clicks do nothing while opening or once open.
        JPanel root = new JPanel(new MigLayout("insets 16 20 16 20, fill", "[grow,center]", "[grow,center]"));
        JPanel card = Cards.createCard(new MigLayout("insets 20 24 20 24, wrap 1", "[440:520:560,fill]"));
        unavailableTitle.setFont(unavailableTitle.getFont().deriveFont(Font.BOLD, 15f));
        card.add(unavailableTitle);
        card.add(unavailableMessage, "gaptop 6");
        card.add(BackupPasswordDialog.muted(BackupPasswordDialog.paragraph(
                Ui.t("collections.unavailable.explanation"))), "gaptop 6");
        JPanel buttons = new JPanel(new MigLayout("insets 0", "[]8[]"));
        buttons.setOpaque(false);
        retry.addActionListener(e -> open());
        unavailableBackup.setToolTipText(Ui.t("collections.unavailable.backupTooltip"));
        unavailableBackup.addActionListener(e -> openBackupWhileUnavailable());
        buttons.add(retry);
        buttons.add(unavailableBackup);
        card.add(buttons, "gaptop 12");
        root.add(card);
        return root;
    }

    /**
     * Both buttons are re-enabled each time the screen appears. The title takes the error colour
     * only when error is true, and a null style restores the default; the message is escaped and
     * wrapped at 480 pixels.
     */
    void showUnavailable(String title, String message, boolean error) {
        unavailable = true;
        unavailableTitle.setText(title);
        unavailableTitle.putClientProperty("FlatLaf.style", error ? "foreground: $App.errorColor;" : null);
        unavailableMessage.setText(wrapHtml(message, 480));
        retry.setEnabled(true);
        unavailableBackup.setEnabled(true);
        cards.show(this, CARD_UNAVAILABLE);
    }

    private void showWorkspaceCard() {
        unavailable = false;
        cards.show(this, CARD_WORKSPACE);
    }

    /**
     * Opens backup and restore from the screen that explains an open failure.
     */
    private void openBackupWhileUnavailable() {
        // A connected backup UI owns the dialog. Otherwise the service is fetched on a worker, and
        // the button is disabled meanwhile so a second click cannot start another fetch.
        if (backupUi != null) {
            backupUi.openDialog(owner());
            return;
        }
        // No backup UI connected: obtain the service on a worker thread first.
        unavailableBackup.setEnabled(false);
        new SwingWorker<BackupService, Void>() {
            @Override
            protected BackupService doInBackground() {
                return CollectionsBackup.service();
            }

            @Override
            protected void done() {
                // Re-enabled before anything else, so the button recovers even when the panel shut
                // down or the fetch failed.
                unavailableBackup.setEnabled(true);
                if (shutDown) {
                    return;
                }
                BackupService available;
                try {
                    available = get();
                } catch (InterruptedException | ExecutionException e) {
                    // get() wraps worker failures in ExecutionException; the cause carries the
                    // useful message, with the wrapper itself used when there is no cause, as for
                    // an interruption.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    AppDialogs.show(CollectionsPanel.this, Ui.t("collections.backupUnavailable.title"),
                            Ui.t("collections.backupUnavailable.message", String.valueOf(cause.getMessage())),
                            AppDialogs.Kind.ERROR);
                    return;
                }
                // The panel is passed as the RestoreHost, so a restore started here can call
                // releaseForRestore and reopenAfterCancelledRestore on it.
                BackupDialog.show(owner(), available, CollectionsPanel.this);
            }
        }.execute();
    }

    // ---- content ----

    private JComponent buildContent() {
        // Three rows: the header, the banner and the tabs, which take the remaining height. The
        // whole page is returned inside a scroll pane.
        ResponsivePage root = new ResponsivePage(
                new MigLayout("insets 16 20 16 20, fill, wrap 1", "[grow,fill]", "[]8[]8[grow,fill]"));

        JPanel top = new JPanel(new MigLayout("insets 0", "[]24[]8[grow,fill]8[]16:push[]", "[]"));
        top.setOpaque(false);
        JLabel title = new JLabel(Ui.t("collections.panel.title"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 17f));
        top.add(title);
        top.add(new JLabel(Ui.t("collections.creditor.label")));
        // Profiles are shown through CollectionsFormat.creditorLabel; any other value, such as
        // null for an empty selection, passes through unchanged.
        creditor.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Object label = value instanceof CreditorProfile
                        ? CollectionsFormat.creditorLabel((CreditorProfile) value) : value;
                return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
            }
        });
        // Ignored while reloadCreditors repopulates the box, since removeAllItems, addItem and
        // setSelectedItem all fire action events. A real pick is remembered and clears the
        // missing-creditor state before refresh reloads the tables for it.
        creditor.addActionListener(e -> {
            if (!reloadingCreditors) {
                CreditorProfile selected = selectedCreditor();
                if (selected != null) {
                    prefs.put(PREF_CREDITOR, selected.getId());
                    creditorMissing = false;
                    missingCreditorName = null;
                }
                refresh();
            }
        });
        top.add(creditor, "wmin 160, wmax 520");
        creditorProfiles.setToolTipText(Ui.t("collections.creditor.manageTooltip"));
        creditorProfiles.addActionListener(e -> manageCreditors());
        top.add(creditorProfiles);
        top.add(ExternalLinks.link(Ui.t("collections.panel.guide"), AppLinks.go(AppLinks.Topic.FIRST_COLLECTION)));
        root.add(top);

        // Status banner: load state, creditor problems and progress notes.
        banner.setVisible(false);
        // hidemode 2 collapses the hidden banner to zero size and gaps, so the tabs move up when
        // no message is shown.
        root.add(banner, "wmin 0, hidemode 2");

        // Tab order matters: index 0 is collections and index 1 customers, which openDraftEditor
        // and showDraftDialog select by number.
        tabs.addTab(Ui.t("collections.panel.tab.collections"), collectionsTab());
        tabs.addTab(Ui.t("collections.panel.tab.customers"), customersTab());
        tabs.addTab(Ui.t("collections.panel.tab.history"), historyTab());

        root.add(tabs, "wmin 0");
        return ResponsivePage.scrollPane(root);
    }

    private JComponent collectionsTab() {
        JPanel panel = new JPanel(
                new MigLayout("insets 12 0 0 0, fill, wrap 1, hidemode 3", "[grow,fill]", "[]8[grow,fill]12[][]"));
        panel.setOpaque(false);

        // The null entry becomes the spacer that pushes the review button to the right-hand end of
        // the row.
        panel.add(actionRow(newCollection, editDraft, deleteDraft, repeatCollection, null, review));
        panel.add(new JScrollPane(batchTable), "hmin 120");

        // The review pane shows guidance, then the actual analysis once it has run.
        JPanel card = Cards.createCard(new MigLayout("insets 14 16 14 16, fillx, wrap 1", "[grow,fill]"));
        reviewTitle.setFont(reviewTitle.getFont().deriveFont(Font.BOLD));
        card.add(reviewTitle, "wmin 0");
        card.add(reviewBody, "wmin 0");
        // Generation follows the review, so its button sits right-aligned at the foot
        // of the review card.
        JPanel generateRow = new JPanel(new MigLayout("insets 0", "[grow][]"));
        generateRow.setOpaque(false);
        generateRow.add(new JLabel(), "growx");
        generateRow.add(generate);
        card.add(generateRow, "gaptop 6");
        reviewCard = card;
        panel.add(card);

        // Shown in place of the review card after a generation.
        panel.add(createResultCard());

        newCollection.addActionListener(e -> openDraftEditor(null));
        editDraft.addActionListener(e -> openDraftEditor(selected(batchTable, batchModel)));
        deleteDraft.addActionListener(e -> deleteSelectedDraft());
        repeatCollection.setToolTipText(Ui.t("collections.panel.repeatTooltip"));
        repeatCollection.addActionListener(e -> repeatSelectedCollection());
        review.addActionListener(e -> reviewSelectedDraft());
        generate.addActionListener(e -> generateSelectedDraft());

        // Changes made while refresh() sets refreshing are ignored here; refresh resets the review
        // itself after restoring the selection, so only user-driven changes clear reviewedBatchId.
        batchTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && !refreshing) {
                // A different batch is being looked at, so nothing already reviewed applies.
                reviewedBatchId = null;
                showSelectionReview();
                updateActions();
            }
        });
        // Double-click opens only a draft and only when writing is possible; an exported batch
        // ignores it.
        batchTable.addMouseListener(doubleClick(() -> {
            CollectionBatch batch = selected(batchTable, batchModel);
            if (batch != null && batch.getStatus() == BatchStatus.DRAFT && canWrite()) {
                openDraftEditor(batch);
            }
        }));
        return panel;
    }

    /** The card shown after a generation. */
    private JComponent createResultCard() {
        // The card starts hidden; showResult reveals it and setReview hides it again. The detail
        // line appears only when the view has pending detail.
        resultCard.setVisible(false);
        resultDetail.setVisible(false);
        resultSecondary.putClientProperty("FlatLaf.style", "font: -1; foreground: $Label.disabledForeground;");
        resultSaveCopy.setToolTipText(Ui.t("collections.result.saveCopyTooltip"));
        resultSaveCopy.addActionListener(e -> saveCopyOfShownResult());

        JPanel footer = new JPanel(new MigLayout("insets 0", "[grow,fill][]"));
        footer.setOpaque(false);
        footer.add(resultSecondary, "wmin 0");
        footer.add(resultSaveCopy);
        resultCard.addFooter(resultDetail);
        resultCard.addFooter(footer);
        return resultCard;
    }

    private JComponent customersTab() {
        JPanel panel = new JPanel(new MigLayout("insets 12 0 0 0, fill, wrap 1", "[grow,fill]", "[]8[grow,fill]8[]"));
        panel.setOpaque(false);
        // The spacer keeps the template link and the import button together at the right.
        panel.add(actionRow(addCustomer, editCustomer, removeCustomer, null, customerTemplate, importCustomers));
        panel.add(new JScrollPane(mandateTable), "hmin 120");
        panel.add(note(Ui.t("collections.panel.customersNote")), "wmin 0");

        addCustomer.addActionListener(e -> addCustomer());
        editCustomer.addActionListener(e -> editSelectedCustomer());
        removeCustomer.addActionListener(e -> removeSelectedCustomer());
        importCustomers.setToolTipText(Ui.t("collections.panel.importCustomersTooltip"));
        importCustomers.addActionListener(e -> importCustomers());
        customerTemplate.setToolTipText(
                Ui.t("collections.panel.inputTemplateTooltip", importCustomersLabel()));
        customerTemplate.addActionListener(e -> saveCustomerTemplate());

        mandateTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && !refreshing) {
                updateActions();
            }
        });
        // Double-click runs the edit action, which checks the selection, the creditor and write
        // access itself.
        mandateTable.addMouseListener(doubleClick(this::editSelectedCustomer));
        return panel;
    }

    private JComponent historyTab() {
        JPanel panel = new JPanel(new MigLayout("insets 12 0 0 0, fill, wrap 1", "[grow,fill]", "[]8[grow,fill]8[]"));
        panel.setOpaque(false);
        // The spacer separates the four viewing and copying actions from repeat and the upload
        // mark.
        panel.add(actionRow(exportDetails, openExportFile, showExportFile, saveCopy, null,
                historyRepeat, markUploaded));
        // Six labelled actions share one row, so their horizontal padding is reduced
        // to leave room for the labels.
        for (JButton button : new JButton[] { exportDetails, openExportFile, showExportFile,
                saveCopy, historyRepeat, markUploaded }) {
            Insets margin = button.getMargin();
            button.setMargin(new Insets(margin.top, 10, margin.bottom, 10));
        }
        panel.add(new JScrollPane(exportTable), "hmin 120");
        panel.add(note(Ui.t("collections.panel.historyNote")), "wmin 0");

        exportDetails.setToolTipText(Ui.t("collections.panel.exportDetailsTooltip"));
        openExportFile.setToolTipText(Ui.t("collections.panel.openXmlTooltip"));
        showExportFile.setToolTipText(Ui.t("collections.panel.showInFolderTooltip"));
        saveCopy.setToolTipText(Ui.t("collections.panel.saveCopyOfOriginalTooltip"));
        // Copies the tooltip already set on the collections tab's repeat button; that works
        // because buildContent adds the collections tab before this one.
        historyRepeat.setToolTipText(repeatCollection.getToolTipText());
        markUploaded.setToolTipText(Ui.t("collections.panel.markUploadedTooltip"));

        exportDetails.addActionListener(e -> showSelectedExportDetails());
        openExportFile.addActionListener(e -> openSelectedExportFile());
        showExportFile.addActionListener(e -> showSelectedExportFile());
        saveCopy.addActionListener(e -> saveCopyOfSelectedExport());
        // A record whose batch is not in the snapshot gives null, which repeatCollection ignores.
        historyRepeat.addActionListener(e -> {
            ExportRecord record = selected(exportTable, exportModel);
            repeatCollection(record == null ? null : workspace.findBatch(record.getBatchId()));
        });
        markUploaded.addActionListener(e -> toggleUploadedMark());

        exportTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && !refreshing) {
                updateActions();
            }
        });
        exportTable.addMouseListener(doubleClick(this::showSelectedExportDetails));
        return panel;
    }

    /** A row of buttons; a {@code null} entry becomes a growing spacer. */
    private static JPanel actionRow(JButton... buttons) {
        JPanel row = new JPanel(new MigLayout("insets 0", ""));
        row.setOpaque(false);
        for (JButton button : buttons) {
            if (button == null) {
                // pushx and growx let the empty label absorb spare width, so the buttons after it
                // sit at the right.
                row.add(new JLabel(), "pushx, growx");
            } else {
                row.add(button);
            }
        }
        return row;
    }

    /** Styles the main action of a tab with the accent colour. */
    private static JButton primary(JButton button) {
        // Sets the FlatLaf style string directly, replacing any style the button had.
        button.putClientProperty("FlatLaf.style", "background: $Component.accentColor; foreground: #ffffff;");
        return button;
    }

    /** Wrapping, secondary note text used throughout the tabs. */
    static JLabel note(String text) {
        // htmlText escapes the text and keeps its newlines as line breaks; the muted colour is the
        // theme's disabled foreground.
        JLabel note = new WrappingLabel();
        note.setText(htmlText(text));
        note.putClientProperty("FlatLaf.style", "foreground: $Label.disabledForeground;");
        return note;
    }

    /**
     * A sortable, single-selection table whose columns start at a readable width.
     * It fills the viewport while its contents fit and scrolls sideways otherwise.
     */
    static JTable table(AbstractTableModel model) {
        JTable table = new JTable(model) {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                // Fits => fill the viewport; wider => the enclosing scroll pane scrolls.
                Container parent = getParent();
                return parent instanceof JViewport && getPreferredSize().width <= parent.getWidth();
            }
        };
        // Columns after a resized one give and take the width. Header clicks sort the rows, which
        // is why selected and select convert between view and model indexes.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoCreateRowSorter(true);
        table.setFillsViewportHeight(true);
        // Rows are at least 26 pixels high, or taller when the look and feel's default is larger.
        table.setRowHeight(Math.max(table.getRowHeight(), 26));

        // Amounts are right-aligned.
        DefaultTableCellRenderer amounts = new DefaultTableCellRenderer();
        amounts.setHorizontalAlignment(SwingConstants.RIGHT);

        // Each column starts at its style's readable width, or wider when its header
        // needs more.
        FontMetrics header = table.getFontMetrics(table.getTableHeader().getFont());
        // Example at scale 1: a TEXT column whose header is 60 pixels wide starts at max(170, 60 +
        // 32) = 170, while a DEFAULT column with a 70-pixel header starts at max(80, 102) = 102.
        for (int i = 0; i < model.getColumnCount(); i++) {
            String name = model.getColumnName(i);
            // Models other than ListTableModel get DEFAULT for every column, so no amount renderer
            // is set.
            ColumnStyle style = model instanceof ListTableModel
                    ? ((ListTableModel<?>) model).style(i) : ColumnStyle.DEFAULT;
            TableColumn column = table.getColumnModel().getColumn(i);
            if (style == ColumnStyle.AMOUNT) {
                column.setCellRenderer(amounts);
            }
            column.setPreferredWidth(Math.max(UIScale.scale(style.readableWidth),
                    header.stringWidth(name) + UIScale.scale(32)));
        }
        return table;
    }

    /**
     * What a column asks for before the viewport is measured: wide enough that its
     * values read, narrow enough that one generous column cannot crowd the others out.
     */
    enum ColumnStyle {
        /**
         * Widths are unscaled pixels; table() scales them with UIScale before use.
         */
        DEFAULT(80),
        AMOUNT(100),
        CODE(130),
        TEXT(170),
        FILE(200),
        IDENTIFIER(220);

        final int readableWidth;

        ColumnStyle(int readableWidth) {
            this.readableWidth = readableWidth;
        }
    }

    private static MouseAdapter doubleClick(Runnable action) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double click runs the action; single clicks and other buttons
                // just change the selection.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    action.run();
                }
            }
        };
    }

    // ---- workspace lifecycle ----

    private void openWorkspace() {
        // opening blocks another open until done(). The workspace card is shown even after a
        // failure screen, and setBusy disables the actions while the worker runs.
        opening = true;
        if (backupUi != null) {
            backupUi.workspaceOpening();
        }
        showWorkspaceCard();
        setBusy(true);
        showBanner(Ui.t("collections.panel.opening"), null);

        // Creditor profiles are looked up in the profile store on each call.
        CreditorLookup lookup = id -> new ProfileStore().findCreditorById(id);
        new SwingWorker<CollectionsWorkspaceService, Void>() {
            @Override
            protected CollectionsWorkspaceService doInBackground() throws Exception {
                // Runs off the EDT; any exception thrown here reaches done() through get(). The
                // store lives in CollectionsStore.defaultDirectory().
                CollectionsWorkspaceService opened = CollectionsWorkspaceService.open(
                        new CollectionsStore(CollectionsStore.defaultDirectory()), lookup);
                // The backup is optional: without it the workspace still opens.
                try {
                    backup = CollectionsBackup.service();
                } catch (RuntimeException unavailableStore) {
                    backup = null;
                }
                return opened;
            }

            @Override
            protected void done() {
                // Both flags are cleared before get(), so the failure and success paths alike
                // leave the panel idle.
                opening = false;
                setBusy(false);
                try {
                    service = get();
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    // A failure hides the opening banner; the failure screen is not shown once the
                    // panel has shut down.
                    showBanner(null, null);
                    if (!shutDown) {
                        workspaceUnavailable(cause);
                    }
                    return;
                }
                // Shutdown arrived while opening: the new service was never attached to the
                // backup, so it is closed here instead of being kept.
                if (shutDown) {
                    closeService();
                    return;
                }
                // Order matters: the load banner is set first so refresh can leave a read-only or
                // recovered banner in place, reloadCreditors then refreshes and enables the
                // controls, and the backup is attached last, once a service exists.
                showLoadState(service.getLoad());
                reloadCreditors();
                startBackup();
            }
        }.execute();
    }

    /** Shows the open-failed screen. Package-private so a seam can hit it in tests. */
    void workspaceUnavailable(Throwable cause) {
        // Example: a WorkspaceLockedException shows the lock title with its own message,
        // uncoloured; any other failure shows the error title, its message embedded in the error
        // text, in the error colour. A null or blank message becomes the unexpected-error text.
        boolean locked = cause instanceof WorkspaceLockedException;
        notifyBackupUnavailable();
        String detail = cause.getMessage() == null || cause.getMessage().trim().isEmpty()
                ? Ui.t("collections.unavailable.unexpectedError") : cause.getMessage();
        showUnavailable(
                locked ? Ui.t("collections.unavailable.lockedTitle")
                        : Ui.t("collections.unavailable.errorTitle"),
                locked ? detail
                        : Ui.t("collections.unavailable.errorMessage", detail),
                !locked);
    }

    /**
     * Protects a writable workspace: registers it with the backup and forwards every
     * saved change to it.
     */
    private void startBackup() {
        // Without a backup service nothing is registered, and the backup UI is not told either
        // way.
        if (backup == null) {
            return;
        }
        if (!service.isWritable()) {
            // A read-only workspace is not backed up from here.
            notifyBackupUnavailable();
            return;
        }
        // The local fixes the service the listener belongs to. The listener forwards each exported
        // change to the backup on whatever thread the service reports it, then posts the setup
        // offer to the EDT.
        CollectionsWorkspaceService workspaceService = service;
        // Stored in backupSource because release must receive the same instance that attach
        // received; a second method reference would be a different object.
        backupSource = workspaceService::captureBackupSnapshot;
        workspaceService.setChangeListener(exported -> {
            backup.workspaceChanged(exported);
            // The setup offer follows a saved change, on the EDT.
            SwingUtilities.invokeLater(this::offerBackupSetup);
        });
        backup.attach(backupSource);
        if (backupUi != null) {
            backupUi.workspaceProtected();
        }
    }

    /** Tells the backup UI that the workspace is not protected. */
    private void notifyBackupUnavailable() {
        if (backupUi != null) {
            backupUi.workspaceUnavailable();
        }
    }

    /** Lets the backup UI offer automatic backup setup after a saved change. */
    private void offerBackupSetup() {
        // This runs later on the EDT, so the panel may have shut down or lost its backup by then.
        if (shutDown || backup == null || backupUi == null) {
            return;
        }
        backupUi.offerSetupAfterSavedChange(this, backup);
    }

    /**
     * Releases the workspace before a restore replaces it: the service is closed,
     * the backup source released and the controls disabled.
     */
    @Override
    public void releaseForRestore() {
        // The service is released and closed first, then the backup UI is told the workspace is
        // unprotected, and finally the controls are locked with a warning banner while the restore
        // runs.
        closeService();
        notifyBackupUnavailable();
        setControlsEnabled(false);
        showBanner(Ui.t("collections.panel.restoring"), "App.warningColor");
    }

    /** Reopens the workspace after a restore was cancelled. */
    @Override
    public void reopenAfterCancelledRestore() {
        // Same guards as open(): nothing happens after shutdown, during an open, or while a
        // workspace is still held.
        if (!shutDown && !opening && service == null) {
            openWorkspace();
        }
    }

    /** Closes whatever is open. Safe to call more than once and from any state. */
    private void closeService() {
        // Deregister from the backup before the workspace is closed.
        if (backup != null && backupSource != null) {
            // The listener is cleared before release, so no later change is forwarded to a backup
            // that no longer holds this source.
            if (service != null) {
                service.setChangeListener(null);
            }
            backup.release(backupSource);
            backupSource = null;
        }
        if (service != null) {
            try {
                service.close();
            } catch (IOException ignored) {
                // Errors while closing are ignored.
            }
            // Clearing service makes canWrite false and lets open() and
            // reopenAfterCancelledRestore run again.
            service = null;
        }
    }

    private void showLoadState(WorkspaceLoad load) {
        // RECOVERED_FROM_PREVIOUS shows the load message as a warning; UNSUPPORTED_VERSION and
        // UNREADABLE wrap it in the read-only text in the error colour; every other status hides
        // the banner.
        switch (load.getStatus()) {
            case RECOVERED_FROM_PREVIOUS:
                showBanner(load.getMessage(), "App.warningColor");
                break;
            case UNSUPPORTED_VERSION:
            case UNREADABLE:
                showBanner(Ui.t("collections.panel.readOnly", String.valueOf(load.getMessage())), "App.errorColor");
                break;
            default:
                showBanner(null, null);
                break;
        }
    }

    private void showBanner(String message, String colorKey) {
        if (message == null) {
            banner.setVisible(false);
            return;
        }
        // The message is escaped so characters such as < show literally; a null colour key clears
        // the style and uses the default foreground.
        banner.setText("<html>" + escape(message) + "</html>");
        banner.putClientProperty("FlatLaf.style",
                colorKey == null ? null : "foreground: $" + colorKey + ";");
        banner.setVisible(true);
    }

    // ---- creditor ----

    private void manageCreditors() {
        // Only direct-debit creditor profiles are managed here.
        new ProfileManagerDialog(owner(),
                new ProfileManagementController(PaymentKind.DIRECT_DEBIT, new ActiveProfileService()),
                ProfileManagerDialog.CreationActivation.NEVER).setVisible(true);
        // Reloaded once setVisible returns, so profiles added, renamed or deleted in the dialog
        // appear in the selector.
        reloadCreditors();
    }

    /**
     * Rebuilds the selector from the profile store, keeping the current or remembered profile as
     * CreditorSelection resolves it, then runs one refresh at the end.
     */
    private void reloadCreditors() {
        List<CreditorProfile> profiles = new ProfileStore().listCreditorProfiles();
        CreditorProfile current = selectedCreditor();
        String remembered = prefs.get(PREF_CREDITOR, null);

        // CreditorSelection decides which profile is selected and whether the
        // remembered one is missing.
        CreditorSelection resolved = CreditorSelection.resolve(
                profiles, current == null ? null : current.getId(), remembered);
        // A remembered id is written only when none is stored yet; a stored id that no longer
        // matches a profile stays in prefs.
        if (remembered == null && resolved.selected() != null) {
            prefs.put(PREF_CREDITOR, resolved.selected().getId());
        }
        // A missing creditor is reported by the banner in refresh().
        if (resolved.missing()) {
            // The name comes from the profile selected before the reload; with none selected, the
            // previously kept name stays.
            if (current != null) {
                missingCreditorName = current.getName();
            }
        } else {
            missingCreditorName = null;
        }
        creditorMissing = resolved.missing();

        // Cleared in finally, so an exception from the box cannot leave user selections ignored
        // for good.
        reloadingCreditors = true;
        try {
            creditor.removeAllItems();
            for (CreditorProfile profile : profiles) {
                creditor.addItem(profile);
            }
            creditor.setSelectedItem(resolved.selected());
        } finally {
            reloadingCreditors = false;
        }
        refresh();
    }

    private CreditorProfile selectedCreditor() {
        Object item = creditor.getSelectedItem();
        return item instanceof CreditorProfile ? (CreditorProfile) item : null;
    }

    // ---- refresh ----

    private void refresh() {
        // Nothing happens while no workspace is open; the tables keep their last rows.
        if (service == null) {
            return;
        }
        workspace = service.snapshot();
        CreditorProfile selected = selectedCreditor();
        String creditorId = selected == null ? null : selected.getId();

        // Selected ids are read before setRows, because replacing the rows fires a data change
        // that clears the table selection.
        String batchId = idOf(selected(batchTable, batchModel), CollectionBatch::getId);
        String exportId = idOf(selected(exportTable, exportModel), ExportRecord::getId);

        List<CollectionBatch> batches = new ArrayList<>();
        for (CollectionBatch batch : workspace.batches()) {
            // Rows belong to the selected creditor only; with no creditor, creditorId is null,
            // equals fails, and all three lists stay empty.
            if (batch.getCreditorProfileId().equals(creditorId)) {
                batches.add(batch);
            }
        }
        // Batches are shown newest-updated first, mandates alphabetically by lower-cased customer
        // name, and exports newest-created first.
        Collections.sort(batches, Comparator.comparingLong(CollectionBatch::getUpdatedAt).reversed());

        List<Mandate> mandates = new ArrayList<>();
        for (Mandate mandate : workspace.mandates()) {
            if (mandate.getCreditorProfileId().equals(creditorId)) {
                mandates.add(mandate);
            }
        }
        Collections.sort(mandates, Comparator.comparing(m -> customerName(m).toLowerCase()));

        List<ExportRecord> exports = new ArrayList<>();
        for (ExportRecord record : workspace.exports()) {
            if (record.getCreditor() != null && creditorId != null
                    && creditorId.equals(record.getCreditor().getProfileId())) {
                exports.add(record);
            }
        }
        Collections.sort(exports, Comparator.comparingLong(ExportRecord::getCreatedAt).reversed());

        // refreshing suppresses the selection listeners while the models are replaced and rows
        // reselected, so no review reset or action update runs on intermediate states.
        refreshing = true;
        try {
            batchModel.setRows(batches);
            mandateModel.setRows(mandates);
            exportModel.setRows(exports);
            select(batchTable, batchModel, batchId, CollectionBatch::getId);
            select(exportTable, exportModel, exportId, ExportRecord::getId);
        } finally {
            refreshing = false;
        }

        // A selection that survived the rebuild may still point at a different row
        // (or none). The review must follow what is actually selected, never what was.
        String selectedBatchId = idOf(selected(batchTable, batchModel), CollectionBatch::getId);
        // For example, when the selected draft is absent from the rebuilt list, select finds
        // nothing, selectedBatchId is null, and the pane returns to the next-step guidance with no
        // accepted review.
        if (selectedBatchId == null || !selectedBatchId.equals(batchId)) {
            reviewedBatchId = null;
            showSelectionReview();
        }

        // Otherwise a load-state banner stays as it is.
        if (selected == null && creditorMissing) {
            // The missing-creditor warning comes first; with no creditor at all a plain hint names
            // the manage button; a writable, normally loaded workspace clears the banner.
            showBanner(missingCreditorName == null
                    ? Ui.t("collections.creditor.missing")
                    : Ui.t("collections.creditor.missingNamed", missingCreditorName),
                    "App.warningColor");
        } else if (selected == null) {
            showBanner(Ui.t("collections.creditor.none", manageCreditorsLabel()), null);
        } else if (service.getLoad().isWritable()
                && service.getLoad().getStatus() != WorkspaceLoad.Status.RECOVERED_FROM_PREVIOUS) {
            showBanner(null, null);
        }

        // Controls are enabled after each refresh that reaches this point; updateActions then
        // narrows each button by write access and selection.
        setControlsEnabled(true);
    }

    /**
     * Used for sorting and the customer column; a mandate whose customer is not in the snapshot
     * sorts and shows with an empty name.
     */
    private String customerName(Mandate mandate) {
        Customer customer = workspace.findCustomer(mandate.getCustomerId());
        return customer == null ? "" : customer.getName();
    }

    // ---- customers ----

    private void addCustomer() {
        CreditorProfile selected = selectedCreditor();
        if (selected == null || !canWrite()) {
            return;
        }
        // The dialog writes through the service itself; saved() is non-null only when it stored a
        // mandate, which is then selected in the refreshed table.
        MandateDialog dialog = new MandateDialog(owner(), service, selected.getId());
        dialog.setVisible(true);
        if (dialog.saved() != null) {
            refresh();
            select(mandateTable, mandateModel, dialog.saved().getId(), Mandate::getId);
        }
    }

    private void editSelectedCustomer() {
        Mandate mandate = selected(mandateTable, mandateModel);
        if (mandate == null || selectedCreditor() == null || !canWrite()) {
            return;
        }
        MandateDialog dialog = new MandateDialog(owner(), service, mandate,
                workspace.findCustomer(mandate.getCustomerId()), service.usageOf(mandate.getId()));
        dialog.setVisible(true);
        if (dialog.saved() != null) {
            reviewedBatchId = null;
            refresh();
            select(mandateTable, mandateModel, dialog.saved().getId(), Mandate::getId);
            // An edit can change what a batch would export, so the existing review
            // is dropped even though the batch itself did not change.
            showSelectionReview();
            updateActions();
        }
    }

    private void removeSelectedCustomer() {
        Mandate mandate = selected(mandateTable, mandateModel);
        if (mandate == null || selectedCreditor() == null || !canWrite()) {
            return;
        }
        if (service.usageOf(mandate.getId()).isUsed()) {
            // The service decides whether a used customer can be removed; its refusal
            // is shown as a warning.
            try {
                service.removeCustomerWithMandate(mandate.getId());
            } catch (CollectionValidationException | IOException e) {
                AppDialogs.show(this, Ui.t("collections.panel.customerNotRemoved"),
                        e.getMessage(), AppDialogs.Kind.WARNING);
            }
            // The table is refreshed whether or not the service allowed the removal.
            refresh();
            return;
        }
        // Only a 0 answer confirms; closing the dialog or any other choice leaves the customer in
        // place.
        int answer = AppDialogs.confirm(this, Ui.t("collections.panel.removeCustomer.title"),
                Ui.t("collections.panel.removeCustomer.message", customerName(mandate),
                        String.valueOf(mandate.getReference())),
                AppDialogs.Kind.WARNING, 2);
        if (answer != 0) {
            return;
        }
        try {
            service.removeCustomerWithMandate(mandate.getId());
        } catch (CollectionValidationException | IOException e) {
            AppDialogs.show(this, Ui.t("collections.panel.customerNotRemoved"),
                    e.getMessage(), AppDialogs.Kind.ERROR);
        }
        refresh();
    }

    private void importCustomers() {
        CreditorProfile selected = selectedCreditor();
        if (selected == null || !canWrite()) {
            return;
        }
        // Held in a local so the worker below uses the same reader.
        CustomerImportFileReader reader = importFileReader();
        // A null reader means the importer was not provided, so the user is told instead of being
        // offered a file.
        if (reader == null) {
            AppDialogs.show(this, Ui.t("collections.panel.importUnavailable.title"),
                    Ui.t("collections.panel.importUnavailable.message"), AppDialogs.Kind.INFO);
            return;
        }
        File file = chooseImportFile(this, Ui.t("collections.panel.importCustomersTitle"));
        if (file == null) {
            return;
        }

        // Reading runs on a worker; setBusy locks the actions and marks a critical operation until
        // done().
        setBusy(true);
        new SwingWorker<CustomerImportTable, Void>() {
            @Override
            protected CustomerImportTable doInBackground() throws Exception {
                return reader.readCustomerImportTable(file.getAbsolutePath());
            }

            @Override
            protected void done() {
                setBusy(false);
                CustomerImportTable table;
                try {
                    table = get();
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    AppDialogs.show(CollectionsPanel.this, Ui.t("collections.panel.fileNotRead.title"),
                            Ui.t("collections.panel.fileNotRead.message", file.getName(),
                                    String.valueOf(cause.getMessage())),
                            AppDialogs.Kind.ERROR);
                    return;
                }
                // Uses the creditor captured before the worker started; the creditor box is
                // disabled while busy.
                showImportDialog(selected, file, table);
            }
        }.execute();
    }

    private void showImportDialog(CreditorProfile selected, File file, CustomerImportTable table) {
        // The worker may finish after shutdown or after a restore closed the service, and then
        // nothing is shown.
        if (service == null || shutDown) {
            return;
        }
        if (table.getRows().isEmpty()) {
            AppDialogs.show(this, Ui.t("collections.panel.nothingToImport.title"),
                    Ui.t("collections.panel.nothingToImport.message", file.getName()), AppDialogs.Kind.INFO);
            return;
        }
        CustomerImportDialog dialog = new CustomerImportDialog(owner(), service, selected.getId(),
                CollectionsFormat.creditorLabel(selected), file.getName(),
                table, new CustomerImportMappingPreferences(prefs));
        dialog.setVisible(true);
        // A null result means the dialog ended without importing, so nothing is refreshed.
        CustomerImportResult result = dialog.result();
        if (result == null) {
            return;
        }
        // An import can add or change mandates that drafts use, so any accepted review is dropped
        // before the tables reload.
        reviewedBatchId = null;
        refresh();
        showSelectionReview();
        updateActions();
        AppDialogs.show(this, Ui.t("collections.panel.importComplete"),
                importSummary(result.getCreatedCustomers(), result.getCreatedMandates(),
                        result.getUpdatedMandates()),
                AppDialogs.Kind.INFO);
    }

    /** Says what the import actually did, and never overstates it. */
    static String importSummary(int createdCustomers, int createdMandates, int updatedMandates) {
        // Examples: (0,0,0) and (4,0,0) both give the nothing text, since customers without new or
        // updated mandates do not count; (0,0,3) gives the updated text; (2,5,0) gives added with
        // customers; (0,5,1) gives added and updated.
        if (createdMandates == 0 && updatedMandates == 0) {
            return Ui.t("collections.panel.importSummary.nothing");
        }
        String updated = Ui.count("collections.panel.importSummary.mandatesUpdated", updatedMandates);
        if (createdMandates == 0) {
            return Ui.t("collections.panel.importSummary.updated", updated);
        }
        String added = Ui.count("collections.panel.importSummary.mandatesAdded", createdMandates);
        String customers = Ui.count("collections.panel.importSummary.newCustomers", createdCustomers);
        if (updatedMandates == 0) {
            return createdCustomers > 0
                    ? Ui.t("collections.panel.importSummary.addedWithCustomers", added, customers)
                    : Ui.t("collections.panel.importSummary.added", added);
        }
        return createdCustomers > 0
                ? Ui.t("collections.panel.importSummary.addedWithCustomersAndUpdated", added, customers, updated)
                : Ui.t("collections.panel.importSummary.addedAndUpdated", added, updated);
    }

    /** Saves the customer import template. */
    private void saveCustomerTemplate() {
        saveTemplate(this, Ui.t("collections.panel.saveTemplateTitle"),
                "collections-customers-mandates-template.csv", CustomerImportTemplate.csv(),
                templateInstructions());
    }

    /**
     * Writes a fillable template where the user chooses, then offers to open it and
     * says what to enter.
     */
    void saveTemplate(Component parent, String title, String fileName, byte[] content, String instructions) {
        // Starts in the last import folder only if it still exists as a directory; otherwise
        // JFileChooser picks its default.
        String lastDir = prefs.get(PREF_IMPORT_DIR, null);
        File startDir = lastDir == null ? null : new File(lastDir);
        JFileChooser chooser = new JFileChooser(startDir != null && startDir.isDirectory() ? startDir : null);
        chooser.setDialogTitle(title);
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File target = chooser.getSelectedFile();
        // JFileChooser does not ask before replacing, so an existing file is overwritten only
        // after a 0 answer.
        if (target.exists()) {
            int overwrite = AppDialogs.confirm(parent, Ui.t("collections.panel.template.replace.title"),
                    Ui.t("collections.panel.template.replace.message", target.getName()),
                    AppDialogs.Kind.WARNING, 0);
            if (overwrite != 0) {
                return;
            }
        }

        try {
            InputTemplates.write(content, target.toPath());
        } catch (IOException e) {
            AppDialogs.show(parent, Ui.t("collections.panel.template.notSaved.title"),
                    Ui.t("collections.panel.template.notSaved.message", String.valueOf(e.getMessage())),
                    AppDialogs.Kind.ERROR);
            return;
        }
        // The folder is remembered only after a successful write; a file with no parent leaves the
        // preference unchanged.
        if (target.getParentFile() != null) {
            prefs.put(PREF_IMPORT_DIR, target.getParentFile().getAbsolutePath());
        }

        int open = AppDialogs.confirm(parent, Ui.t("collections.panel.template.saved.title"),
                Ui.t("collections.panel.template.saved.message", target.getAbsolutePath(), instructions),
                AppDialogs.Kind.SUCCESS, 0);
        if (open == 0) {
            ExternalLinks.openFile(target, parent);
        }
    }

    static String templateInstructions() {
        return Ui.t("collections.panel.template.instructions");
    }

    /** Writes the customer import template to the given path. */
    static void writeCustomerTemplate(Path target) throws IOException {
        // Writes the same CSV bytes as saveCustomerTemplate, without any dialog.
        InputTemplates.write(CustomerImportTemplate.csv(), target);
    }

    /** The reader the importer was given, or {@code null} when none was. */
    CustomerImportFileReader importFileReader() {
        return importReader;
    }

    File chooseImportFile(Component parent, String title) {
        String lastDir = prefs.get(PREF_IMPORT_DIR, null);
        File startDir = lastDir == null ? null : new File(lastDir);
        JFileChooser chooser = new JFileChooser(startDir != null && startDir.isDirectory() ? startDir : null);
        chooser.setDialogTitle(title);
        // The filter offers csv, xls and xlsx files; the chosen file's folder is remembered as
        // soon as it is picked, before any reading.
        chooser.setFileFilter(new FileNameExtensionFilter(
                Ui.t("collections.panel.importFilter"), "csv", "xls", "xlsx"));
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (file.getParentFile() != null) {
            prefs.put(PREF_IMPORT_DIR, file.getParentFile().getAbsolutePath());
        }
        return file;
    }

    // ---- batches ----

    private void openDraftEditor(CollectionBatch draft) {
        openDraftEditor(draft, null);
    }

    private void openDraftEditor(CollectionBatch draft, String focusMandateId) {
        CreditorProfile selected = selectedCreditor();
        if (selected == null || !canWrite()) {
            return;
        }
        // A new collection needs at least one active mandate; otherwise the user is
        // sent to the customers tab.
        if (draft == null && activeMandateCount(selected.getId()) == 0) {
            AppDialogs.show(this, Ui.t("collections.panel.noActiveMandates.title"),
                    Ui.t("collections.panel.noActiveMandates.message"),
                    AppDialogs.Kind.INFO);
            // Index 1 is the customers tab, the second one added in buildContent.
            tabs.setSelectedIndex(1);
            return;
        }
        // The dialog gets this panel, the service and the current snapshot; a null draft is what
        // newCollection passes to start a new collection.
        CollectionDraftDialog dialog = new CollectionDraftDialog(owner(), this,
                service, workspace, selected.getId(), draft);
        // Brings the requested mandate's line into view, if any.
        dialog.focusMandate(focusMandateId);
        showDraftDialog(dialog);
    }

    /** Creates a new draft from the selected exported collection. */
    private void repeatSelectedCollection() {
        repeatCollection(selected(batchTable, batchModel));
    }

    private void repeatCollection(CollectionBatch batch) {
        // Only exported batches can be repeated; planRepeat decides what the repeat holds and may
        // refuse with a validation message, shown as a warning.
        if (batch == null || batch.getStatus() != BatchStatus.EXPORTED || !canWrite()) {
            return;
        }
        RepeatPlan plan;
        try {
            plan = service.planRepeat(batch.getId());
        } catch (CollectionValidationException e) {
            AppDialogs.show(this, Ui.t("collections.panel.cannotRepeat"),
                    e.getMessage(), AppDialogs.Kind.WARNING);
            return;
        }
        showDraftDialog(CollectionDraftDialog.forRepeat(owner(), this, service, workspace, plan));
    }

    /** Shows a draft editor and follows the saved draft into the list. */
    private void showDraftDialog(CollectionDraftDialog dialog) {
        dialog.setVisible(true);
        if (dialog.saved() == null) {
            return;
        }
        // A saved draft is new or changed, so the accepted review no longer applies. The
        // collections tab is brought forward and the saved draft selected, which fires the batch
        // selection listener as well.
        reviewedBatchId = null;
        refresh();
        tabs.setSelectedIndex(0);
        select(batchTable, batchModel, dialog.saved().getId(), CollectionBatch::getId);
        showSelectionReview();
        updateActions();
    }

    /**
     * Counts ACTIVE mandates of the creditor in the current snapshot; zero blocks a new
     * collection.
     */
    private int activeMandateCount(String creditorId) {
        int count = 0;
        for (Mandate mandate : workspace.mandates()) {
            if (mandate.getCreditorProfileId().equals(creditorId)
                    && mandate.getStatus() == MandateStatus.ACTIVE) {
                count++;
            }
        }
        return count;
    }

    private void deleteSelectedDraft() {
        CollectionBatch batch = selected(batchTable, batchModel);
        // Only drafts can be deleted; confirmation needs answer 0, a failure is reported, and the
        // table is refreshed either way.
        if (batch == null || batch.getStatus() != BatchStatus.DRAFT || !canWrite()) {
            return;
        }
        int answer = AppDialogs.confirm(this, Ui.t("collections.panel.deleteDraft"),
                Ui.t("collections.panel.deleteDraft.message", String.valueOf(batch.getName())),
                AppDialogs.Kind.WARNING, 2);
        if (answer != 0) {
            return;
        }
        try {
            service.deleteDraft(batch.getId());
        } catch (CollectionValidationException | IOException e) {
            AppDialogs.show(this, Ui.t("collections.panel.draftNotDeleted"),
                    e.getMessage(), AppDialogs.Kind.ERROR);
        }
        refresh();
    }

    private void reviewSelectedDraft() {
        CollectionBatch batch = selected(batchTable, batchModel);
        // busy stops a second review while this one or any other operation runs.
        if (batch == null || batch.getStatus() != BatchStatus.DRAFT || busy) {
            return;
        }
        // A second click must not recompute, and must not change what may be generated.
        if (lastReview != null && batch.getId().equals(reviewedBatchId)
                && lastReview.getBatchId().equals(batch.getId())
                && lastReview.getBatchUpdatedAt() == batch.getUpdatedAt()) {
            // The cached review is reused only when it was accepted for this batch and the batch's
            // updatedAt still equals the stamp the review recorded; any saved edit changes the
            // stamp and forces a new run.
            showReviewDialog(lastReview);
            return;
        }
        // Nothing stale may survive a fresh review: if it fails, the previous result
        // must not still be there to generate from.
        reviewedBatchId = null;
        lastReview = null;
        duplicateAcknowledged = false;

        // The pane shows a working message; setReview also hides any result card on screen.
        setBusy(true);
        setReview(Ui.t("collections.panel.reviewing.title"),
                "<html>" + escape(Ui.t("collections.panel.reviewing.message")) + "</html>",
                null);
        new SwingWorker<CollectionReview, Void>() {
            @Override
            protected CollectionReview doInBackground() throws Exception {
                // Worker thread: the service call touches the store, nothing in Swing.
                return service.reviewDraft(batch.getId());
            }

            @Override
            protected void done() {
                setBusy(false);
                try {
                    CollectionReview result = get();
                    // The review is accepted for the id it reports, which readyToGenerate later
                    // compares with the selection; the summary and button states follow, then the
                    // dialog opens.
                    lastReview = result;
                    reviewedBatchId = result.getBatchId();
                    showReviewSummary(result);
                    updateActions();
                    showReviewDialog(result);
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    // On failure the review state stays cleared, so generate remains disabled, and
                    // the message is shown in the error colour.
                    setReview(Ui.t("collections.panel.reviewNotCompleted"),
                            "<html>" + escape(String.valueOf(cause.getMessage())) + "</html>",
                            "App.errorColor");
                    updateActions();
                }
            }
        }.execute();
    }

    private void showReviewDialog(CollectionReview result) {
        // The dialog receives the current acknowledgement and whether writing is possible; its
        // acknowledgement is read back after it closes, and the summary and buttons are recomputed
        // from it.
        CollectionReviewDialog dialog = new CollectionReviewDialog(owner(), result,
                duplicateAcknowledged, canWrite());
        dialog.setVisible(true);
        duplicateAcknowledged = dialog.duplicateAcknowledged();
        showReviewSummary(result);
        updateActions();
        // GENERATE goes through generateSelectedDraft, which checks readiness and the batch
        // version again; EDIT reopens the editor only if the reviewed batch is still a draft in
        // the snapshot.
        if (dialog.outcome() == CollectionReviewDialog.Outcome.GENERATE) {
            generateSelectedDraft();
        } else if (dialog.outcome() == CollectionReviewDialog.Outcome.EDIT) {
            CollectionBatch batch = workspace.findBatch(result.getBatchId());
            // Opens the editor on the mandate the review pointed at, if the batch is
            // still a draft.
            if (batch != null && batch.getStatus() == BatchStatus.DRAFT) {
                openDraftEditor(batch, dialog.editMandateId());
            }
        }
    }

    private void showReviewSummary(CollectionReview result) {
        List<ReviewFinding> warnings = result.findings(ReviewFinding.Severity.WARNING);
        StringBuilder body = new StringBuilder("<html>")
                .append(escape(ReviewPresentation.creditorLine(result))).append("<br>")
                .append(escape(ReviewPresentation.collectionLine(result))).append("<br>")
                .append("<b>").append(escape(ReviewPresentation.totalsLine(result))).append("</b><br>");
        // Precedence: errors first, then an unacknowledged duplicate, and only then the warning
        // count, so a review with 3 warnings and an acknowledged duplicate shows the counted
        // warnings text.
        if (result.hasErrors()) {
            body.append(escape(Ui.t("collections.panel.summary.errors")));
        } else if (result.requiresDuplicateAcknowledgement() && !duplicateAcknowledged) {
            body.append(escape(Ui.t("collections.panel.summary.duplicate")));
        } else {
            body.append(escape(warnings.isEmpty()
                    ? Ui.t("collections.panel.summary.noWarnings")
                    : Ui.count("collections.panel.summary.warnings", warnings.size())));
        }
        // Adds the backup's note, if it has one.
        String backupNote = backup == null ? null : BackupStatusText.reviewNote(backup.status());
        if (backupNote != null) {
            body.append("<br>").append(escape(backupNote));
        }
        body.append("</html>");
        // Title text and colour key both come from ReviewPresentation for the same review.
        setReview(ReviewPresentation.status(result), body.toString(), ReviewPresentation.statusColorKey(result));
    }

    /**
     * True only when the review was accepted for this batch, lastReview is about it, and
     * ReviewPresentation allows generating given the duplicate acknowledgement; a null batch gives
     * false. The version stamp is checked separately in generateSelectedDraft.
     */
    private boolean readyToGenerate(CollectionBatch batch) {
        return batch != null && batch.getId().equals(reviewedBatchId)
                && lastReview != null && lastReview.getBatchId().equals(batch.getId())
                && ReviewPresentation.canGenerate(lastReview, duplicateAcknowledged);
    }

    private void generateSelectedDraft() {
        CollectionBatch batch = selected(batchTable, batchModel);
        if (!readyToGenerate(batch) || !canWrite()) {
            return;
        }
        // The batch may have been edited since it was reviewed, so the review is only
        // valid for the version it describes.
        if (lastReview.getBatchUpdatedAt() != batch.getUpdatedAt()) {
            // A stale review is discarded rather than reused, and the user is asked to review
            // again; nothing is written.
            reviewedBatchId = null;
            lastReview = null;
            showSelectionReview();
            updateActions();
            AppDialogs.show(this, Ui.t("collections.panel.reviewAgain.title"),
                    Ui.t("collections.panel.reviewAgain.message"),
                    AppDialogs.Kind.INFO);
            return;
        }
        // ExportFileNames.suggested(true) proposes the name; chooseDestination adds .xml if needed
        // and confirms any replacement.
        File destination = chooseDestination(ExportFileNames.suggested(true));
        if (destination == null) {
            return;
        }

        setBusy(true);
        setReview(Ui.t("collections.panel.generating"), "", null);
        new SwingWorker<ExportOutcome, Void>() {
            @Override
            protected ExportOutcome doInBackground() throws Exception {
                return service.exportDraft(batch.getId(), destination.toPath());
            }

            @Override
            protected void done() {
                setBusy(false);
                // The batch is exported (or refused) now, so a later click must run
                // the review again.
                reviewedBatchId = null;
                lastReview = null;
                duplicateAcknowledged = false;
                try {
                    // Success refreshes the tables, selects the exported batch and shows the
                    // result card.
                    showExportOutcome(get(), destination);
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    // After a failure the tables are reloaded first, since refresh can reset the
                    // review pane; the error is written afterwards so it stays on screen.
                    // Validation failures list their issues; anything else shows the message.
                    refresh();
                    if (cause instanceof CollectionValidationException) {
                        setReview(Ui.t("collections.panel.xmlNotGenerated"),
                                issuesHtml(((CollectionValidationException) cause).getIssues()),
                                "App.errorColor");
                    } else {
                        setReview(Ui.t("collections.panel.xmlNotGenerated"),
                                "<html>" + escape(String.valueOf(cause.getMessage())) + "</html>",
                                "App.errorColor");
                    }
                }
            }
        }.execute();
    }

    private void showExportOutcome(ExportOutcome outcome, File destination) {
        refresh();
        // Selecting fires the batch listener, which writes the exported text into the review card;
        // showResult runs afterwards, so the result card is what remains visible.
        select(batchTable, batchModel, outcome.getRecord().getBatchId(), CollectionBatch::getId);
        showResult(ExportResultView.of(outcome, destination));
    }

    /**
     * Replaces the review area with the result card and moves focus to its title,
     * so a screen reader announces the outcome.
     */
    private void showResult(ExportResultView view) {
        // Stored before the card is filled, so the save-copy button acts on this view.
        shownResult = view;
        view.applyTo(resultCard);
        String detail = view.pendingDetailHtml();
        resultDetail.setText(detail == null ? "" : detail);
        resultDetail.setVisible(detail != null);
        resultSecondary.setText(htmlText(view.secondaryText()));
        // A saved result needs no further copy button.
        resultSaveCopy.setVisible(!view.isSaved());

        reviewCard.setVisible(false);
        resultCard.setVisible(true);
        updateActions();
        resultCard.revalidate();
        resultCard.repaint();
        // Focus is requested after pending events, once the card's visibility change and layout
        // have been processed.
        SwingUtilities.invokeLater(() -> resultCard.getTitleLabel().requestFocusInWindow());
    }

    /** Saves a copy of the shown result's original file to a chosen destination. */
    private void saveCopyOfShownResult() {
        ExportResultView view = shownResult;
        if (view == null || view.isSaved() || !canWrite()) {
            return;
        }
        // The record is looked up in the current snapshot; if it is gone nothing happens.
        ExportRecord record = workspace.findExport(view.exportId());
        if (record == null) {
            return;
        }
        File destination = chooseDestination(ExportFileNames.suggested(true, record.getCreatedAt()));
        if (destination == null) {
            return;
        }
        try {
            ExportOutcome outcome = service.saveCopyOfOriginal(record.getId(), destination.toPath());
            refresh();
            // The card is redrawn from the new outcome even when the copy was not saved, and that
            // case adds a warning with the destination problem.
            showResult(ExportResultView.of(outcome, destination));
            if (!outcome.isSavedToDestination()) {
                AppDialogs.show(this, Ui.t("collections.panel.copyNotSaved"),
                        outcome.getDestinationProblem(), AppDialogs.Kind.WARNING);
            }
        } catch (IOException e) {
            AppDialogs.show(this, Ui.t("collections.panel.copyNotSaved"),
                    e.getMessage(), AppDialogs.Kind.ERROR);
        }
    }

    private void showSelectedExportDetails() {
        ExportRecord record = selected(exportTable, exportModel);
        // Viewing details needs no write access, only an open, idle workspace and a selected
        // record.
        if (record != null && service != null && !busy) {
            exportDetailsOpener.accept(record);
        }
    }

    private void openSelectedExportFile() {
        // verify inspects the saved file: ORIGINAL opens it directly, CHANGED asks first, and any
        // other state only explains the problem.
        SavedExportFile saved = SavedExportFile.verify(selected(exportTable, exportModel));
        switch (saved.state()) {
            case ORIGINAL:
                ExternalLinks.openFile(saved.file(), this);
                return;
            case CHANGED: {
                // The file differs from what was saved; the user may still open it.
                int answer = AppDialogs.confirm(this, Ui.t("collections.panel.fileChanged"),
                        saved.problem(), AppDialogs.Kind.WARNING, 0);
                if (answer == 0) {
                    ExternalLinks.openFile(saved.file(), this);
                }
                return;
            }
            default:
                AppDialogs.show(this, Ui.t("collections.panel.cannotOpenXml"),
                        saved.problem(), AppDialogs.Kind.INFO);
                return;
        }
    }

    private void showSelectedExportFile() {
        // Uses locate rather than verify; only the ORIGINAL state shows the file in its folder,
        // others explain the problem.
        SavedExportFile saved = SavedExportFile.locate(selected(exportTable, exportModel));
        if (saved.state() == SavedExportFile.State.ORIGINAL) {
            ExternalLinks.showInFolder(saved.file(), this);
        } else {
            AppDialogs.show(this, Ui.t("collections.panel.cannotShowFile"),
                    saved.problem(), AppDialogs.Kind.INFO);
        }
    }

    private void saveCopyOfSelectedExport() {
        ExportRecord record = selected(exportTable, exportModel);
        if (record == null || !canWrite()) {
            return;
        }
        File destination = chooseDestination(ExportFileNames.suggested(true, record.getCreatedAt()));
        if (destination == null) {
            return;
        }
        try {
            ExportOutcome outcome = service.saveCopyOfOriginal(record.getId(), destination.toPath());
            // The shown result is updated only when it is about this record and still unsaved.
            if (outcome.isSavedToDestination()) {
                // Keep the result view in step if it is still showing this record.
                if (shownResult != null && !shownResult.isSaved()
                        && shownResult.exportId().equals(record.getId())) {
                    showResult(ExportResultView.of(outcome, destination));
                }
                AppDialogs.show(this, Ui.t("collections.panel.copySaved.title"),
                        Ui.t("collections.panel.copySaved.message", destination.getAbsolutePath()),
                        AppDialogs.Kind.SUCCESS);
            } else {
                AppDialogs.show(this, Ui.t("collections.panel.copyNotSaved"),
                        outcome.getDestinationProblem(), AppDialogs.Kind.WARNING);
            }
        } catch (IOException e) {
            AppDialogs.show(this, Ui.t("collections.panel.copyNotSaved"),
                    e.getMessage(), AppDialogs.Kind.ERROR);
        }
        // Refreshed in every case, so the history shows the saved copy or the unchanged record.
        refresh();
    }

    private void toggleUploadedMark() {
        ExportRecord record = selected(exportTable, exportModel);
        if (record == null || !canWrite()) {
            return;
        }
        try {
            // The mark records what the user reports; it is not verified.
            service.setUploadReported(record.getId(), !record.isUploadReported());
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so any failure of the service call ends in an error
            // dialog instead of escaping the listener.
            AppDialogs.show(this, Ui.t("collections.panel.notUpdated"),
                    String.valueOf(e.getMessage()), AppDialogs.Kind.ERROR);
        }
        refresh();
        // The same record is reselected, so the button label follows its new mark.
        select(exportTable, exportModel, record.getId(), ExportRecord::getId);
        updateActions();
    }

    /**
     * Asks for an XML destination and remembers its folder; returns null when the user cancels or
     * declines to replace an existing file.
     */
    private File chooseDestination(String suggestedName) {
        String lastDir = prefs.get(PREF_EXPORT_DIR, null);
        File startDir = lastDir == null ? null : new File(lastDir);
        JFileChooser chooser = new JFileChooser(startDir != null && startDir.isDirectory() ? startDir : null);
        chooser.setDialogTitle(Ui.t("collections.panel.saveXmlTitle"));
        chooser.setFileFilter(new FileNameExtensionFilter(Ui.t("collections.panel.xmlFilter"), "xml"));
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggestedName));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // Example: typing collection gives collection.xml, while Data.XML is kept as is because
        // the check lower-cases in the root locale.
        if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".xml")) {
            file = new File(file.getParentFile(), file.getName() + ".xml");
        }
        // The folder is remembered before the replace question, so declining still keeps it for
        // the next save.
        if (file.getParentFile() != null) {
            prefs.put(PREF_EXPORT_DIR, file.getParentFile().getAbsolutePath());
        }
        if (file.exists()) {
            int answer = AppDialogs.confirm(this, Ui.t("collections.panel.replaceXml.title"),
                    Ui.t("collections.panel.replaceXml.message", file.getName()),
                    AppDialogs.Kind.WARNING, 0);
            if (answer != 0) {
                return null;
            }
        }
        return file;
    }

    // ---- review pane ----

    private void showSelectionReview() {
        // When a draft with an accepted review is selected, no branch matches and the pane keeps
        // the review summary.
        CollectionBatch batch = selected(batchTable, batchModel);
        if (batch == null) {
            // Nothing selected: say what to do next.
            setReview(nextStepTitle(), nextStepHtml(), null);
        } else if (batch.getStatus() == BatchStatus.EXPORTED) {
            // The exported text includes the generation time when the export record is still in
            // the snapshot.
            ExportRecord record = workspace.findExport(batch.getExportId());
            setReview(Ui.t("collections.panel.exported.title"),
                    "<html>" + escape(record == null ? Ui.t("collections.panel.exported.message")
                            : Ui.t("collections.panel.exported.messageOn",
                            CollectionsFormat.timestamp(record.getCreatedAt()))) + "</html>",
                    null);
        } else if (!batch.getId().equals(reviewedBatchId)) {
            setReview(Ui.t("collections.panel.draft.title", String.valueOf(batch.getName())),
                    "<html>" + escape(Ui.count("collections.panel.draft.message", batch.getLines().size(),
                            CollectionsFormat.euros(batch.total()))) + "</html>",
                    null);
        }
    }

    /**
     * What to title the review area when nothing is selected: the next step while
     * there is no creditor or no collection yet, otherwise a prompt to review one.
     */
    private String nextStepTitle() {
        // Example: a creditor with collections but nothing selected gets the review prompt title;
        // no creditor or an empty list gets the next-step title.
        return selectedCreditor() == null || batchModel.getRowCount() == 0
                ? Ui.t("collections.empty.nextStepTitle")
                : Ui.t("collections.empty.reviewTitle");
    }

    private String nextStepHtml() {
        // Checked in setup order: creditor, then customers, then collections, then choosing a
        // draft.
        if (selectedCreditor() == null) {
            return Ui.t("collections.empty.noCreditorHtml");
        }
        if (mandateModel.getRowCount() == 0) {
            return Ui.t("collections.empty.noMandatesHtml");
        }
        if (batchModel.getRowCount() == 0) {
            return Ui.t("collections.empty.noCollectionsHtml");
        }
        return Ui.t("collections.empty.selectDraftHtml");
    }

    private void setReview(String title, String bodyHtml, String colorKey) {
        // The review replaces any result card on screen.
        shownResult = null;
        resultCard.setVisible(false);
        reviewCard.setVisible(true);
        reviewTitle.setText(title);
        reviewTitle.putClientProperty("FlatLaf.style", colorKey == null ? null : "foreground: $" + colorKey + ";");
        // The body is set as HTML as given; callers escape any text they insert.
        reviewBody.setText(bodyHtml);
    }

    // ---- enabling ----

    private boolean canWrite() {
        // Write actions need an open, writable workspace and no running operation.
        return service != null && service.isWritable() && !busy;
    }

    private void setBusy(boolean busy) {
        // Reports the start and end of work to CriticalOperations only on a change,
        // so a repeated call does not release a hold it never took.
        if (busy != this.busy) {
            if (busy) {
                CriticalOperations.started();
            } else {
                CriticalOperations.finished();
            }
        }
        // The field is updated after the transition check; the wait cursor and button states
        // follow the new value.
        this.busy = busy;
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        updateActions();
    }

    /**
     * Toggles the creditor controls and tabs, then recomputes the buttons; updateActions then sets
     * the creditor controls again from the service and busy state.
     */
    private void setControlsEnabled(boolean enabled) {
        creditor.setEnabled(enabled);
        creditorProfiles.setEnabled(enabled);
        tabs.setEnabled(enabled);
        updateActions();
    }

    private void updateActions() {
        boolean hasCreditor = selectedCreditor() != null;
        // writable also needs a selected creditor, so every create and edit action stays off until
        // one is chosen.
        boolean writable = canWrite() && hasCreditor;
        CollectionBatch batch = selected(batchTable, batchModel);
        boolean draft = batch != null && batch.getStatus() == BatchStatus.DRAFT;

        newCollection.setEnabled(writable);
        editDraft.setEnabled(writable && draft);
        deleteDraft.setEnabled(writable && draft);
        repeatCollection.setEnabled(writable && batch != null && batch.getStatus() == BatchStatus.EXPORTED);
        review.setEnabled(writable && draft);
        // generate is enabled only for the selected draft whose review is accepted and allows
        // generating.
        generate.setEnabled(writable && draft && readyToGenerate(batch));

        addCustomer.setEnabled(writable);
        boolean customerSelected = selected(mandateTable, mandateModel) != null;
        editCustomer.setEnabled(writable && customerSelected);
        removeCustomer.setEnabled(writable && customerSelected);
        importCustomers.setEnabled(writable);

        // The button label follows the selected record's upload mark.
        boolean exportSelected = selected(exportTable, exportModel) != null;
        ExportRecord selectedExport = selected(exportTable, exportModel);
        markUploaded.setText(selectedExport != null && selectedExport.isUploadReported()
                ? Ui.t("collections.panel.clearUploaded") : Ui.t("collections.panel.markUploaded"));

        // Marking and copying need write access but not a selected creditor.
        markUploaded.setEnabled(canWrite() && exportSelected);
        saveCopy.setEnabled(canWrite() && exportSelected);

        // These three only read, so they remain usable in a read-only workspace.
        exportDetails.setEnabled(service != null && !busy && exportSelected);
        openExportFile.setEnabled(service != null && !busy && exportSelected);
        showExportFile.setEnabled(service != null && !busy && exportSelected);
        // Repeat needs the exported batch the record came from.
        ExportRecord repeatExport = selected(exportTable, exportModel);
        CollectionBatch exportedBatch = repeatExport == null ? null
                : workspace.findBatch(repeatExport.getBatchId());
        // Repeat from history needs the record's batch in the snapshot and in EXPORTED status.
        historyRepeat.setEnabled(writable && exportedBatch != null
                && exportedBatch.getStatus() == BatchStatus.EXPORTED);
        resultSaveCopy.setEnabled(canWrite());

        // The creditor controls stay usable in a read-only workspace, but not while closed or
        // busy.
        creditor.setEnabled(service != null && !busy);
        creditorProfiles.setEnabled(service != null && !busy);
    }

    // ---- issues ----

    static String issuesHtml(List<CollectionIssue> issues, int widthPx) {
        // The width variant fixes the block width in pixels so the label wraps there.
        return issuesHtml(issues, "<div style='width:" + widthPx + "px'>");
    }

    /** No fixed width. */
    static String issuesHtml(List<CollectionIssue> issues) {
        return issuesHtml(issues, "<div>");
    }

    private static String issuesHtml(List<CollectionIssue> issues, String openDiv) {
        StringBuilder html = new StringBuilder("<html>").append(openDiv);
        int shown = 0;
        for (CollectionIssue issue : issues) {
            // At most 12 bullets are listed. Example: 15 issues give 12 bullets and a line for the
            // other 3; exactly 12 give 12 bullets and no extra line, because the loop ends before
            // a thirteenth check.
            if (shown++ == 12) {
                html.append(escape(Ui.t("collections.panel.moreIssues", issues.size() - 12)));
                break;
            }
            html.append("\u2022 ").append(escape(issue.getMessage())).append("<br>");
        }
        return html.append("</div></html>").toString();
    }

    /** Wraps text in a width-limited HTML block. */
    static String wrapHtml(String text, int widthPx) {
        // Used by showUnavailable with a width of 480 pixels.
        return "<html><div style='width:" + widthPx + "px'>" + escape(text) + "</div></html>";
    }

    /**
     * Wraps text in HTML so it can wrap at the label's width, keeping embedded
     * newlines as line breaks.
     */
    static String htmlText(String text) {
        // Null or empty text gives an empty string rather than an empty HTML block.
        if (text == null || text.isEmpty()) {
            return "";
        }
        return "<html>" + escape(text) + "</html>";
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        // & is replaced first so the entities added for < and > are not escaped again. Example:
        // a<b & c followed by a newline becomes a&lt;b &amp; c<br>.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br>");
    }

    // ---- selection & models ----

    /** The selected row, mapped through the sorter. */
    private static <T> T selected(JTable table, ListTableModel<T> model) {
        int view = table.getSelectedRow();
        // The view index is converted to the model index because sorting can reorder rows; no
        // selection gives null.
        return view < 0 ? null : model.rowAt(table.convertRowIndexToModel(view));
    }

    private static <T> String idOf(T row, java.util.function.Function<T, String> id) {
        return row == null ? null : id.apply(row);
    }

    /** Re-selects the row with the given id after a rebuild. */
    private static <T> void select(JTable table, ListTableModel<T> model, String id,
            java.util.function.Function<T, String> idOf) {
        // A null id leaves the selection untouched, and an id that is not found changes nothing.
        if (id == null) {
            return;
        }
        for (int i = 0; i < model.getRowCount(); i++) {
            if (id.equals(idOf.apply(model.rowAt(i)))) {
                // The model index is converted to the view before selecting, then the row is
                // scrolled into view.
                int view = table.convertRowIndexToView(i);
                table.getSelectionModel().setSelectionInterval(view, view);
                table.scrollRectToVisible(table.getCellRect(view, 0, true));
                return;
            }
        }
    }

    /**
     * Column order fixes the column indexes; styles set starting widths and right-align the total.
     */
    private ListTableModel<CollectionBatch> batchModel() {
        ListTableModel<CollectionBatch> model = new ListTableModel<>();
        model.column(Ui.t("collections.panel.column.collection"), ColumnStyle.TEXT, CollectionBatch::getName);
        model.column(Ui.t("collections.panel.column.collectionDate"), ColumnStyle.DEFAULT,
                b -> CollectionsFormat.date(b.getCollectionDate()));
        model.column(Ui.t("collections.panel.column.payments"), ColumnStyle.DEFAULT, b -> b.getLines().size());
        model.column(Ui.t("collections.panel.column.total"), ColumnStyle.AMOUNT,
                b -> CollectionsFormat.euros(b.total()));
        model.column(Ui.t("collections.panel.column.status"), ColumnStyle.DEFAULT,
                b -> CollectionsFormat.status(b.getStatus()));
        model.column(Ui.t("collections.panel.column.scheme"), ColumnStyle.DEFAULT, b -> String.valueOf(b.getScheme()));
        // A batch without a version shows an empty format cell.
        model.column(Ui.t("collections.panel.column.format"), ColumnStyle.CODE,
                b -> b.getVersion() == null ? "" : b.getVersion().getSchemaId());
        return model;
    }

    /**
     * Customer columns look up the customer in the current snapshot on each render; a missing
     * customer or external id shows empty, and the account is masked by maskIban.
     */
    private ListTableModel<Mandate> mandateModel() {
        ListTableModel<Mandate> model = new ListTableModel<>();
        model.column(Ui.t("collections.panel.column.customer"), ColumnStyle.TEXT, this::customerName);
        model.column(Ui.t("collections.panel.column.customerReference"), ColumnStyle.DEFAULT,
                m -> {
                    Customer customer = workspace.findCustomer(m.getCustomerId());
                    return customer == null || customer.getExternalId() == null ? "" : customer.getExternalId();
                });
        model.column(Ui.t("collections.panel.column.mandateReference"), ColumnStyle.TEXT, Mandate::getReference);
        model.column(Ui.t("collections.panel.column.account"), ColumnStyle.CODE,
                m -> CollectionsFormat.maskIban(m.getDebtorIban()));
        model.column(Ui.t("collections.panel.column.scheme"), ColumnStyle.DEFAULT, m -> String.valueOf(m.getScheme()));
        model.column(Ui.t("collections.panel.column.signed"), ColumnStyle.DEFAULT,
                m -> CollectionsFormat.date(m.getSignatureDate()));
        model.column(Ui.t("collections.panel.column.status"), ColumnStyle.DEFAULT,
                m -> CollectionsFormat.status(m.getStatus()));
        model.column(Ui.t("collections.panel.column.defaultAmount"), ColumnStyle.AMOUNT,
                m -> CollectionsFormat.euros(m.getDefaultAmount()));
        return model;
    }

    private ListTableModel<ExportRecord> exportModel() {
        ListTableModel<ExportRecord> model = new ListTableModel<>();
        // The saved-file column reduces the stored path to its file name when the destination is
        // SAVED, otherwise it shows a not-saved note; the uploaded column is blank unless the mark
        // is set.
        model.column(Ui.t("collections.panel.column.generated"), ColumnStyle.TEXT,
                r -> CollectionsFormat.timestamp(r.getCreatedAt()));
        // The generation time and the collection date are different facts.
        model.column(Ui.t("collections.panel.column.collection"), ColumnStyle.TEXT, ExportRecord::getBatchName);
        model.column(Ui.t("collections.panel.column.collectionDate"), ColumnStyle.DEFAULT,
                r -> CollectionsFormat.date(r.getCollectionDate()));
        model.column(Ui.t("collections.panel.column.payments"), ColumnStyle.DEFAULT, ExportRecord::getTransactionCount);
        model.column(Ui.t("collections.panel.column.total"), ColumnStyle.AMOUNT,
                r -> CollectionsFormat.euros(r.getTotalAmount()));
        model.column(Ui.t("collections.panel.column.scheme"), ColumnStyle.DEFAULT, r -> String.valueOf(r.getScheme()));
        model.column(Ui.t("collections.panel.column.format"), ColumnStyle.CODE, r -> r.getVersion().getSchemaId());
        model.column(Ui.t("collections.panel.column.savedFile"), ColumnStyle.FILE,
                r -> r.getDestinationState() == DestinationState.SAVED
                        ? fileName(r.getDestinationPath())
                        : Ui.t("collections.panel.notSavedYet"));
        model.column(Ui.t("collections.panel.column.uploaded"), ColumnStyle.DEFAULT,
                r -> r.isUploadReported()
                        ? Ui.t("collections.panel.uploadedOn",
                                CollectionsFormat.timestamp(r.getUploadReportedAt().longValue()))
                        : "");
        model.column(Ui.t("collections.panel.column.messageId"), ColumnStyle.IDENTIFIER, ExportRecord::getMessageId);
        return model;
    }

    private static String fileName(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        // Handles both separators: dir/a.xml and dir\a.xml both give a.xml, and a bare name is
        // returned unchanged.
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** A minimal table model backed by a replaceable list of objects. */
    static final class ListTableModel<T> extends AbstractTableModel {

        /**
         * Parallel lists: index i holds a column's name, style and value function.
         */
        private final List<String> names = new ArrayList<>();
        private final List<ColumnStyle> styles = new ArrayList<>();
        private final List<java.util.function.Function<T, Object>> values = new ArrayList<>();
        private List<T> rows = new ArrayList<>();

        void column(String name, java.util.function.Function<T, Object> value) {
            column(name, ColumnStyle.DEFAULT, value);
        }

        void column(String name, ColumnStyle style, java.util.function.Function<T, Object> value) {
            names.add(name);
            styles.add(style);
            values.add(value);
        }

        ColumnStyle style(int column) {
            return styles.get(column);
        }

        void setRows(List<T> newRows) {
            // The list is copied, so later changes to the caller's list do not reach the table;
            // fireTableDataChanged redraws every row and clears the selection.
            this.rows = new ArrayList<>(newRows);
            fireTableDataChanged();
        }

        T rowAt(int index) {
            return rows.get(index);
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return names.size();
        }

        @Override
        public String getColumnName(int column) {
            return names.get(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // The class is taken from the first row: any Number there reports Integer so the
            // sorter compares by value, while an empty table or other values report String.
            Object sample = rows.isEmpty() ? null : getValueAt(0, column);
            return sample instanceof Number ? Integer.class : String.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int column) {
            Object value = values.get(column).apply(rows.get(rowIndex));
            // Null values are shown as empty text.
            return value == null ? "" : value;
        }
    }
}
