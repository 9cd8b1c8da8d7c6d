/*
 * Presents the payments workspace: tabs of batches, beneficiaries and export records narrowed by a
 * company filter, or a card saying why opening failed. open() opens the service on a SwingWorker
 * whose successful completion installs a change listener, attaches any backup and calls
 * reloadCompanies, which rebuilds the filter and ends in refresh. refresh() snapshots the
 * workspace, filters and sorts rows and restores selections by id, and updateActions() derives the
 * buttons' states. A file is generated in two steps: a background review kept in lastReview with
 * its decisions, then an export allowed only while that review stays current.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.pro.collections.backup.BackupService;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.store.WorkspaceLockedException;
import com.brirelio.pro.collections.ui.BackupUi;
import com.brirelio.pro.collections.ui.CustomerImportFileReader;
import com.brirelio.pro.collections.ui.ResponsivePage;
import com.brirelio.pro.collections.ui.RestoreHost;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.payments.BeneficiaryUsage;
import com.brirelio.pro.payments.DebtorLookup;
import com.brirelio.pro.payments.PaymentValidationException;
import com.brirelio.pro.payments.PaymentsWorkspaceService;
import com.brirelio.pro.payments.export.PaymentExportOutcome;
import com.brirelio.pro.payments.imports.BeneficiaryImportResult;
import com.brirelio.pro.payments.imports.PaymentImportResult;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentBatchStatus;
import com.brirelio.pro.payments.model.PaymentDestinationState;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.pro.payments.repeat.PaymentRepeatPlan;
import com.brirelio.pro.payments.review.PaymentFinding;
import com.brirelio.pro.payments.review.PaymentReview;
import com.brirelio.pro.payments.store.PaymentsStore;
import com.brirelio.pro.payments.store.PaymentsWorkspaceLoad;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.profile.ProfileStore;
import com.brirelio.pro.profile.active.ActiveProfileService;
import com.brirelio.pro.ui.ProfileManagementController;
import com.brirelio.pro.ui.ProfileManagerDialog;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.AppEdition;
import com.brirelio.view.AppLinks;
import com.brirelio.view.BusinessDataChanges;
import com.brirelio.view.CriticalOperations;
import com.brirelio.view.ExportFileNames;
import com.brirelio.view.ExternalLinks;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.GenerationResultCard;
import com.brirelio.view.custom.WrappingLabel;
import com.brirelio.view.i18n.Ui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/** The payments workspace surface: batches, beneficiaries and export history. */
public final class PaymentsPanel extends JPanel implements RestoreHost {

    /** The filter entry selecting the records of companies that no longer exist. */
    static final Object DELETED_DEBTORS = new Object() {
        // The filter's renderer shows any non-profile item through toString, so this supplies the
        // entry's text; equals is not overridden, so only this one instance ever matches in the
        // DELETED_DEBTORS.equals checks.
        @Override
        public String toString() {
            return Ui.t("payments.panel.deletedDebtors");
        }
    };

    /** Card names. */
    private static final String CARD_WORKSPACE = "workspace";
    /**
     * The constructor adds the two views to the CardLayout under these names, and
     * showWorkspaceCard and showUnavailable switch between them by name.
     */
    private static final String CARD_UNAVAILABLE = "unavailable";

    /** The debtor filter's last choice. */
    static final String PREF_DEBTOR_FILTER = "payments.debtorFilter";
    /** The directory the last exported file was saved to. */
    private static final String PREF_EXPORT_DIR = "payments.lastExportDirectory";
    /** The directory the last import file was read from. */
    private static final String PREF_IMPORT_DIR = "payments.lastImportDirectory";

    /** Tabs. */
    static final int TAB_PAYMENTS = 0;
    /**
     * The indices follow the order in which buildContent adds the tabs (payments, beneficiaries,
     * history), so reordering those addTab calls means changing these together.
     */
    static final int TAB_BENEFICIARIES = 1;
    static final int TAB_HISTORY = 2;

    /**
     * Holds the debtor filter's stored company id and the last import and export directories; the
     * public constructors use the "payments" node of AppEdition.preferences.
     */
    private final Preferences prefs;
    /**
     * May be null, as with the no-argument constructor; readImportFile then shows an
     * import-unavailable notice instead of opening a chooser.
     */
    private final CustomerImportFileReader importReader;

    /**
     * The label helpers are shared between buttons and sentences: batchGuidance and the new-batch
     * tooltip name manageDebtorsLabel and newBatchLabel, and markUploaded switches between the two
     * upload labels, so a sentence always names the button as it reads.
     */
    static String manageDebtorsLabel() {
        return Ui.t("payments.panel.manageDebtors");
    }

    static String newBatchLabel() {
        return Ui.t("payments.panel.newBatch");
    }

    static String markUploadedLabel() {
        return Ui.t("payments.panel.markUploaded");
    }

    static String clearUploadedLabel() {
        return Ui.t("payments.panel.clearUploaded");
    }

    static String repeatBatchLabel() {
        return Ui.t("payments.panel.repeatBatch");
    }

    /**
     * Delegates to the draft dialog so the batch table and that dialog show the same text for a
     * batch whose company no longer exists.
     */
    static String missingCompany() {
        return PaymentDraftDialog.missingCompany();
    }

    /**
     * The panel's own layout; it switches the whole panel between the workspace view and the
     * unavailable view.
     */
    private final CardLayout cards = new CardLayout();
    private final JLabel unavailableTitle = new JLabel();
    private final JLabel unavailableMessage = new JLabel();
    private final JButton retry = new JButton(Ui.t("payments.panel.retry"));
    /**
     * True only while the unavailable card is shown; showUnavailable sets it and showWorkspaceCard
     * clears it.
     */
    private boolean unavailable;
    /**
     * Set once by shutdown() and never cleared; each worker's done() and the public entry points
     * check it, so nothing is shown or opened afterwards.
     */
    private boolean shutDown;
    /**
     * True from openWorkspace until its worker's done() starts, so open() and
     * reopenAfterCancelledRestore cannot start a second opening in between.
     */
    private boolean opening;
    /**
     * Set by workspaceShown and read only through isEntered in this class.
     */
    private boolean entered;
    /**
     * True while a background opening, file read, review or export runs; canWrite returns false
     * meanwhile, and setBusy mirrors its changes into CriticalOperations.
     */
    private boolean busy;
    /**
     * True while refresh replaces rows and reselects them, so the table selection listeners ignore
     * those events and refresh decides about the review itself.
     */
    private boolean refreshing;
    /**
     * Null before opening completes and after closeService; most actions return early or disable
     * themselves while it is null.
     */
    private PaymentsWorkspaceService service;
    /**
     * Assigned on the worker thread while opening and read by startBackup from done(); null when
     * the shared backup service could not be obtained.
     */
    private BackupService backup;
    /**
     * Keeps the exact method reference given to attachPayments, because the same object is handed
     * back to releasePayments in closeService.
     */
    private BackupService.PaymentsSource backupSource;
    private BackupUi backupUi;
    /**
     * The last snapshot taken by refresh; it starts empty so lookups such as findBatch work before
     * the workspace opens.
     */
    private PaymentsWorkspace workspace = PaymentsWorkspace.empty();
    /**
     * Company id to profile, in the order ProfileStore lists them, which the LinkedHashMap keeps;
     * reloadCompanies replaces the whole map, and records whose id is missing here count as
     * belonging to deleted companies.
     */
    private Map<String, DebtorProfile> companies = new LinkedHashMap<>();
    /**
     * Per-beneficiary usage computed in refresh; the usage column and removalBlockedReason read
     * it, so it is only as fresh as the last refresh.
     */
    private Map<String, BeneficiaryUsage> usage = new HashMap<>();
    private final JComboBox<Object> debtorFilter = new JComboBox<>();
    /**
     * Suppresses the filter's action listener while code changes the combo, so those changes
     * neither store a preference nor trigger a refresh partway through.
     */
    private boolean reloadingDebtors;
    /**
     * False until the first reloadCompanies; before then the empty combo's selection is not
     * treated as a choice and only the stored preference is used.
     */
    private boolean debtorsLoaded;
    /**
     * Opens the modal details dialog for a history record; setExportDetailsOpener replaces it.
     */
    private Consumer<PaymentExportRecord> exportDetailsOpener = record -> new PaymentExportDetailsDialog(owner(),
            record).setVisible(true);
    private final JButton manageDebtors = new JButton(manageDebtorsLabel());
    private final JLabel banner = new WrappingLabel();
    private final JTabbedPane tabs = new JTabbedPane();
    /**
     * Field initializers run in declaration order, so the models exist before the tables built
     * from them; their column lambdas read companies and usage only when a cell is rendered.
     */
    private final RowsTableModel<PaymentBatch> batchModel = batchModel();
    private final RowsTableModel<Beneficiary> beneficiaryModel = beneficiaryModel();
    private final RowsTableModel<PaymentExportRecord> exportModel = exportModel();
    private final JTable batchTable = PaymentsUi.table(batchModel);
    private final JTable beneficiaryTable = PaymentsUi.table(beneficiaryModel);
    private final JTable exportTable = PaymentsUi.table(exportModel);
    private final JButton newBatch = PaymentsUi.primary(new JButton(newBatchLabel()));
    private final JButton editDraft = new JButton(Ui.t("payments.panel.editDraft"));
    private final JButton deleteDraft = new JButton(Ui.t("payments.panel.deleteDraft"));
    private final JButton importPayments = new JButton(Ui.t("payments.panel.importPayments"));
    private final JButton repeatBatch = new JButton(repeatBatchLabel());
    private final JButton review = new JButton(Ui.t("payments.panel.review"));
    private final JButton generate = PaymentsUi.primary(new JButton(Ui.t("payments.panel.generate")));
    private final JButton addBeneficiary = PaymentsUi.primary(new JButton(Ui.t("payments.panel.addBeneficiary")));
    private final JButton editBeneficiary = new JButton(Ui.t("payments.panel.editBeneficiary"));
    private final JButton removeBeneficiary = new JButton(Ui.t("payments.panel.removeBeneficiary"));
    private final JButton importBeneficiaries = new JButton(Ui.t("payments.panel.importBeneficiaries"));
    private final JButton exportDetails = new JButton(Ui.t("payments.panel.exportDetails"));
    private final JButton openExportFile = new JButton(Ui.t("payments.panel.openXml"));
    private final JButton showExportFile = new JButton(Ui.t("payments.panel.showInFolder"));
    private final JButton saveCopy = new JButton(Ui.t("payments.panel.saveCopyOriginal"));
    private final JButton markUploaded = new JButton(markUploadedLabel());
    private final JButton historyRepeat = new JButton(repeatBatchLabel());
    /**
     * Guidance notes under each table; refresh rewrites all three from the current rows.
     */
    private final JLabel batchGuidance = PaymentsUi.note("");
    private final JLabel beneficiaryGuidance = PaymentsUi.note("");
    private final JLabel historyGuidance = PaymentsUi.note("");
    private final JLabel reviewTitle = new JLabel();
    private final JLabel reviewBody = new WrappingLabel();
    /**
     * Assigned in paymentsTab; setReview shows it and showResult hides it, so after either call
     * only one of it and resultCard is visible.
     */
    private JPanel reviewCard;
    /**
     * Hidden until showResult fills it from an export outcome; setReview hides it again.
     */
    private final GenerationResultCard resultCard = new GenerationResultCard();
    private final JLabel resultDetail = new WrappingLabel();
    private final JLabel resultSecondary = new WrappingLabel();
    private final JButton resultSaveCopy = new JButton(Ui.t("payments.panel.resultSaveCopy"));
    /**
     * The result on the result card, or null; setReview clears it, so it is non-null only while
     * the result card shows.
     */
    private PaymentExportResultView shownResult;
    /**
     * The last completed review; generation requires it to be current for the selected draft, as
     * checked through PaymentReviewPresentation.isCurrent.
     */
    private PaymentReview lastReview;
    /**
     * Decisions taken on lastReview; reviewCompleted and clearReview reset both to false, and
     * reviewDialogClosed replaces them with the dialog's answers.
     */
    private boolean duplicateAcknowledged;
    private boolean bankDetailsConfirmed;

    public PaymentsPanel() {
        // Without an import reader, both import buttons lead to the import-unavailable notice.
        this(AppEdition.preferences("payments"), null);
    }

    /**
     * @param importReader reads the table of a spreadsheet for the payment
     *                     and beneficiary import wizards.
     */
    public PaymentsPanel(CustomerImportFileReader importReader) {
        this(AppEdition.preferences("payments"), importReader);
    }

    PaymentsPanel(Preferences prefs) {
        // Takes the Preferences node from the caller instead of AppEdition, with no import reader.
        this(prefs, null);
    }

    PaymentsPanel(Preferences prefs, CustomerImportFileReader importReader) {
        // Both views are built before anything opens; CardLayout shows the first added component,
        // so the workspace card is visible first.
        this.prefs = prefs;
        this.importReader = importReader;
        setLayout(cards);
        add(buildContent(), CARD_WORKSPACE);
        add(buildUnavailable(), CARD_UNAVAILABLE);
        // With service still null, updateActions disables the workspace buttons and the filter,
        // and the tabs stay disabled until the first refresh.
        setControlsEnabled(false);
        // businessDataListener is declared further down, but field initializers run before this
        // body, so it is already set here; shutdown() removes the same instance.
        BusinessDataChanges.addListener(businessDataListener);
    }

    /** Connects the window's automatic-backup controls. Optional: the panel works without. */
    public void connectBackup(BackupUi ui) {
        // Read by openWorkspace and startBackup, so it needs to be connected before open() for the
        // opening and protection states to be reported.
        backupUi = ui;
    }

    /**
     * Opens the workspace if it is not open yet. Retry reuses it. Returns
     * immediately — the workspace is opened on a background thread.
     */
    public void open() {
        // Ignored after shutdown, while an opening is under way, or once a service exists;
        // otherwise opening starts and this returns at once.
        if (shutDown || opening || service != null) {
            return;
        }
        openWorkspace();
    }

    /**
     * Re-reads the companies and repairs the debtor filter once the workspace
     * is open and no work is running. A no-op otherwise.
     */
    public void reloadCompaniesIfIdle() {
        // Skipped while busy, so the companies are not reloaded and the filter not rebuilt under a
        // running review, export or read.
        if (shutDown || service == null || busy) {
            return;
        }
        reloadCompanies();
    }

    /** Called when the window shows this surface; reloads the companies if idle. */
    public void workspaceShown() {
        if (shutDown) {
            return;
        }
        // Set even when the workspace is not open yet; the reload itself is then skipped.
        entered = true;
        reloadCompaniesIfIdle();
    }

    public void shutdown() {
        // A second call returns here. A worker still running when this happens sees shutDown in
        // its done() and shows nothing, and an opening that completes afterwards closes its
        // service.
        if (shutDown) {
            return;
        }
        shutDown = true;
        BusinessDataChanges.removeListener(businessDataListener);
        closeService();
    }

    /**
     * Package-private accessors for the flags, texts and controls; they read state without
     * changing it.
     */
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

    String unavailableTitleText() {
        return unavailableTitle.getText();
    }

    String unavailableText() {
        return unavailableMessage.getText();
    }

    JButton retryButton() {
        return retry;
    }

    String bannerText() {
        // Null while the banner is hidden, so the text of an earlier banner is not reported.
        return banner.isVisible() ? banner.getText() : null;
    }

    String batchGuidanceText() {
        return batchGuidance.getText();
    }

    String beneficiaryGuidanceText() {
        return beneficiaryGuidance.getText();
    }

    JTabbedPane tabs() {
        return tabs;
    }

    JTable batchTable() {
        return batchTable;
    }

    JTable beneficiaryTable() {
        return beneficiaryTable;
    }

    JButton newBatchButton() {
        return newBatch;
    }

    JButton editDraftButton() {
        return editDraft;
    }

    JButton deleteDraftButton() {
        return deleteDraft;
    }

    JButton addBeneficiaryButton() {
        return addBeneficiary;
    }

    JButton editBeneficiaryButton() {
        return editBeneficiary;
    }

    JButton removeBeneficiaryButton() {
        return removeBeneficiary;
    }

    JButton manageDebtorsButton() {
        return manageDebtors;
    }

    JComboBox<Object> debtorFilter() {
        return debtorFilter;
    }

    JTable exportTable() {
        return exportTable;
    }

    JButton reviewButton() {
        return review;
    }

    JButton generateButton() {
        return generate;
    }

    JButton exportDetailsButton() {
        return exportDetails;
    }

    JButton openExportFileButton() {
        return openExportFile;
    }

    JButton showExportFileButton() {
        return showExportFile;
    }

    JButton saveCopyButton() {
        return saveCopy;
    }

    JButton markUploadedButton() {
        return markUploaded;
    }

    JButton importPaymentsButton() {
        return importPayments;
    }

    JButton repeatBatchButton() {
        return repeatBatch;
    }

    JButton historyRepeatButton() {
        return historyRepeat;
    }

    JButton importBeneficiariesButton() {
        return importBeneficiaries;
    }

    String historyGuidanceText() {
        return historyGuidance.getText();
    }

    String reviewTitleText() {
        // Null while the result card has replaced the review card.
        return reviewCard.isVisible() ? reviewTitle.getText() : null;
    }

    String reviewBodyText() {
        return reviewBody.getText();
    }

    /** The screen's own presentation of the last export, or null. */
    PaymentExportResultView shownResult() {
        return shownResult;
    }

    PaymentsWorkspaceService service() {
        return service;
    }

    /** Replaces the details opener, so tests can avoid a modal dialog. */
    void setExportDetailsOpener(Consumer<PaymentExportRecord> opener) {
        exportDetailsOpener = opener;
    }

    private Window owner() {
        // The window holding the panel, or null when it is not in one; dialogs use it as their
        // owner.
        return SwingUtilities.getWindowAncestor(this);
    }

    // ---------------- layout ----------------

    private JComponent buildUnavailable() {
        // A centred card between 440 and 560 pixels wide holding the failure title, the message, a
        // fixed note and the retry button.
        JPanel root = new JPanel(new MigLayout("insets 16 20 16 20, fill", "[grow,center]", "[grow,center]"));
        JPanel card = Cards.createCard(new MigLayout("insets 20 24 20 24, wrap 1", "[440:520:560,fill]"));
        unavailableTitle.setFont(unavailableTitle.getFont().deriveFont(Font.BOLD, 15f));
        card.add(unavailableTitle);
        card.add(unavailableMessage, "gaptop 6");
        card.add(PaymentsUi.note(Ui.t("payments.panel.unavailable.note")), "gaptop 6, wmin 0");
        // Retry goes through open(), so it does nothing while an opening runs or a service already
        // exists.
        retry.addActionListener(e -> open());
        card.add(retry, "gaptop 12, growx 0");
        root.add(card);
        return root;
    }

    private JComponent buildContent() {
        // The workspace sits in a ResponsivePage inside a scroll pane: a top row with title,
        // company filter, manager button and guide link, then the banner, then the tabs.
        ResponsivePage root = new ResponsivePage(
                new MigLayout("insets 16 20 16 20, fill, wrap 1", "[grow,fill]", "[]8[]8[grow,fill]"));

        JPanel top = new JPanel(new MigLayout("insets 0", "[]24[]8[grow,fill]8[]16:push[]", "[]"));
        top.setOpaque(false);
        JLabel title = new JLabel(Ui.t("workspace.payments"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 17f));
        top.add(title);
        top.add(new JLabel(Ui.t("payments.panel.debtorLabel")));
        // Profiles are shown with PaymentsFormat.companyLabel; any other item, such as
        // DELETED_DEBTORS, falls back to its toString through the default renderer.
        debtorFilter.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Object label = value instanceof DebtorProfile
                        ? PaymentsFormat.companyLabel((DebtorProfile) value) : value;
                return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
            }
        });
        debtorFilter.setToolTipText(Ui.t("payments.panel.debtorFilter.tooltip"));
        debtorFilter.addActionListener(e -> {
            // Only a profile's id is stored, so choosing the deleted-companies entry leaves the
            // preference on the last real company.
            if (!reloadingDebtors) {
                String id = filteredDebtorId();
                if (id != null) {
                    prefs.put(PREF_DEBTOR_FILTER, id);
                }
                refresh();
            }
        });
        top.add(debtorFilter, "wmin 160, wmax 520");
        manageDebtors.setToolTipText(Ui.t("payments.panel.manageDebtors.tooltip"));
        manageDebtors.addActionListener(e -> manageDebtors());
        top.add(manageDebtors);
        top.add(ExternalLinks.link(Ui.t("payments.panel.guide"), AppLinks.go(AppLinks.Topic.RECURRING_PAYMENTS)));
        root.add(top);

        banner.setVisible(false);
        // hidemode 2 gives the hidden banner zero size and zero gaps, so the tabs move up when
        // there is nothing to tell.
        root.add(banner, "wmin 0, hidemode 2");

        // Added in the order TAB_PAYMENTS, TAB_BENEFICIARIES, TAB_HISTORY.
        tabs.addTab(Ui.t("payments.panel.tab.payments"), paymentsTab());
        tabs.addTab(Ui.t("payments.panel.tab.beneficiaries"), beneficiariesTab());
        tabs.addTab(Ui.t("payments.panel.tab.history"), historyTab());
        root.add(tabs, "wmin 0");

        return ResponsivePage.scrollPane(root);
    }

    // ---------------- the Payments tab: batches, review, generation ----------------

    private JComponent paymentsTab() {
        JPanel panel = new JPanel(new MigLayout("insets 12 0 0 0, fill, wrap 1, hidemode 3",
                "[grow,fill]", "[]8[grow,fill]8[]12[][]"));
        panel.setOpaque(false);

        panel.add(PaymentsUi.actionRow(newBatch, editDraft, deleteDraft, importPayments,
                repeatBatch, null, review));
        panel.add(new JScrollPane(batchTable), "hmin 120");
        panel.add(batchGuidance, "wmin 0");

        // The review card describes the selection, the review or the failure.
        JPanel card = Cards.createCard(new MigLayout("insets 14 16 14 16, fillx, wrap 1", "[grow,fill]"));
        reviewTitle.setFont(reviewTitle.getFont().deriveFont(Font.BOLD));
        card.add(reviewTitle, "wmin 0");
        card.add(reviewBody, "wmin 0");
        JPanel generateRow = new JPanel(new MigLayout("insets 0", "[grow][]"));
        generateRow.setOpaque(false);
        generateRow.add(new JLabel(), "growx");
        generateRow.add(generate);
        card.add(generateRow, "gaptop 6");
        reviewCard = card;
        panel.add(card, "wmin 0");
        panel.add(createResultCard(), "wmin 0");

        // Passing null asks openDraftEditor for a new draft rather than an edit.
        newBatch.addActionListener(e -> openDraftEditor(null));
        editDraft.addActionListener(e -> openDraftEditor(PaymentsUi.selected(batchTable, batchModel)));
        deleteDraft.addActionListener(e -> deleteSelectedDraft());
        importPayments.setToolTipText(Ui.t("payments.panel.importPayments.tooltip"));
        importPayments.addActionListener(e -> importPayments());
        repeatBatch.setToolTipText(Ui.t("payments.panel.repeatBatch.tooltip"));
        repeatBatch.addActionListener(
                e -> repeatBatch(PaymentsUi.selected(batchTable, batchModel)));
        review.setToolTipText(Ui.t("payments.panel.review.tooltip"));
        review.addActionListener(e -> reviewSelectedDraft());
        generate.addActionListener(e -> generateSelectedDraft());

        // A new selection forgets the earlier review.
        batchTable.getSelectionModel().addListSelectionListener(e -> {
            // Events from refresh's own reselection are skipped here; refresh compares the
            // selection itself and keeps a review that still applies.
            if (!e.getValueIsAdjusting() && !refreshing) {
                clearReview();
                showSelectionReview();
                updateActions();
            }
        });
        batchTable.addMouseListener(PaymentsUi.doubleClick(() -> {
            // Only drafts open on double-click, and only when writing is allowed; exported batches
            // do nothing.
            PaymentBatch batch = PaymentsUi.selected(batchTable, batchModel);
            if (batch != null && batch.getStatus() == PaymentBatchStatus.DRAFT && canWrite()) {
                openDraftEditor(batch);
            }
        }));

        // Gives the card its no-selection text before the workspace has loaded.
        showSelectionReview();
        return panel;
    }

    /** The card showing the result of the last export, hidden until there is one. */
    private JComponent createResultCard() {
        // Both the card and its pending-detail line start hidden; showResult decides their
        // visibility for each result.
        resultCard.setVisible(false);
        resultDetail.setVisible(false);
        // One size smaller and in the disabled foreground colour.
        resultSecondary.putClientProperty("FlatLaf.style",
                "font: -1; foreground: $Label.disabledForeground;");
        resultSaveCopy.setToolTipText(Ui.t("payments.panel.resultSaveCopy.tooltip"));
        resultSaveCopy.addActionListener(e -> saveCopyOfShownResult());
        JPanel footer = new JPanel(new MigLayout("insets 0", "[grow,fill][]"));
        footer.setOpaque(false);
        footer.add(resultSecondary, "wmin 0");
        footer.add(resultSaveCopy);
        resultCard.addFooter(resultDetail);
        resultCard.addFooter(footer);
        return resultCard;
    }

    // ---------------- the History tab: export records ----------------

    private JComponent historyTab() {
        JPanel panel = new JPanel(new MigLayout("insets 12 0 0 0, fill, wrap 1",
                "[grow,fill]", "[]8[grow,fill]8[]"));
        panel.setOpaque(false);

        panel.add(PaymentsUi.actionRow(exportDetails, openExportFile, showExportFile, saveCopy,
                null, historyRepeat, markUploaded));
        // Every history-row button gets the same horizontal margin.
        for (JButton button : new JButton[] { exportDetails, openExportFile, showExportFile,
                saveCopy, historyRepeat, markUploaded }) {
            Insets margin = button.getMargin();
            button.setMargin(new Insets(margin.top, 10, margin.bottom, 10));
        }
        panel.add(new JScrollPane(exportTable), "hmin 120");
        panel.add(historyGuidance, "wmin 0");

        exportDetails.setToolTipText(Ui.t("payments.panel.exportDetails.tooltip"));
        openExportFile.setToolTipText(Ui.t("payments.panel.openXml.tooltip"));
        showExportFile.setToolTipText(Ui.t("payments.panel.showInFolder.tooltip"));
        saveCopy.setToolTipText(Ui.t("payments.panel.saveCopyOriginal.tooltip"));
        markUploaded.setToolTipText(Ui.t("payments.panel.markUploaded.tooltip"));
        exportDetails.addActionListener(e -> showSelectedExportDetails());
        openExportFile.addActionListener(e -> openSelectedExportFile());
        showExportFile.addActionListener(e -> showSelectedExportFile());
        saveCopy.addActionListener(e -> saveCopyOfSelectedExport());
        markUploaded.addActionListener(e -> toggleUploadedMark());
        historyRepeat.setToolTipText(repeatBatch.getToolTipText());
        // Repeats the batch the selected record came from; if that batch is not in the snapshot,
        // repeatBatch receives null and returns.
        historyRepeat.addActionListener(e -> {
            PaymentExportRecord export = PaymentsUi.selected(exportTable, exportModel);
            repeatBatch(export == null ? null : workspace.findBatch(export.getBatchId()));
        });

        exportTable.getSelectionModel().addListSelectionListener(e -> {
            // A history selection only affects button states, never the review.
            if (!e.getValueIsAdjusting() && !refreshing) {
                updateActions();
            }
        });
        // Double-click opens details without a write check, matching the details button, which
        // needs only an open workspace and no running work.
        exportTable.addMouseListener(PaymentsUi.doubleClick(this::showSelectedExportDetails));

        return panel;
    }

    private JComponent beneficiariesTab() {
        JPanel panel = new JPanel(new MigLayout("insets 12 0 0 0, fill, wrap 1",
                "[grow,fill]", "[]8[grow,fill]8[]"));
        panel.setOpaque(false);
        panel.add(PaymentsUi.actionRow(addBeneficiary, editBeneficiary, removeBeneficiary,
                null, importBeneficiaries));
        panel.add(new JScrollPane(beneficiaryTable), "hmin 120");
        panel.add(beneficiaryGuidance, "wmin 0");

        addBeneficiary.addActionListener(e -> addBeneficiary());
        editBeneficiary.addActionListener(e -> editSelectedBeneficiary());
        removeBeneficiary.addActionListener(e -> removeSelectedBeneficiary());
        importBeneficiaries.setToolTipText(Ui.t("payments.panel.importBeneficiaries.tooltip"));
        importBeneficiaries.addActionListener(e -> importBeneficiaries());
        beneficiaryTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && !refreshing) {
                updateActions();
            }
        });
        beneficiaryTable.addMouseListener(PaymentsUi.doubleClick(() -> {
            // Double-click edits only when writing is allowed; the button state is not consulted.
            if (canWrite()) {
                editSelectedBeneficiary();
            }
        }));
        return panel;
    }

    // ---------------- opening and failure ----------------

    private void openWorkspace() {
        // Set before anything else so that open() calls made while the worker runs return early.
        opening = true;
        showWorkspaceCard();
        // busy disables the actions and marks a critical operation until done() calls
        // setBusy(false).
        setBusy(true);
        showBanner(Ui.t("payments.panel.banner.opening"), null);
        if (backupUi != null) {
            backupUi.paymentsOpening();
        }
        // Resolves a debtor id through a fresh ProfileStore on each call.
        DebtorLookup lookup = id -> new ProfileStore().findDebtorById(id);
        new SwingWorker<PaymentsWorkspaceService, Void>() {
            @Override
            protected PaymentsWorkspaceService doInBackground() throws Exception {
                // Opening the store and obtaining the shared backup service both run off the event
                // thread.
                PaymentsWorkspaceService opened =
                        PaymentsWorkspaceService.open(new PaymentsStore(PaymentsStore.defaultDirectory()), lookup);
                try {
                    // A failure here only leaves backup null; a failure of open itself reaches
                    // done() through get().
                    backup = BackupUi.sharedService();
                } catch (RuntimeException e) {
                    // Without backup the workspace still opens.
                    backup = null;
                }
                return opened;
            }

            @Override
            protected void done() {
                // done() runs on the event thread, so the Swing state below is changed there.
                opening = false;
                setBusy(false);
                try {
                    service = get();
                } catch (InterruptedException | ExecutionException e) {
                    // get() wraps the worker's exception in ExecutionException; its cause is what
                    // is shown.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    showBanner(null, null);
                    // After shutdown the failure is dropped without showing the unavailable card.
                    if (!shutDown) {
                        notifyBackupUnavailable();
                        workspaceUnavailable(cause);
                    }
                    return;
                }
                if (shutDown) {
                    // The window is gone; release the workspace rather than
                    // hold it for nobody.
                    closeService();
                    return;
                }
                // This plain listener remains only when no backup is attached; startBackup
                // replaces it with one that also informs the backup service.
                service.setChangeListener(exported -> {
                    // A commit may come from any thread; rebuild on the event thread.
                    SwingUtilities.invokeLater(() -> refresh());
                });
                // Replaces the opening banner with the load outcome, or hides it.
                showLoadState(service.getLoad());
                // reloadCompanies ends in refresh, which fills the tables and enables the
                // controls.
                reloadCompanies();
                startBackup();
            }
        }.execute();
    }

    /** Attaches the workspace to the shared backup service, which is told of every saved change. */
    private void startBackup() {
        // With no backup service the workspace runs without protection and nothing is reported to
        // backupUi.
        if (backup == null) {
            return;
        }
        // A read-only workspace is reported as unprotected and is not attached.
        if (!service.isWritable()) {
            notifyBackupUnavailable();
            return;
        }
        BackupService target = backup;
        // Stored before attaching so closeService can release the same reference.
        backupSource = service::captureBackupSnapshot;
        service.setChangeListener(exported -> {
            // workspaceChanged is called on whichever thread committed; only the refresh and the
            // setup offer are moved to the event thread.
            target.workspaceChanged(exported);
            SwingUtilities.invokeLater(() -> {
                refresh();
                offerBackupSetup(target);
            });
        });
        target.attachPayments(backupSource);
        if (backupUi != null) {
            backupUi.paymentsProtected();
        }
    }

    private void offerBackupSetup(BackupService target) {
        // Skipped after shutdown and when no backup controls are connected.
        if (shutDown || backupUi == null) {
            return;
        }
        backupUi.offerSetupAfterSavedChange(this, target);
    }

    private void notifyBackupUnavailable() {
        if (backupUi != null) {
            backupUi.paymentsUnavailable();
        }
    }

    /**
     * Releases the books so a backup copy can replace the workspace. The books
     * reopen through {@link #reopenAfterCancelledRestore()} if the restore is
     * cancelled.
     */
    @Override
    public void releaseForRestore() {
        // service becomes null, so reopenAfterCancelledRestore or open() can reopen later;
        // shutDown stays false.
        closeService();
        notifyBackupUnavailable();
        setControlsEnabled(false);
        showBanner(Ui.t("payments.panel.banner.restoring"), "App.warningColor");
    }

    @Override
    public void reopenAfterCancelledRestore() {
        // Same guards as open(): only a panel without a service and not already opening reopens.
        if (shutDown || opening || service != null) {
            return;
        }
        openWorkspace();
    }

    /**
     * Shows why the books cannot open: a locked workspace as a notice with its
     * own message, any other failure as an error with its technical detail.
     */
    void workspaceUnavailable(Throwable cause) {
        // For example a WorkspaceLockedException with message "in use" shows the locked title and
        // "in use" as a notice, while an IOException with a blank message shows the failed title
        // and the failed message built around the unexpected-error text, coloured as an error.
        boolean locked = cause instanceof WorkspaceLockedException;
        String detail = cause.getMessage() == null || cause.getMessage().trim().isEmpty()
                ? Ui.t("payments.panel.unavailable.unexpected") : cause.getMessage();
        showUnavailable(locked ? Ui.t("payments.panel.unavailable.locked.title")
                        : Ui.t("payments.panel.unavailable.failed.title"),
                locked ? detail : Ui.t("payments.panel.unavailable.failed.message", detail),
                !locked);
    }

    private void showUnavailable(String titleText, String message, boolean error) {
        // The error flag colours the title; a null style clears the colour of an earlier error.
        // Retry is enabled again each time.
        unavailable = true;
        unavailableTitle.setText(titleText);
        unavailableTitle.putClientProperty("FlatLaf.style", error ? "foreground: $App.errorColor;" : null);
        unavailableMessage.setText(PaymentsUi.wrapHtml(message, 480));
        retry.setEnabled(true);
        cards.show(this, CARD_UNAVAILABLE);
    }

    private void showWorkspaceCard() {
        unavailable = false;
        cards.show(this, CARD_WORKSPACE);
    }

    private void closeService() {
        // The backup lets go of this workspace first, before the service closes.
        if (backup != null && backupSource != null) {
            backup.releasePayments(backupSource);
            backupSource = null;
        }
        if (service != null) {
            // With the listener removed first, no commit notification reaches refresh or the
            // backup once closing starts.
            service.setChangeListener(null);
            try {
                service.close();
            } catch (IOException ignored) {
                // Nothing more to do when closing fails.
            }
            service = null;
        }
    }

    /** Recovery and read-only outcomes are told in the banner. */
    private void showLoadState(PaymentsWorkspaceLoad load) {
        // A recovery is shown as a warning; an unsupported version or unreadable file means the
        // workspace opened read-only and is shown as an error; any other status hides the banner.
        switch (load.getStatus()) {
            case RECOVERED_FROM_PREVIOUS:
                showBanner(load.getMessage(), "App.warningColor");
                break;
            case UNSUPPORTED_VERSION:
            case UNREADABLE:
                // Opened read-only.
                showBanner(Ui.t("payments.panel.banner.readOnly", load.getMessage()), "App.errorColor");
                break;
            default:
                // Hiding here also removes the opening banner.
                showBanner(null, null);
                break;
        }
    }

    private void showBanner(String message, String colorKey) {
        // A null message hides the banner; otherwise the text is escaped and wrapped in html so it
        // wraps, and a colour key such as App.warningColor becomes the style "foreground:
        // $App.warningColor;".
        if (message == null) {
            banner.setVisible(false);
            return;
        }
        banner.setText("<html>" + PaymentsUi.escape(message) + "</html>");
        banner.putClientProperty("FlatLaf.style",
                colorKey == null ? null : "foreground: $" + colorKey + ";");
        banner.setVisible(true);
    }

    // ---------------- the company (debtor profile) manager ----------------

    /** Opens the company (debtor profile) manager, then reloads the companies. */
    private void manageDebtors() {
        // The dialog is modal, so the companies are reloaded only after it closes; it is set up
        // for credit transfers and never activates a newly created profile.
        new ProfileManagerDialog(owner(),
                new ProfileManagementController(PaymentKind.CREDIT_TRANSFER, new ActiveProfileService()),
                ProfileManagerDialog.CreationActivation.NEVER).setVisible(true);
        reloadCompanies();
    }

    // ---------------- data loading ----------------

    private void reloadCompanies() {
        // Companies are re-read on every call, on the event thread; the filter is rebuilt from
        // them and refresh follows.
        Map<String, DebtorProfile> loaded = new LinkedHashMap<>();
        for (DebtorProfile profile : new ProfileStore().listDebtorProfiles()) {
            loaded.put(profile.getId(), profile);
        }
        companies = loaded;
        // Read before the combo is cleared, since removeAllItems loses the selection; before the
        // first load the combo holds nothing worth keeping.
        boolean deletedShown = debtorsLoaded && DELETED_DEBTORS.equals(debtorFilter.getSelectedItem());
        // Before the first load only the stored preference is offered to resolve; afterwards the
        // current choice is offered too. A non-null toStore is written back as the new preference.
        DebtorSelection resolved = DebtorSelection.resolve(new ArrayList<>(loaded.values()),
                debtorsLoaded ? filteredDebtorId() : null, prefs.get(PREF_DEBTOR_FILTER, null));
        debtorsLoaded = true;
        if (resolved.toStore() != null) {
            prefs.put(PREF_DEBTOR_FILTER, resolved.toStore());
        }
        // removeAllItems, addItem and setSelectedItem fire action events; the flag keeps the
        // listener from storing or refreshing until the rebuild finishes.
        reloadingDebtors = true;
        try {
            debtorFilter.removeAllItems();
            for (DebtorProfile profile : loaded.values()) {
                debtorFilter.addItem(profile);
            }
            // The deleted-debtors entry stays selected if it was.
            if (deletedShown) {
                debtorFilter.addItem(DELETED_DEBTORS);
                debtorFilter.setSelectedItem(DELETED_DEBTORS);
            } else {
                debtorFilter.setSelectedItem(resolved.selected());
            }
        } finally {
            reloadingDebtors = false;
        }
        // The one refresh after the rebuild, which also adds or drops the deleted-companies entry
        // as the records require.
        refresh();
    }

    private String filteredDebtorId() {
        // Null for the deleted-companies entry and for an empty combo.
        Object item = debtorFilter.getSelectedItem();
        return item instanceof DebtorProfile ? ((DebtorProfile) item).getId() : null;
    }

    /** Points the debtor filter at the given company, if it exists. */
    void filterByDebtor(String debtorId) {
        // Unknown or null ids leave the filter alone. setSelectedItem fires the action listener
        // here, so the choice is stored and the panel refreshes.
        DebtorProfile profile = debtorId == null ? null : companies.get(debtorId);
        if (profile != null) {
            debtorFilter.setSelectedItem(profile);
        }
    }

    /** The selected filter entry as named in guidance sentences. */
    private String filteredDebtorLabel() {
        Object item = debtorFilter.getSelectedItem();
        return item instanceof DebtorProfile
                ? PaymentsFormat.companyLabel((DebtorProfile) item)
                : Ui.t("payments.panel.deletedDebtors.inSentence");
    }

    /** Whether a record belongs to the shown company; deleted-company records
        show only when that entry is selected. */
    private boolean shown(String debtorId) {
        // For example with company "A" selected, only records with debtor id "A" show; with the
        // deleted entry selected, ids not in companies show, including the null id of an export
        // record without a debtor. With no selection, nothing shows.
        Object item = debtorFilter.getSelectedItem();
        if (item instanceof DebtorProfile) {
            return ((DebtorProfile) item).getId().equals(debtorId);
        }
        return DELETED_DEBTORS.equals(item) && !companies.containsKey(debtorId);
    }

    /** Whether any record belongs to a company that no longer exists. */
    private boolean hasDeletedDebtors() {
        // An export record without a debtor also counts as belonging to a deleted company.
        for (PaymentBatch batch : workspace.batches()) {
            if (!companies.containsKey(batch.getDebtorProfileId())) {
                return true;
            }
        }
        for (PaymentExportRecord record : workspace.exports()) {
            if (record.getDebtor() == null || !companies.containsKey(record.getDebtor().getProfileId())) {
                return true;
            }
        }
        return false;
    }

    private boolean offersDeletedDebtors() {
        // A linear scan comparing by identity with the single DELETED_DEBTORS instance.
        for (int i = 0; i < debtorFilter.getItemCount(); i++) {
            if (DELETED_DEBTORS.equals(debtorFilter.getItemAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Brings the deleted-debtors entry up to date with the loaded workspace. */
    private void syncDeletedDebtorsEntry() {
        // Called from refresh on each snapshot, under reloadingDebtors, so the filter changes made
        // here cannot start another refresh.
        boolean needed = hasDeletedDebtors();
        boolean offered = offersDeletedDebtors();
        reloadingDebtors = true;
        try {
            if (needed && !offered) {
                debtorFilter.addItem(DELETED_DEBTORS);
            } else if (!needed && offered) {
                boolean wasShown = DELETED_DEBTORS.equals(debtorFilter.getSelectedItem());
                debtorFilter.removeItem(DELETED_DEBTORS);
                if (wasShown) {
                    // The removed entry was selected, so the choice falls back to what
                    // DebtorSelection resolves from the stored preference.
                    debtorFilter.setSelectedItem(DebtorSelection.resolve(
                            new ArrayList<>(companies.values()), null,
                            prefs.get(PREF_DEBTOR_FILTER, null)).selected());
                }
            }
            // With no companies at all but orphaned records, the deleted entry is selected so
            // those records are not hidden behind an empty filter.
            if (debtorFilter.getSelectedItem() == null && needed && companies.isEmpty()) {
                debtorFilter.setSelectedItem(DELETED_DEBTORS);
            }
        } finally {
            reloadingDebtors = false;
        }
    }

    private void refresh() {
        // Nothing to show before opening or after closing.
        if (service == null) {
            return;
        }
        workspace = service.snapshot();
        // Must come before filtering, because shown() reads the filter's selection, which this may
        // change.
        syncDeletedDebtorsEntry();
        // Ids rather than row objects are remembered, because the snapshot replaces every object;
        // rows still present are reselected by id below.
        String batchId = PaymentsUi.idOf(PaymentsUi.selected(batchTable, batchModel), PaymentBatch::getId);
        String beneficiaryId = PaymentsUi.idOf(PaymentsUi.selected(beneficiaryTable, beneficiaryModel), Beneficiary::getId);
        String exportId = PaymentsUi.idOf(PaymentsUi.selected(exportTable, exportModel), PaymentExportRecord::getId);

        List<PaymentBatch> batches = new ArrayList<>();
        for (PaymentBatch batch : workspace.batches()) {
            if (shown(batch.getDebtorProfileId())) {
                batches.add(batch);
            }
        }
        // Most recently updated batch first.
        Collections.sort(batches, Comparator.comparingLong(PaymentBatch::getUpdatedAt).reversed());
        List<Beneficiary> beneficiaries = new ArrayList<>(workspace.beneficiaries());
        // Beneficiaries are not filtered by company; they sort by name ignoring case, with
        // Locale.ROOT so the order does not change with the user's locale.
        Collections.sort(beneficiaries, Comparator.comparing(b -> b.getName().toLowerCase(Locale.ROOT)));
        List<PaymentExportRecord> exports = new ArrayList<>();
        for (PaymentExportRecord record : workspace.exports()) {
            if (shown(record.getDebtor() == null ? null : record.getDebtor().getProfileId())) {
                exports.add(record);
            }
        }
        Collections.sort(exports, Comparator.comparingLong(PaymentExportRecord::getCreatedAt).reversed());
        // Usage is computed once per beneficiary here, so rendering cells does not ask the
        // service.
        Map<String, BeneficiaryUsage> usages = new HashMap<>();
        for (Beneficiary beneficiary : beneficiaries) {
            usages.put(beneficiary.getId(), service.usageOf(beneficiary.getId()));
        }
        usage = usages;
        // setRows and select fire selection events; refreshing makes the listeners ignore them.
        refreshing = true;
        try {
            batchModel.setRows(batches);
            beneficiaryModel.setRows(beneficiaries);
            exportModel.setRows(exports);
            PaymentsUi.select(batchTable, batchModel, batchId, PaymentBatch::getId);
            PaymentsUi.select(beneficiaryTable, beneficiaryModel, beneficiaryId, Beneficiary::getId);
            PaymentsUi.select(exportTable, exportModel, exportId, PaymentExportRecord::getId);
        } finally {
            refreshing = false;
        }
        // The reselection above is quiet: a review of the same draft may stay,
        // a different selection forgets it.
        PaymentBatch selectedBatch = PaymentsUi.selected(batchTable, batchModel);
        String selectedBatchId = PaymentsUi.idOf(selectedBatch, PaymentBatch::getId);
        // For example draft "b1" was selected and reviewed and is selected again after the new
        // snapshot: the review is kept unless its content no longer matches. If the selection
        // moved to another batch or vanished, the review is dropped.
        if (selectedBatchId == null || !selectedBatchId.equals(batchId)) {
            clearReview();
            showSelectionReview();
        } else if (lastReview != null && !PaymentReviewPresentation.isCurrent(lastReview, selectedBatch, workspace,
                companies.get(selectedBatch.getDebtorProfileId()))) {
            // The selected draft changed under the review: content that has
            // not been reviewed must never be generated.
            clearReview();
            showSelectionReview();
        }

        batchGuidance.setText(PaymentsUi.htmlText(batchGuidance()));
        beneficiaryGuidance.setText(PaymentsUi.htmlText(beneficiaries.isEmpty()
                ? Ui.t("payments.panel.beneficiaries.empty")
                : Ui.t("payments.panel.beneficiaries.guidance")));
        // Three cases: exports exist but none for the shown company, which is then named; no
        // exports at all; otherwise the general guidance.
        historyGuidance.setText(PaymentsUi.htmlText(exports.isEmpty() && !workspace.exports().isEmpty()
                ? Ui.t("payments.panel.history.noneForDebtor", filteredDebtorLabel())
                : exports.isEmpty() ? Ui.t("payments.panel.history.empty")
                        : Ui.t("payments.panel.history.guidance")));
        // Enables the tabs and recomputes every action against the new rows.
        setControlsEnabled(true);
    }

    /**
     * The batch guidance line: names what is empty, and tells no drafts of the
     * shown company apart from no drafts at all.
     */
    private String batchGuidance() {
        // The checks run in setup order, so the first missing thing is named: a company, then a
        // beneficiary, then any batch at all, then a batch for the shown company.
        if (companies.isEmpty()) {
            return Ui.t("payments.panel.guidance.noDebtor", manageDebtorsLabel());
        }
        if (workspace.beneficiaries().isEmpty()) {
            return Ui.t("payments.panel.guidance.noBeneficiary");
        }
        if (workspace.batches().isEmpty()) {
            return Ui.t("payments.panel.guidance.noBatch", newBatchLabel());
        }
        // Batches exist, but the filter shows none of them.
        if (batchModel.getRowCount() == 0) {
            return Ui.t("payments.panel.guidance.noBatchForDebtor", filteredDebtorLabel(), newBatchLabel());
        }
        return Ui.t("payments.panel.guidance.drafts");
    }

    // ---------------- beneficiary editing ----------------

    private void addBeneficiary() {
        if (!canWrite()) {
            return;
        }
        // The dialog is modal; saved() returns the stored beneficiary, or null when nothing was
        // saved.
        BeneficiaryDialog dialog = new BeneficiaryDialog(owner(), service);
        dialog.setVisible(true);
        if (dialog.saved() != null) {
            // Refresh first so the new row exists before it is selected.
            refresh();
            tabs.setSelectedIndex(TAB_BENEFICIARIES);
            PaymentsUi.select(beneficiaryTable, beneficiaryModel, dialog.saved().getId(), Beneficiary::getId);
        }
    }

    private void editSelectedBeneficiary() {
        Beneficiary beneficiary = PaymentsUi.selected(beneficiaryTable, beneficiaryModel);
        if (beneficiary == null || !canWrite()) {
            return;
        }
        // Usage is asked of the service at the time of editing rather than taken from the cached
        // map.
        BeneficiaryDialog dialog = new BeneficiaryDialog(owner(), service, beneficiary,
                service.usageOf(beneficiary.getId()));
        dialog.setVisible(true);
        if (dialog.saved() != null) {
            refresh();
            PaymentsUi.select(beneficiaryTable, beneficiaryModel, dialog.saved().getId(), Beneficiary::getId);
        }
    }

    void removeSelectedBeneficiary() {
        Beneficiary beneficiary = PaymentsUi.selected(beneficiaryTable, beneficiaryModel);
        if (beneficiary == null || !canWrite()) {
            return;
        }
        // A used beneficiary goes to the service without a confirmation; if the service refuses,
        // its message shows as a warning. The table is refreshed either way.
        if (service.usageOf(beneficiary.getId()).isUsed()) {
            try {
                service.removeBeneficiary(beneficiary.getId());
            } catch (PaymentValidationException | IOException e) {
                AppDialogs.show(this, Ui.t("payments.panel.removeBeneficiary.failed"),
                        e.getMessage(), AppDialogs.Kind.WARNING);
            }
            refresh();
            return;
        }
        // An unused beneficiary needs confirmation first, and a failure then shows as an error.
        int answer = AppDialogs.confirm(this, Ui.t("payments.panel.removeBeneficiary.title"),
                Ui.t("payments.panel.removeBeneficiary.confirm", beneficiary.getName()),
                AppDialogs.Kind.WARNING, JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            service.removeBeneficiary(beneficiary.getId());
        } catch (PaymentValidationException | IOException e) {
            AppDialogs.show(this, Ui.t("payments.panel.removeBeneficiary.failed"),
                    e.getMessage(), AppDialogs.Kind.ERROR);
        }
        refresh();
    }

    // ---------------- batch editing ----------------

    private void openDraftEditor(PaymentBatch draft) {
        // A null draft means a new one; a non-null draft must still be a draft.
        if (!canWrite()) {
            return;
        }
        if (draft != null && draft.getStatus() != PaymentBatchStatus.DRAFT) {
            return;
        }
        if (draft == null && companies.isEmpty()) {
            return;   // The button is also disabled, with an explanation.
        }
        // A new draft needs at least one beneficiary; the user is told and taken to that tab.
        if (draft == null && workspace.beneficiaries().isEmpty()) {
            AppDialogs.show(this, Ui.t("payments.panel.noBeneficiaries.title"),
                    Ui.t("payments.panel.noBeneficiaries.message"), AppDialogs.Kind.INFO);
            tabs.setSelectedIndex(TAB_BENEFICIARIES);
            return;
        }
        // The dialog receives the current snapshot, the companies and the filtered company id,
        // which is null when the deleted entry is selected.
        PaymentDraftDialog dialog = new PaymentDraftDialog(owner(), service, workspace,
                new ArrayList<>(companies.values()), filteredDebtorId(), draft);
        dialog.setVisible(true);
        draftSaved(dialog.saved());
    }

    /** Shows a saved draft: its debtor leads the filter, then it is selected. */
    void draftSaved(PaymentBatch saved) {
        if (saved == null) {
            return;
        }
        // If the saved draft's company is not the one shown, the filter is switched quietly so
        // that only the single refresh below runs; the choice is stored when it is a real company.
        if (!shown(saved.getDebtorProfileId())) {
            DebtorProfile debtor = companies.get(saved.getDebtorProfileId());
            reloadingDebtors = true;
            try {
                if (debtor != null) {
                    debtorFilter.setSelectedItem(debtor);
                    prefs.put(PREF_DEBTOR_FILTER, debtor.getId());
                } else {
                    // A draft whose company no longer exists can only be shown under the deleted
                    // entry, which is added if missing.
                    if (!offersDeletedDebtors()) {
                        debtorFilter.addItem(DELETED_DEBTORS);
                    }
                    debtorFilter.setSelectedItem(DELETED_DEBTORS);
                }
            } finally {
                reloadingDebtors = false;
            }
        }
        // Refresh, tab switch and selection follow in this order so the row exists when it is
        // selected.
        refresh();
        tabs.setSelectedIndex(TAB_PAYMENTS);
        PaymentsUi.select(batchTable, batchModel, saved.getId(), PaymentBatch::getId);
    }

    private void deleteSelectedDraft() {
        PaymentBatch batch = PaymentsUi.selected(batchTable, batchModel);
        // Only drafts can be deleted, and only with write access.
        if (batch == null || batch.getStatus() != PaymentBatchStatus.DRAFT || !canWrite()) {
            return;
        }
        int answer = AppDialogs.confirm(this, Ui.t("payments.panel.deleteDraft.title"),
                Ui.t("payments.panel.deleteDraft.confirm", batch.getName()),
                AppDialogs.Kind.WARNING, JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            service.deleteDraft(batch.getId());
        } catch (PaymentValidationException | IOException e) {
            AppDialogs.show(this, Ui.t("payments.panel.deleteDraft.failed"),
                    e.getMessage(), AppDialogs.Kind.ERROR);
        }
        refresh();
    }

    /** Opens a new draft repeating an exported batch, unless none of its lines can be repeated. */
    private void repeatBatch(PaymentBatch source) {
        // Only exported batches are repeated; a validation failure while planning shows its
        // message as a warning.
        if (source == null || source.getStatus() != PaymentBatchStatus.EXPORTED || !canWrite()) {
            return;
        }
        PaymentRepeatPlan plan;
        try {
            plan = service.planRepeat(source.getId());
        } catch (PaymentValidationException e) {
            AppDialogs.show(this, Ui.t("payments.panel.repeat.failed"),
                    e.getMessage(), AppDialogs.Kind.WARNING);
            return;
        }
        // For example a source with three lines of which all three are missing cannot be repeated;
        // with two of three missing, the dialog opens with the plan.
        if (plan.missingLines().size() == plan.getLines().size()) {
            AppDialogs.show(this, Ui.t("payments.panel.repeat.failed"),
                    Ui.t("payments.panel.repeat.nothingToRepeat", source.getName()),
                    AppDialogs.Kind.WARNING);
            return;
        }
        PaymentDraftDialog dialog = PaymentDraftDialog.forRepeat(owner(), service, workspace,
                new ArrayList<>(companies.values()), plan);
        dialog.setVisible(true);
        draftSaved(dialog.saved());
    }

    // ---------------- import ----------------

    /** Imports a spreadsheet table of beneficiaries. */
    private void importBeneficiaries() {
        if (!canWrite()) {
            return;
        }
        // The callback runs on the event thread after the file was read; the dialog is modal and
        // result() is null when nothing was imported.
        readImportFile(Ui.t("payments.panel.importBeneficiaries.chooserTitle"), (file, table) -> {
            BeneficiaryImportDialog dialog = new BeneficiaryImportDialog(owner(),
                    service, file.getName(), table);
            dialog.setVisible(true);
            beneficiariesImported(dialog.result());
        });
    }

    void beneficiariesImported(BeneficiaryImportResult result) {
        if (result == null) {
            return;
        }
        // The stored review is dropped before refreshing, so generating after an import needs a
        // fresh review.
        clearReview();
        refresh();
        tabs.setSelectedIndex(TAB_BENEFICIARIES);
        AppDialogs.show(this, Ui.t("payments.panel.import.complete"), beneficiaryImportSummary(result),
                AppDialogs.Kind.INFO);
    }

    static String beneficiaryImportSummary(BeneficiaryImportResult result) {
        // Counts created and updated beneficiaries in one pluralised sentence.
        return Ui.count("payments.panel.beneficiaryImport.summary",
                result.getCreated(), result.getUpdated());
    }

    /** Imports a spreadsheet table of payments into the selected draft. */
    private void importPayments() {
        PaymentBatch draft = PaymentsUi.selected(batchTable, batchModel);
        if (draft == null || draft.getStatus() != PaymentBatchStatus.DRAFT || !canWrite()) {
            return;
        }
        // The draft is captured now, so the import targets it even if the selection changes while
        // the file is read.
        readImportFile(Ui.t("payments.panel.importPayments.chooserTitle", draft.getName()), (file, table) -> {
            PaymentImportDialog dialog = new PaymentImportDialog(owner(),
                    service, file.getName(), table, draft.getId(), draft.getName());
            dialog.setVisible(true);
            paymentsImported(draft.getId(), dialog.result());
        });
    }

    void paymentsImported(String batchId, PaymentImportResult result) {
        if (result == null) {
            return;
        }
        // After refresh the imported draft is selected and the card describes it anew, since
        // clearReview alone does not change the card.
        clearReview();
        refresh();
        tabs.setSelectedIndex(TAB_PAYMENTS);
        PaymentsUi.select(batchTable, batchModel, batchId, PaymentBatch::getId);
        showSelectionReview();
        updateActions();
        AppDialogs.show(this, Ui.t("payments.panel.import.complete"), paymentImportSummary(result),
                AppDialogs.Kind.INFO);
    }

    static String paymentImportSummary(PaymentImportResult result) {
        String added = Ui.count("payments.count.payments", result.getAdded());
        String changed = Ui.count("payments.panel.paymentImport.amounts", result.getUpdated());
        // For example 5 added, 2 updated, 1 new beneficiary and 3 left out give the
        // with-beneficiaries sentence, then a left-out line, then the review-draft line, separated
        // by newlines.
        StringBuilder text = new StringBuilder(result.getCreatedBeneficiaries() > 0
                ? Ui.t("payments.panel.paymentImport.summary.withBeneficiaries", added, changed,
                Ui.count("payments.panel.paymentImport.newBeneficiaries",
                        result.getCreatedBeneficiaries()))
                : Ui.t("payments.panel.paymentImport.summary", added, changed));
        if (result.getLeftOut() > 0) {
            text.append('\n').append(Ui.count("payments.panel.paymentImport.leftOut",
                    result.getLeftOut()));
        }
        return text.append('\n').append(Ui.t("payments.panel.paymentImport.reviewDraft")).toString();
    }

    /** Chooses a spreadsheet and hands it, read off the event thread, onward. */
    private void readImportFile(String title, BiConsumer<File, CustomerImportTable> next) {
        // Read into a local so the worker uses the same reader instance.
        CustomerImportFileReader reader = importReader;
        if (reader == null) {
            AppDialogs.show(this, Ui.t("payments.panel.importUnavailable.title"),
                    Ui.t("payments.panel.importUnavailable.message"), AppDialogs.Kind.INFO);
            return;
        }
        File file = chooseImportFile(title);
        if (file == null) {
            return;
        }
        // The chooser runs on the event thread; only reading the spreadsheet runs in the worker,
        // with busy set.
        setBusy(true);
        new SwingWorker<CustomerImportTable, Void>() {
            @Override
            protected CustomerImportTable doInBackground() throws Exception {
                return reader.readCustomerImportTable(file.getAbsolutePath());
            }

            @Override
            protected void done() {
                setBusy(false);
                // If the workspace was shut down or released during the read, the table is
                // dropped.
                if (shutDown || service == null) {
                    return;
                }
                CustomerImportTable table;
                try {
                    table = get();
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    AppDialogs.show(PaymentsPanel.this, Ui.t("payments.panel.fileNotRead.title"),
                            Ui.t("payments.panel.fileNotRead.message", file.getName(),
                                    String.valueOf(cause.getMessage())),
                            AppDialogs.Kind.ERROR);
                    return;
                }
                // A table without rows stops here with an info notice instead of opening an empty
                // wizard.
                if (table.getRows().isEmpty()) {
                    AppDialogs.show(PaymentsPanel.this, Ui.t("payments.panel.nothingToImport.title"),
                            Ui.t("payments.panel.nothingToImport.message", file.getName()),
                            AppDialogs.Kind.INFO);
                    return;
                }
                next.accept(file, table);
            }
        }.execute();
    }

    private File chooseImportFile(String title) {
        // Starts in the last import directory only if it still exists as a directory; the chosen
        // file's directory is stored for the next import.
        String lastDir = prefs.get(PREF_IMPORT_DIR, null);
        File startDir = lastDir == null ? null : new File(lastDir);
        JFileChooser chooser = new JFileChooser(
                startDir != null && startDir.isDirectory() ? startDir : null);
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new FileNameExtensionFilter(
                Ui.t("collections.panel.importFilter"), "csv", "xls", "xlsx"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (file.getParentFile() != null) {
            prefs.put(PREF_IMPORT_DIR, file.getParentFile().getAbsolutePath());
        }
        return file;
    }

    // ---------------- the two-step creation of a file ----------------

    private void reviewSelectedDraft() {
        PaymentBatch batch = PaymentsUi.selected(batchTable, batchModel);
        // Nothing starts while busy or without a service, and exported batches are not reviewed.
        if (batch == null || batch.getStatus() != PaymentBatchStatus.DRAFT || busy || service == null) {
            return;
        }
        // A review that still matches is reopened instead of recomputed, keeping its decisions.
        if (isReviewCurrent(batch)) {
            showReviewDialog(lastReview);   // Reopens the current review.
            return;
        }
        clearReview();
        setBusy(true);
        setReview(Ui.t("payments.panel.reviewing.title"), Ui.t("payments.panel.reviewing.body"), null);
        // Edits stay disabled while the review runs.
        PaymentsWorkspaceService current = service;
        // The worker uses the service captured above, not the field, which closeService may clear
        // while it runs.
        new SwingWorker<PaymentReview, Void>() {
            @Override
            protected PaymentReview doInBackground() throws Exception {
                return current.reviewDraft(batch.getId());
            }

            @Override
            protected void done() {
                setBusy(false);
                // After shutdown neither the result nor the failure is shown.
                if (shutDown) {
                    return;
                }
                try {
                    PaymentReview result = get();
                    reviewCompleted(result);
                    showReviewDialog(result);
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    setReview(Ui.t("payments.panel.reviewNotCompleted"),
                            "<html>" + PaymentsUi.escape(String.valueOf(cause.getMessage())) + "</html>",
                            "App.errorColor");
                    updateActions();
                }
            }
        }.execute();
    }

    /**
     * The first step of the creation is done: the review is ready. No file
     * exists yet; only generation writes it.
     */
    void reviewCompleted(PaymentReview result) {
        // A new review starts with no decisions, so earlier confirmations never carry over.
        lastReview = result;
        duplicateAcknowledged = false;
        bankDetailsConfirmed = false;
        showReviewSummary(result);
        updateActions();
    }

    /**
     * The decisions already taken are handed to the dialog, and the ones it
     * returns replace them.
     */
    void showReviewDialog(PaymentReview result) {
        // The dialog is modal; it receives the current decisions and canWrite(), and its outcome
        // and decisions are applied once it closes.
        PaymentReviewDialog dialog = new PaymentReviewDialog(owner(),
                result, duplicateAcknowledged, bankDetailsConfirmed, canWrite());
        dialog.setVisible(true);
        reviewDialogClosed(result, dialog.outcome(), dialog.duplicateAcknowledged(),
                dialog.bankDetailsConfirmed());
    }

    void reviewDialogClosed(PaymentReview result, PaymentReviewDialog.Outcome outcome,
            boolean duplicates, boolean bankDetails) {
        // If another review replaced lastReview, or it was cleared while the dialog was open, the
        // dialog's answers are dropped.
        if (lastReview != result) {
            return;
        }
        duplicateAcknowledged = duplicates;
        bankDetailsConfirmed = bankDetails;
        showReviewSummary(result);
        updateActions();
        // GENERATE goes through generateSelectedDraft, which checks again that the review is
        // current; EDIT opens the editor only if the batch is still a draft.
        if (outcome == PaymentReviewDialog.Outcome.GENERATE) {
            generateSelectedDraft();
        } else if (outcome == PaymentReviewDialog.Outcome.EDIT) {
            PaymentBatch batch = workspace.findBatch(result.getBatchId());
            if (batch != null && batch.getStatus() == PaymentBatchStatus.DRAFT) {
                openDraftEditor(batch);
            }
        }
    }

    /** Shows the review's summary on the review card. */
    private void showReviewSummary(PaymentReview result) {
        // The last line follows a priority: errors first, then unconfirmed bank details, then an
        // unacknowledged duplicate, otherwise the warning count.
        int warnings = result.findings(PaymentFinding.Severity.WARNING).size();
        StringBuilder body = new StringBuilder("<html>")
                .append(PaymentsUi.escape(PaymentReviewPresentation.companyLine(result))).append("<br>")
                .append(PaymentsUi.escape(PaymentReviewPresentation.batchLine(result))).append("<br><b>")
                .append(PaymentsUi.escape(PaymentReviewPresentation.totalsLine(result))).append("</b><br>");
        if (result.hasErrors()) {
            body.append(Ui.t("payments.panel.summary.errors"));
        } else if (result.requiresBankDetailConfirmation() && !bankDetailsConfirmed) {
            body.append(Ui.t("payments.panel.summary.bankDetails",
                    PaymentsUi.escape(PaymentReviewPresentation.bankDetailHeading(result))));
        } else if (result.requiresDuplicateAcknowledgement() && !duplicateAcknowledged) {
            body.append(Ui.t("payments.panel.summary.duplicate"));
        } else {
            body.append(warnings == 0
                    ? Ui.t("payments.panel.summary.noWarnings")
                    : Ui.t("payments.panel.summary.warnings", PaymentReviewPresentation.warnings(warnings)));
        }
        // Pending bank-detail confirmation colours the title as a warning, overriding the review's
        // own status colour unless the review has errors.
        boolean attention = !result.hasErrors() && result.requiresBankDetailConfirmation() && !bankDetailsConfirmed;
        setReview(PaymentReviewPresentation.status(result), body.append("</html>").toString(),
                attention ? "App.warningColor" : PaymentReviewPresentation.statusColorKey(result));
    }

    // ---------------- generating ----------------

    /** Whether the stored review belongs to this batch in its current state. */
    private boolean isReviewCurrent(PaymentBatch batch) {
        // The review must still match this batch, the snapshot and the batch's company; a change
        // made since means it no longer applies.
        return batch != null && lastReview != null
                && PaymentReviewPresentation.isCurrent(lastReview, batch, workspace,
                companies.get(batch.getDebtorProfileId()));
    }

    /** Whether the current review and the decisions taken on it allow generating. */
    private boolean readyToGenerate(PaymentBatch batch) {
        // The review must be current, and it must allow generating together with the decisions
        // taken on it.
        return isReviewCurrent(batch)
                && PaymentReviewPresentation.canGenerate(lastReview, duplicateAcknowledged, bankDetailsConfirmed);
    }

    private void generateSelectedDraft() {
        PaymentBatch batch = PaymentsUi.selected(batchTable, batchModel);
        // Without a review there is nothing to generate.
        if (batch == null || lastReview == null || !canWrite()) {
            return;
        }
        // A stale review is dropped and the user asked to review again, so only reviewed content
        // can be exported.
        if (!isReviewCurrent(batch)) {
            clearReview();
            showSelectionReview();
            updateActions();
            AppDialogs.show(this, Ui.t("payments.panel.reviewAgain.title"),
                    Ui.t("payments.panel.reviewAgain.message"), AppDialogs.Kind.INFO);
            return;
        }
        // A current review that is still blocked, by errors or missing decisions, does nothing;
        // the button's tooltip names the reason.
        if (!readyToGenerate(batch)) {
            return;
        }
        // Bank-detail keys are passed only when the user confirmed them.
        Set<String> confirmed = bankDetailsConfirmed
                ? lastReview.bankDetailConfirmationKeys() : Collections.emptySet();
        // The destination is chosen on the event thread before busy is set.
        File destination = chooseDestination(ExportFileNames.suggested(false));
        if (destination == null) {
            return;   // Cancelled: nothing committed.
        }
        setBusy(true);
        setReview(Ui.t("payments.panel.generating"), "", null);
        // The buttons stay disabled until the export ends.
        PaymentsWorkspaceService current = service;
        // The worker exports through the service captured above.
        new SwingWorker<PaymentExportOutcome, Void>() {
            @Override
            protected PaymentExportOutcome doInBackground() throws Exception {
                return current.exportDraft(batch.getId(), destination.toPath(), confirmed);
            }

            @Override
            protected void done() {
                setBusy(false);
                // The review is spent whatever the outcome; a failed export needs a new review.
                clearReview();
                if (shutDown) {
                    return;
                }
                try {
                    showExportOutcome(get(), destination);
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    // The failure text is set after refresh, so nothing refresh shows can replace
                    // it.
                    refresh();
                    if (cause instanceof PaymentValidationException) {
                        // Lists each blocking issue.
                        setReview(Ui.t("payments.panel.notGenerated"),
                                PaymentsUi.issuesHtml(((PaymentValidationException) cause).getIssues()), "App.errorColor");
                    } else {
                        setReview(Ui.t("payments.panel.notGenerated"),
                                "<html>" + PaymentsUi.escape(String.valueOf(cause.getMessage())) + "</html>",
                                "App.errorColor");
                    }
                }
            }
        }.execute();
    }

    /** Refreshes, selects the exported batch and shows the export's result. */
    void showExportOutcome(PaymentExportOutcome outcome, File destination) {
        // Selecting the exported batch fires the selection listener, which puts the selection text
        // on the review card; showResult runs last so the result card is what stays visible.
        refresh();
        PaymentsUi.select(batchTable, batchModel, outcome.getRecord().getBatchId(), PaymentBatch::getId);
        showResult(PaymentExportResultView.of(outcome, destination));
    }

    /** Shows a result on the result card in place of the review card. */
    private void showResult(PaymentExportResultView view) {
        // Any later setReview nulls this again, so review or selection text replaces the result.
        shownResult = view;
        view.applyTo(resultCard);
        String detail = view.pendingDetailHtml();
        resultDetail.setText(detail == null ? "" : detail);
        resultDetail.setVisible(detail != null);
        resultSecondary.setText(PaymentsUi.htmlText(view.secondaryText()));
        // Save copy is offered only while the result has no saved file.
        resultSaveCopy.setVisible(!view.isSaved());
        reviewCard.setVisible(false);
        resultCard.setVisible(true);
        updateActions();
        resultCard.revalidate();
        resultCard.repaint();
    }

    /** Saves a copy of the shown result's record when it has none yet. */
    private void saveCopyOfShownResult() {
        // Only a result without a saved file gets a copy; the record is looked up in the current
        // snapshot.
        PaymentExportResultView view = shownResult;
        if (view == null || view.isSaved() || !canWrite()) {
            return;
        }
        PaymentExportRecord record = workspace.findExport(view.exportId());
        if (record == null) {
            return;
        }
        File destination = chooseDestination(ExportFileNames.suggested(false, record.getCreatedAt()));
        if (destination == null) {
            return;
        }
        try {
            PaymentExportOutcome outcome = service.saveCopyOfOriginal(record.getId(), destination.toPath());
            refresh();
            showResult(PaymentExportResultView.of(outcome, destination));
            // The new result is shown even when saving failed, and the problem is reported
            // separately.
            if (!outcome.isSavedToDestination()) {
                AppDialogs.show(this, Ui.t("payments.panel.copyNotSaved"), outcome.getDestinationProblem(),
                        AppDialogs.Kind.WARNING);
            }
        } catch (IOException e) {
            AppDialogs.show(this, Ui.t("payments.panel.copyNotSaved"), e.getMessage(), AppDialogs.Kind.ERROR);
        }
    }

    // ---------------- the generated files ----------------

    private void showSelectedExportDetails() {
        PaymentExportRecord record = PaymentsUi.selected(exportTable, exportModel);
        if (record != null) {
            exportDetailsOpener.accept(record);
        }
    }

    /** Opens the selected record's file, asking first if it changed since the export. */
    private void openSelectedExportFile() {
        // ORIGINAL opens directly, CHANGED asks first with the problem text, and any other state
        // only explains why nothing can be opened.
        SavedPaymentFile saved = SavedPaymentFile.verify(PaymentsUi.selected(exportTable, exportModel));
        switch (saved.state()) {
            case ORIGINAL:
                ExternalLinks.openFile(saved.file(), this);
                return;
            case CHANGED:
                int answer = AppDialogs.confirm(this, Ui.t("payments.panel.fileChanged.title"),
                        saved.problem(), AppDialogs.Kind.WARNING, JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION) {
                    ExternalLinks.openFile(saved.file(), this);
                }
                return;
            default:
                AppDialogs.show(this, Ui.t("payments.panel.cannotOpenXml"), saved.problem(), AppDialogs.Kind.INFO);
        }
    }

    private void showSelectedExportFile() {
        // Uses locate instead of verify; only an ORIGINAL file is shown in its folder.
        SavedPaymentFile saved = SavedPaymentFile.locate(PaymentsUi.selected(exportTable, exportModel));
        if (saved.state() == SavedPaymentFile.State.ORIGINAL) {
            ExternalLinks.showInFolder(saved.file(), this);
        } else {
            AppDialogs.show(this, Ui.t("payments.panel.cannotShowFile"), saved.problem(), AppDialogs.Kind.INFO);
        }
    }

    /** Saves a copy of the selected record's original file. */
    private void saveCopyOfSelectedExport() {
        PaymentExportRecord record = PaymentsUi.selected(exportTable, exportModel);
        if (record == null || !canWrite()) {
            return;
        }
        File destination = chooseDestination(ExportFileNames.suggested(false, record.getCreatedAt()));
        if (destination == null) {
            return;
        }
        try {
            PaymentExportOutcome outcome = service.saveCopyOfOriginal(record.getId(), destination.toPath());
            if (outcome.isSavedToDestination()) {
                // The result card is updated only when it shows this same record still unsaved.
                if (shownResult != null && !shownResult.isSaved()
                        && shownResult.exportId().equals(record.getId())) {
                    showResult(PaymentExportResultView.of(outcome, destination));
                }
                AppDialogs.show(this, Ui.t("payments.panel.copySaved.title"),
                        Ui.t("payments.panel.copySaved.message", destination.getAbsolutePath()),
                        AppDialogs.Kind.SUCCESS);
            } else {
                AppDialogs.show(this, Ui.t("payments.panel.copyNotSaved"),
                        outcome.getDestinationProblem(), AppDialogs.Kind.WARNING);
            }
        } catch (IOException e) {
            AppDialogs.show(this, Ui.t("payments.panel.copyNotSaved"), e.getMessage(), AppDialogs.Kind.ERROR);
        }
        // Refreshed after any save attempt, successful or not, so the history shows the stored
        // destination state.
        refresh();
    }

    /** Records, or withdraws, the upload mark of the selected record. */
    void toggleUploadedMark() {
        PaymentExportRecord record = PaymentsUi.selected(exportTable, exportModel);
        if (record == null || !canWrite()) {
            return;
        }
        try {
            // Flips the stored mark; RuntimeException is caught too, so any failure from the
            // service shows its message.
            service.setUploadReported(record.getId(), !record.isUploadReported());
        } catch (IOException | RuntimeException e) {
            AppDialogs.show(this, Ui.t("payments.panel.notUpdated"), String.valueOf(e.getMessage()),
                    AppDialogs.Kind.ERROR);
        }
        // Refreshes either way, so the row shows the stored mark.
        refresh();
        // Reselects the record, and updateActions relabels the button to match the new mark.
        PaymentsUi.select(exportTable, exportModel, record.getId(), PaymentExportRecord::getId);
        updateActions();
    }

    private File chooseDestination(String suggestedName) {
        // Starts in the last export directory when it still exists, suggesting the given name
        // there.
        String lastDir = prefs.get(PREF_EXPORT_DIR, null);
        File startDir = lastDir == null ? null : new File(lastDir);
        JFileChooser chooser = new JFileChooser(startDir != null && startDir.isDirectory() ? startDir : null);
        chooser.setDialogTitle(Ui.t("payments.panel.saveChooser.title"));
        chooser.setFileFilter(new FileNameExtensionFilter(Ui.t("collections.panel.xmlFilter"), "xml"));
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggestedName));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // For example "march" becomes "march.xml", while "March.XML" stays unchanged.
        if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".xml")) {
            file = new File(file.getParentFile(), file.getName() + ".xml");
        }
        // The directory is stored even when the replace question below is declined.
        if (file.getParentFile() != null) {
            prefs.put(PREF_EXPORT_DIR, file.getParentFile().getAbsolutePath());
        }
        // Replacing an existing file needs a yes; any other answer returns null like a cancel.
        if (file.exists()) {
            int answer = AppDialogs.confirm(this, Ui.t("payments.panel.replaceFile.title"),
                    Ui.t("payments.panel.replaceFile.message", file.getName()),
                    AppDialogs.Kind.WARNING, JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return null;
            }
        }
        return file;
    }

    // ---------------- review presentation ----------------

    /** Forgets the review and the decisions taken on it. */
    private void clearReview() {
        // Leaves the card as it is; callers follow with showSelectionReview or setReview.
        lastReview = null;
        duplicateAcknowledged = false;
        bankDetailsConfirmed = false;
    }

    /** Describes the selection instead of leaving the card empty. */
    private void showSelectionReview() {
        PaymentBatch batch = PaymentsUi.selected(batchTable, batchModel);
        // Three texts: nothing selected, an exported batch with its export time when its record is
        // found, otherwise the draft text with line count and total.
        if (batch == null) {
            setReview(Ui.t("payments.panel.selection.none.title"),
                    Ui.t("payments.panel.selection.none.body"), null);
        } else if (batch.getStatus() == PaymentBatchStatus.EXPORTED) {
            PaymentExportRecord record = workspace.findExport(batch.getExportId());
            setReview(Ui.t("payments.panel.selection.exported.title"), record == null
                            ? Ui.t("payments.panel.selection.exported.bodyNoDate")
                            : Ui.t("payments.panel.selection.exported.body",
                                    PaymentsUi.escape(PaymentsFormat.timestamp(record.getCreatedAt()))),
                    null);
        } else {
            setReview(Ui.t("payments.panel.selection.draft.title", batch.getName()),
                    Ui.t("payments.panel.selection.draft.body",
                            PaymentsUi.escape(PaymentReviewPresentation.payments(batch.getLines().size())),
                            PaymentsUi.escape(PaymentsFormat.euros(batch.total()))), null);
        }
    }

    private void setReview(String title, String bodyHtml, String colorKey) {
        // Any review text replaces a shown result, since this clears shownResult and hides the
        // result card.
        shownResult = null;
        resultCard.setVisible(false);
        reviewCard.setVisible(true);
        reviewTitle.setText(title);
        reviewTitle.putClientProperty("FlatLaf.style",
                colorKey == null ? null : "foreground: $" + colorKey + ";");
        reviewBody.setText(bodyHtml);
    }

    // ---------------- busy state ----------------

    /** Whether edits and generation are allowed right now. */
    private boolean canWrite() {
        // Requires an open, writable workspace and no running work.
        return service != null && service.isWritable() && !busy;
    }

    private void setBusy(boolean value) {
        // CriticalOperations is told only on changes, so started and finished stay paired even
        // when setBusy(false) is repeated.
        if (value != busy) {
            if (value) {
                CriticalOperations.started();
            } else {
                CriticalOperations.finished();
            }
        }
        busy = value;
        // A null cursor makes the panel use its parent's cursor again.
        setCursor(value ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        updateActions();
    }

    private void setControlsEnabled(boolean enabled) {
        // The tab headers follow the flag; the buttons follow updateActions.
        tabs.setEnabled(enabled);
        updateActions();
    }

    private void updateActions() {
        // Recomputes the actions from the current selections, the stored review and canWrite, so
        // it is called after any of these change.
        boolean writable = canWrite();
        boolean hasCompany = !companies.isEmpty();
        PaymentBatch batch = PaymentsUi.selected(batchTable, batchModel);
        boolean draft = batch != null && batch.getStatus() == PaymentBatchStatus.DRAFT;
        newBatch.setEnabled(writable && hasCompany);
        // The tooltip explains the disabled button only once the workspace is open and has no
        // companies.
        newBatch.setToolTipText(service != null && !hasCompany
                ? Ui.t("payments.panel.newBatch.noDebtorTooltip", manageDebtorsLabel())
                : null);
        editDraft.setEnabled(writable && draft);
        deleteDraft.setEnabled(writable && draft);
        review.setEnabled(writable && draft);
        boolean exported = batch != null && batch.getStatus() == PaymentBatchStatus.EXPORTED;
        importPayments.setEnabled(writable && draft);
        repeatBatch.setEnabled(writable && exported);
        // Generation needs a current review and the decisions it requires, not just a selected
        // draft.
        generate.setEnabled(writable && draft && readyToGenerate(batch));
        // A disabled generate on a draft says why: review first when no current review exists,
        // otherwise the blocking reason.
        generate.setToolTipText(draft && !generate.isEnabled()
                ? (!isReviewCurrent(batch)
                        ? Ui.t("payments.panel.generate.reviewFirst")
                        : PaymentReviewPresentation.blockedReason(lastReview,
                                duplicateAcknowledged, bankDetailsConfirmed))
                : null);

        Beneficiary beneficiary = PaymentsUi.selected(beneficiaryTable, beneficiaryModel);
        boolean beneficiarySelected = beneficiary != null;
        addBeneficiary.setEnabled(writable);
        importBeneficiaries.setEnabled(writable);
        editBeneficiary.setEnabled(writable && beneficiarySelected);
        removeBeneficiary.setEnabled(writable && beneficiarySelected);
        // The tooltip names the drafts still using the beneficiary; it does not disable the
        // button.
        removeBeneficiary.setToolTipText(removalBlockedReason(beneficiary));

        PaymentExportRecord export = PaymentsUi.selected(exportTable, exportModel);
        boolean exportSelected = export != null;
        // Reading a record needs no write access.
        boolean readable = service != null && !busy && exportSelected;
        exportDetails.setEnabled(readable);
        openExportFile.setEnabled(readable);
        showExportFile.setEnabled(readable);
        saveCopy.setEnabled(writable && exportSelected);
        // The button reads as the action on the selected record: withdraw when it is marked, mark
        // otherwise.
        markUploaded.setText(export != null && export.isUploadReported()
                ? clearUploadedLabel() : markUploadedLabel());
        markUploaded.setEnabled(writable && exportSelected);
        // Repeating from history needs the record's batch to be in the snapshot and exported.
        PaymentBatch exportedBatch = export == null ? null : workspace.findBatch(export.getBatchId());
        historyRepeat.setEnabled(writable && exportedBatch != null
                && exportedBatch.getStatus() == PaymentBatchStatus.EXPORTED);
        resultSaveCopy.setEnabled(writable);

        // The company manager and filter need an open workspace and no running work, but not write
        // access.
        manageDebtors.setEnabled(service != null && !busy);
        debtorFilter.setEnabled(service != null && !busy);
    }

    private String removalBlockedReason(Beneficiary beneficiary) {
        // For example a beneficiary used in two drafts gets the pluralised used-in-drafts text; no
        // usage or zero drafts gives null, which clears the tooltip.
        BeneficiaryUsage used = beneficiary == null ? null : usage.get(beneficiary.getId());
        if (used == null || used.getDraftBatches() == 0) {
            return null;
        }
        return Ui.count("payments.panel.removeBeneficiary.usedInDrafts", used.getDraftBatches());
    }

    /** Reloads the companies, on the event thread, when business data changes elsewhere. */
    private final Runnable businessDataListener = () ->
            SwingUtilities.invokeLater(this::reloadCompaniesIfIdle);

    // ---------------- table models ----------------

    private String companyName(PaymentBatch batch) {
        // A batch whose company no longer exists shows the missing-company text.
        DebtorProfile profile = companies.get(batch.getDebtorProfileId());
        return profile == null ? missingCompany() : profile.getName();
    }

    private RowsTableModel<PaymentBatch> batchModel() {
        // The payments column counts the batch's lines and the total column formats the batch's
        // own sum.
        RowsTableModel<PaymentBatch> model = new RowsTableModel<>();
        model.column(Ui.t("payments.column.paymentBatch"), PaymentBatch::getName);
        model.column(Ui.t("payments.column.debtor"), this::companyName);
        model.column(Ui.t("payments.column.executionDate"), b -> PaymentsFormat.date(b.getExecutionDate()));
        model.column(Ui.t("payments.panel.column.payments"), b -> b.getLines().size());
        model.column(Ui.t("payments.column.total"), b -> PaymentsFormat.euros(b.total()));
        model.column(Ui.t("payments.panel.column.status"), b -> b.getStatus().getLabel());
        model.column(Ui.t("payments.column.format"), b -> PaymentsFormat.format(b.getVersion()));
        return model;
    }

    private RowsTableModel<PaymentExportRecord> exportModel() {
        // History columns; a record without a debtor shows an empty debtor cell.
        RowsTableModel<PaymentExportRecord> model = new RowsTableModel<>();
        model.column(Ui.t("payments.column.generated"), r -> PaymentsFormat.timestamp(r.getCreatedAt()));
        model.column(Ui.t("payments.column.paymentBatch"), PaymentExportRecord::getBatchName);
        model.column(Ui.t("payments.column.debtor"),
                r -> r.getDebtor() == null ? "" : r.getDebtor().getProfileName());
        model.column(Ui.t("payments.column.executionDate"), r -> PaymentsFormat.date(r.getExecutionDate()));
        model.column(Ui.t("payments.panel.column.payments"), PaymentExportRecord::getTransactionCount);
        model.column(Ui.t("payments.column.total"), r -> PaymentsFormat.euros(r.getTotalAmount()));
        model.column(Ui.t("payments.column.format"), r -> PaymentsFormat.format(r.getVersion()));
        // A file name appears only when the destination state is SAVED, otherwise the
        // not-saved-yet text.
        model.column(Ui.t("payments.column.savedFile"), r -> r.getDestinationState() == PaymentDestinationState.SAVED
                ? PaymentsUi.fileName(r.getDestinationPath()) : Ui.t("payments.panel.savedFile.notSavedYet"));
        // The upload time appears only for reported records; others leave the cell empty.
        model.column(Ui.t("payments.panel.column.uploaded"), r -> r.isUploadReported()
                ? Ui.t("payments.panel.uploaded.yes", PaymentsFormat.timestamp(r.getUploadReportedAt().longValue()))
                : "");
        model.column(Ui.t("payments.column.messageId"), PaymentExportRecord::getMessageId);
        return model;
    }

    private RowsTableModel<Beneficiary> beneficiaryModel() {
        // The IBAN is grouped by PaymentsFormat, and the last column reads the usage cached by
        // refresh.
        RowsTableModel<Beneficiary> model = new RowsTableModel<>();
        model.column(Ui.t("payments.column.beneficiary"), Beneficiary::getName);
        model.column(Ui.t("payments.column.reference"), Beneficiary::getReference);
        model.column("IBAN", b -> PaymentsFormat.groupedIban(b.getIban()));
        model.column("BIC", Beneficiary::getBic);
        model.column(Ui.t("payments.column.defaultAmount"),
                b -> PaymentsFormat.euros(b.getDefaultAmount()));
        model.column(Ui.t("payments.column.defaultRemittance"), Beneficiary::getDefaultRemittance);
        // Zero draft uses or unknown usage leave the cell empty.
        model.column(Ui.t("payments.column.usedInDrafts"), b -> {
            BeneficiaryUsage used = usage.get(b.getId());
            return used == null || used.getDraftBatches() == 0 ? "" : String.valueOf(used.getDraftBatches());
        });
        return model;
    }
}
