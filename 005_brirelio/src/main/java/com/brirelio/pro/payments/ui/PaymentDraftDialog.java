/*
 * Runs a document-modal Swing form for one payment batch in one of three modes: a new batch, an
 * edit of an existing batch, or a repeat of an earlier batch prefilled from a PaymentRepeatPlan.
 * The constructor fills the name, debtor, execution date and pain version fields from the mode's
 * source. It then builds the layout and the lines table, and records a text fingerprint of the
 * form so that closing asks before discarding changes. The lines live in a PaymentLinesTableModel
 * whose changes refresh the totals, the attention label and the button states. Rows are added
 * through the nested BeneficiaryPicker and removed by button or the Delete key. Save first commits
 * any open cell edit, then calls createDraft, updateDraft or createRepeatDraft on the service;
 * validation issues appear under the table, and a successful save is kept for saved() before the
 * dialog closes.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.model.PainVersion;
import com.brirelio.pro.format.RepeatedBatchName;
import com.brirelio.pro.payments.PaymentValidationException;
import com.brirelio.pro.payments.PaymentsWorkspaceService;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.pro.payments.repeat.PaymentRepeatPlan;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.custom.FlatDatePickerField;
import com.brirelio.view.custom.WrappingLabel;
import com.brirelio.view.i18n.Ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableRowSorter;

/** Modal for creating or editing one payment batch; on save it delegates to the service. */
final class PaymentDraftDialog extends JDialog {
    /**
     * Caps how many validation issues issuesHtml renders into the problems label; every issue is
     * still checked when choosing which line to select.
     */
    static final int SHOWN_ISSUES = 3;

    private final PaymentsWorkspaceService service;
    private final PaymentsWorkspace workspace;
    /**
     * Null for a new batch and for a repeat; together with repeat it decides the mode in every
     * branch below.
     */
    private final PaymentBatch existing;
    /**
     * Non-null only in repeat mode, where existing is always null because forRepeat passes null
     * for it.
     */
    private final PaymentRepeatPlan repeat;
    private final PaymentLinesTableModel lines;

    private final JLabel repeatNote = new WrappingLabel();
    /**
     * Visible only when the repeat plan has missing lines; save honours the tick only while the
     * box is visible.
     */
    private final JCheckBox withoutMissing = new JCheckBox();
    private final JTextField name = new JTextField(24);
    private final JComboBox<DebtorProfile> company = new JComboBox<>();
    /**
     * Replaces the company combo when editing or repeating, because in those modes the debtor
     * cannot be chosen.
     */
    private final JLabel fixedCompany = new JLabel();
    private final FlatDatePickerField executionDate;
    private final JComboBox<PainVersion> version =
            new JComboBox<>(new PainVersion[]{PainVersion.PAIN_001_001_09, PainVersion.PAIN_001_001_03, PainVersion.PAIN_001_001_02});
    private final JButton addLines = PaymentsUi.primary(new JButton(Ui.t("payments.draft.addBeneficiaries")));
    private final JButton removeLines = new JButton(Ui.t("payments.draft.removeFromBatch"));
    private final JLabel totals = new JLabel();
    private final JLabel attention = new JLabel();
    private final JLabel problems = new WrappingLabel();
    /**
     * Assigned in buildTable while buildContent runs; updateLineActions checks it for null.
     */
    private JTable table;

    /** Snapshot for the discard-confirmation. Null when the dialog opened to a repeat
     * prefill, which always counts as unsaved. */
    private String savedState;
    /**
     * Stays null until a service call returns; a cancelled or failing save leaves it unchanged.
     */
    private PaymentBatch saved;

    /**
     * Entry point for new and edit modes: a null existing means a new batch.
     */
    PaymentDraftDialog(Window owner, PaymentsWorkspaceService service, PaymentsWorkspace workspace,
                       List<DebtorProfile> companies, String preferredCompanyId, PaymentBatch existing) {
        this(owner, service, workspace, companies, preferredCompanyId, existing, null);
    }

    /**
     * Entry point for repeat mode: it passes no preferred company and no existing batch, so the
     * fixed debtor comes from the plan's source batch.
     */
    static PaymentDraftDialog forRepeat(Window owner, PaymentsWorkspaceService service, PaymentsWorkspace workspace,
                                        List<DebtorProfile> companies, PaymentRepeatPlan repeat) {
        return new PaymentDraftDialog(owner, service, workspace, companies, null, null, repeat);
    }

    private PaymentDraftDialog(Window owner, PaymentsWorkspaceService service, PaymentsWorkspace workspace,
                               List<DebtorProfile> companies, String preferredCompanyId,
                               PaymentBatch existing, PaymentRepeatPlan repeat) {
        // Document-modal, so while the dialog is open it blocks only the windows of the owner's
        // document.
        super(owner, titleFor(existing, repeat), Dialog.ModalityType.DOCUMENT_MODAL);
        this.service = service;
        this.workspace = workspace;
        this.existing = existing;
        this.repeat = repeat;
        // A repeat builds its lines from the plan; otherwise they come from the workspace and the
        // edited batch, which is null for a new one.
        this.lines = repeat != null
                ? PaymentLinesTableModel.forRepeat(repeat) : new PaymentLinesTableModel(workspace, existing);

        LocalDate today = LocalDate.now();
        // The picker is created with today and the date five years later; each branch below sets
        // only today or a later date on it.
        this.executionDate = new FlatDatePickerField(today, today.plusYears(5), new Dimension(28, 24));
        for (DebtorProfile profile : companies) {
            company.addItem(profile);
        }
        DebtorProfile preferred = find(companies, preferredCompanyId);
        // Preselects the preferred company if it is in the list, otherwise the single company when
        // exactly one exists, otherwise nothing. The renderer shows nothing as the choose-debtor
        // prompt; for example, two companies and an unknown id leave the combo empty.
        company.setSelectedItem(preferred != null ? preferred : (companies.size() == 1 ? companies.get(0) : null));
        // A repeat takes its debtor from the source batch, an edit takes it from the batch itself,
        // and a new batch has no basis and keeps the combo.
        PaymentBatch basis = repeat != null ? repeat.getSource() : existing;
        if (basis != null) {
            DebtorProfile current = find(companies, basis.getDebtorProfileId());
            fixedCompany.setText(current == null ? missingCompany() : PaymentsFormat.companyLabel(current));
            // A debtor id found among none of the given companies is labelled as missing and
            // tinted with the warning colour.
            if (current == null) {
                fixedCompany.putClientProperty("FlatLaf.style", "foreground: $App.warningColor;");
            }
        }
        if (repeat != null) {
            version.setSelectedItem(repeat.getSource().getVersion());
            // A suggested date in the past is raised to today: a suggestion of yesterday gives
            // today, while a suggestion of next week stays next week.
            executionDate.setDate(repeat.getSuggestedDate().isBefore(today) ? today : repeat.getSuggestedDate());
            // The suggestion uses the source name, its stored date (null if unparseable) and the
            // date just set, so setDate must run first.
            name.setText(RepeatedBatchName.suggest(
                    repeat.getSource().getName(), parse(repeat.getSource().getExecutionDate()), executionDate.getDate()));
            repeatNote.setText(repeatNoteHtml(repeat));
            int missing = repeat.missingLines().size();
            withoutMissing.setText(Ui.count("payments.draft.withoutMissing", missing));
            // With no missing lines the box stays hidden, and save then ignores its state.
            withoutMissing.setVisible(missing > 0);
        } else if (existing != null) {
            name.setText(existing.getName());
            version.setSelectedItem(existing.getVersion());
            LocalDate date = parse(existing.getExecutionDate());
            // A stored date that is unparseable or already past is not applied to the picker.
            if (date != null && !date.isBefore(today)) {
                executionDate.setDate(date);
            }
        } else {
            version.setSelectedItem(PainVersion.PAIN_001_001_09);
            executionDate.setDate(today);
        }

        setContentPane(buildContent());
        // The window close button and Escape both go through attemptClose, so unsaved changes ask
        // for confirmation instead of closing at once.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                attemptClose();
            }
        });
        getRootPane().registerKeyboardAction(event -> attemptClose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Registered after buildContent, so every later row or amount change in the model updates
        // the totals, the attention label and the button states.
        lines.addTableModelListener(event -> refreshTotals());
        refreshTotals();
        // The baseline is taken only after every field is filled. A repeat gets null, so
        // hasUnsavedChanges reports true even before any edit.
        savedState = repeat == null ? state() : null;
        pack();
        setMinimumSize(new Dimension(760, 560));
        // The dialog grows to at least 960 by 620 but is never made smaller than its packed size;
        // the minimum keeps the table usable when the user resizes.
        setSize(new Dimension(Math.max(getWidth(), 960), Math.max(getHeight(), 620)));
        setLocationRelativeTo(owner);
        com.brirelio.view.custom.ScreenFit.fit(this);
    }

    /** The draft written on save, or {@code null} when the dialog was cancelled. */
    PaymentBatch saved() {
        return saved;
    }

    private JComponent buildContent() {
        // A single column of rows. The repeat layout has two extra row slots, for the note and the
        // checkbox, and the table row is the one that grows in both layouts.
        JPanel root = new JPanel(new net.miginfocom.swing.MigLayout(
                "insets 20, fill, wrap 1",
                "[grow,fill]",
                repeat == null
                        ? "[]4[]14[]8[]12[]6[grow,fill]8[]4[]8[]14[]"
                        : "[]4[]10[]4[]12[]8[]12[]6[grow,fill]8[]4[]8[]14[]"));

        JLabel title = new JLabel(titleFor(existing, repeat));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        root.add(title);
        JLabel subtitle = new JLabel(repeat == null ? Ui.t("payments.draft.subtitle.new") : Ui.t("payments.draft.subtitle.repeat"));
        subtitle.setForeground(javax.swing.UIManager.getColor("Label.disabledForeground"));
        root.add(subtitle, "wmin 0");
        if (repeat != null && !hasRepeatDetails(repeat)) {
            /* no change to see, so no panel to scroll: the note is just a line */
            root.add(repeatNote, "wmin 0, gapbottom 8");
            root.add(withoutMissing, "wmin 0, hidemode 3");
        } else if (repeat != null) {
            // With details, the note can list many lines, so it goes into a NotePanel inside a
            // scroll pane that has no horizontal bar, which makes the HTML wrap.
            NotePanel info = new NotePanel();
            info.add(repeatNote, "wmin 0");
            JScrollPane scroll = new JScrollPane(info,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scroll.setBorder(BorderFactory.createEmptyBorder());
            scroll.setOpaque(false);
            scroll.getViewport().setOpaque(false);
            scroll.getVerticalScrollBar().setUnitIncrement(16);
            // the note's height is bounded; longer text scrolls
            root.add(scroll, "wmin 0, hmin 100, hmax 150");
            // Toggling the box hides any problems label left from an earlier save attempt.
            withoutMissing.addActionListener(event -> problems.setVisible(false));
            root.add(withoutMissing, "wmin 0, hidemode 3");
        }

        company.setRenderer(new javax.swing.DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // A null item, which is the empty preselection, renders as the choose-debtor
                // prompt; any other non-profile value passes through unchanged.
                Object label = value instanceof DebtorProfile
                        ? PaymentsFormat.companyLabel((DebtorProfile) value)
                        : (value == null ? Ui.t("payments.draft.chooseDebtor") : value);
                return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
            }
        });
        version.setRenderer(new javax.swing.DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // Versions show their formatted name; the combo still holds the enum values, which
                // save casts back.
                Object label = value instanceof PainVersion ? PaymentsFormat.format((PainVersion) value) : value;
                return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
            }
        });
        version.setToolTipText(Ui.t("payments.draft.version.tooltip"));
        name.putClientProperty("JTextField.placeholderText", Ui.t("payments.draft.name.placeholder"));

        JPanel first = new JPanel(new net.miginfocom.swing.MigLayout("insets 0", "[]8[grow,fill]20[]8[grow,fill]"));
        first.setOpaque(false);
        first.add(new JLabel(Ui.t("payments.draft.name")));
        first.add(name, "wmin 160");
        first.add(new JLabel(Ui.t("payments.column.debtor")));
        // Only a new batch lets the user pick a debtor. Edit and repeat show the fixed label, each
        // with its own tooltip.
        if (existing == null && repeat == null) {
            company.setToolTipText(Ui.t("payments.draft.company.tooltip"));
            first.add(company, "wmin 180, wmax 420");
        } else {
            fixedCompany.setToolTipText(repeat == null
                    ? Ui.t("payments.draft.fixedCompany.tooltip")
                    : Ui.t("payments.draft.fixedCompany.repeatTooltip"));
            first.add(fixedCompany, "wmin 0");
        }
        root.add(first);

        JPanel second = new JPanel(new net.miginfocom.swing.MigLayout("insets 0", "[]8[180!]20[]8[]"));
        second.setOpaque(false);
        second.add(new JLabel(Ui.t("payments.column.executionDate")));
        second.add(executionDate, "growx");
        second.add(new JLabel(Ui.t("payments.column.format")));
        second.add(version);
        root.add(second);

        root.add(buildToolbar());
        // The table's scroll pane takes the growing row and keeps at least 120 pixels.
        root.add(new JScrollPane(buildTable()), "h 120::");

        totals.setFont(totals.getFont().deriveFont(Font.BOLD));
        root.add(totals);
        attention.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        root.add(attention);

        problems.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        problems.setVisible(false);
        // With hidemode 2, the hidden problems label is sized to zero until showProblems makes it
        // visible.
        root.add(problems, "wmin 0, hidemode 2");

        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(event -> attemptClose());
        JButton save = new JButton(Ui.t("payments.draft.saveDraft"));
        save.addActionListener(event -> save());
        // Enter triggers save as the default button, going through the same commit-first check.
        getRootPane().setDefaultButton(save);
        JPanel buttons = new JPanel(new net.miginfocom.swing.MigLayout("insets 0", "[grow][]8[]"));
        buttons.setOpaque(false);
        JLabel keys = new JLabel(Ui.t("payments.draft.keys"));
        keys.setForeground(javax.swing.UIManager.getColor("Label.disabledForeground"));
        buttons.add(keys, "growx, wmin 0");
        buttons.add(cancel);
        buttons.add(save);
        root.add(buttons);
        return root;
    }

    /** Add and remove buttons above the lines; {@code Delete} on the table also removes. */
    private JComponent buildToolbar() {
        addLines.setToolTipText(Ui.t("payments.draft.addBeneficiaries.tooltip"));
        addLines.addActionListener(event -> addBeneficiaries());
        removeLines.setToolTipText(Ui.t("payments.draft.removeFromBatch.tooltip"));
        removeLines.addActionListener(event -> removeSelected());
        JPanel bar = new JPanel(new net.miginfocom.swing.MigLayout("insets 0", "[]8[]push"));
        bar.setOpaque(false);
        bar.add(addLines);
        bar.add(removeLines);
        return bar;
    }

    private JTable buildTable() {
        table = new JTable(lines);
        // Rows are at least 26 pixels high, or the look-and-feel height if that is taller.
        table.setRowHeight(Math.max(table.getRowHeight(), 26));
        // The sorter reorders only the view, so every access to the model below converts view
        // indices first.
        table.setRowSorter(new TableRowSorter<>(lines));
        // keep a pending edit when focus leaves the table
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // typing in a cell moves focus into its editor
        table.setSurrendersFocusOnKeystroke(true);
        // Columns are addressed by model position; column 3 is the amount column, which
        // AmountRenderer draws.
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setPreferredWidth(230);
        table.getColumnModel().getColumn(2).setPreferredWidth(100);
        table.getColumnModel().getColumn(3).setPreferredWidth(110);
        table.getColumnModel().getColumn(3).setCellRenderer(new AmountRenderer());
        table.getColumnModel().getColumn(4).setPreferredWidth(240);
        // Delete is bound through the input map to the same removeSelected call as the remove
        // button.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "removeFromBatch");
        table.getActionMap().put("removeFromBatch", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                removeSelected();
            }
        });
        // Selection changes enable or disable the remove button; the call after it sets the
        // initial state, when nothing is selected.
        table.getSelectionModel().addListSelectionListener(event -> updateLineActions());
        updateLineActions();
        return table;
    }

    /** Selected rows in model coordinates: a sorted view reorders them. */
    private int[] selectedModelRows() {
        // Example: if the sort shows model rows 0, 1, 2 as view rows 2, 0, 1, then selecting view
        // row 0 yields model row 2.
        int[] view = table.getSelectedRows();
        int[] model = new int[view.length];
        for (int i = 0; i < view.length; i++) {
            model[i] = table.convertRowIndexToModel(view[i]);
        }
        return model;
    }

    private void addBeneficiaries() {
        // An open cell edit is committed first; if the editor rejects its value, the action stops
        // so the typed input is not lost.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            return;
        }
        // Blocks until the picker closes, and an empty result adds nothing.
        List<Beneficiary> chosen = new BeneficiaryPicker(this, workspace.beneficiaries(), beneficiariesInBatch()).choose();
        if (chosen.isEmpty()) {
            return;
        }
        int first = lines.getRowCount();
        lines.add(chosen);
        table.clearSelection();
        // The first new row is looked up at the former row count and mapped to its view position,
        // because sorting may place it elsewhere; a result of -1 selects nothing.
        int view = table.convertRowIndexToView(first);
        if (view >= 0) {
            table.setRowSelectionInterval(view, view);
            // Column 3 is the amount, so the new line's amount cell scrolls into view.
            table.scrollRectToVisible(table.getCellRect(view, 3, true));
        }
    }

    /**
     * Ids of all current lines; duplicates collapse, so the picker needs only a yes-or-no test for
     * each beneficiary.
     */
    private java.util.Set<String> beneficiariesInBatch() {
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < lines.getRowCount(); i++) {
            ids.add(lines.row(i).beneficiaryId);
        }
        return ids;
    }

    private void removeSelected() {
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            return;
        }
        int[] selected = selectedModelRows();
        if (selected.length > 0) {
            // Model indices are passed because the sorter may show rows in another order; nothing
            // is removed when no row is selected.
            lines.remove(selected);
        }
    }

    private void updateLineActions() {
        // Remove needs a selection, and add needs at least one workspace beneficiary; when there
        // are none, the tooltip explains why add is disabled.
        removeLines.setEnabled(table != null && table.getSelectedRowCount() > 0);
        addLines.setEnabled(!workspace.beneficiaries().isEmpty());
        if (workspace.beneficiaries().isEmpty()) {
            addLines.setToolTipText(Ui.t("payments.draft.addBeneficiaries.none"));
        }
    }

    private void refreshTotals() {
        int count = lines.getRowCount();
        java.math.BigDecimal total = lines.total();
        totals.setText(Ui.t("payments.draft.totals", payments(count),
                total == null ? Ui.t("payments.draft.totals.invalid") : PaymentsFormat.euros(total)));
        int invalid = lines.invalidAmountCount();
        // Example: two bad amounts show the amounts-to-correct text for 2, while zero clears the
        // label and hides it.
        attention.setText(invalid == 0 ? "" : Ui.count("payments.draft.amountsToCorrect", invalid));
        attention.setVisible(invalid > 0);
        // Every model change can affect the row count, so the button states are refreshed here as
        // well.
        updateLineActions();
    }

    private static String payments(int count) {
        return com.brirelio.pro.payments.ui.PaymentReviewPresentation.payments(count);
    }

    /**
     * Fingerprint of every field the user can change, joined with '|'. The company part is empty
     * outside new mode or when nothing is chosen, and the lines add their own signature.
     */
    private String state() {
        Object selectedCompany = existing == null && repeat == null ? company.getSelectedItem() : null;
        return name.getText()
                + '|' + (selectedCompany instanceof DebtorProfile ? ((DebtorProfile) selectedCompany).getId() : "")
                + '|' + executionDate.getDate()
                + '|' + version.getSelectedItem() + '|' + lines.stateSignature();
    }

    boolean hasUnsavedChanges() {
        // True while the fingerprint differs from the baseline, and always true for a repeat,
        // whose baseline is null.
        return savedState == null || !savedState.equals(state());
    }

    private void attemptClose() {
        // A pending cell edit is cancelled, not committed, so it is dropped and does not count as
        // a change.
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        if (!hasUnsavedChanges()) {
            dispose();
            return;
        }
        // The new-batch wording is used whenever existing is null, which includes repeats.
        int answer = AppDialogs.confirm(this, Ui.t("payments.draft.discard.title"),
                existing == null ? Ui.t("payments.draft.discard.new") : Ui.t("payments.draft.discard.existing"),
                AppDialogs.Kind.WARNING, 0);
        // Any answer other than yes, including closing the confirmation, keeps the dialog open.
        if (answer == javax.swing.JOptionPane.YES_OPTION) {
            dispose();
        }
    }

    void save() {
        // Same commit-first rule as the line actions: a rejected editor value stops the save.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            return;
        }
        try {
            if (repeat != null) {
                saved = service.createRepeatDraft(repeat.getSource().getId(), name.getText(),
                        executionDate.getDate(), (PainVersion) version.getSelectedItem(),
                        lines.toInputs(), withoutMissing.isVisible() && withoutMissing.isSelected());
            } else if (existing == null) {
                Object selectedCompany = company.getSelectedItem();
                // With no debtor selected, the service is not called, and a single issue with a
                // null line id is shown instead.
                if (!(selectedCompany instanceof DebtorProfile)) {
                    showProblems(java.util.Collections.singletonList(
                            new com.brirelio.pro.payments.PaymentIssue(null, noDebtorChosen())));
                    return;
                }
                String companyId = ((DebtorProfile) selectedCompany).getId();
                saved = service.createDraft(companyId, name.getText(), executionDate.getDate(),
                        (PainVersion) version.getSelectedItem(), lines.toInputs());
            } else {
                saved = service.updateDraft(existing.getId(), name.getText(), executionDate.getDate(),
                        (PainVersion) version.getSelectedItem(), lines.toInputs());
            }
            // Reached only after the service call returns, so saved holds the written batch when
            // the dialog closes.
            dispose();
        } catch (PaymentValidationException e) {
            // Validation failures keep the dialog open and list the issues under the table.
            showProblems(e.getIssues());
        } catch (IOException e) {
            // An I/O failure shows its message in an error dialog, and the form keeps its contents
            // for another try.
            AppDialogs.show(this, Ui.t("payments.draft.saveFailed.title"),
                    Ui.t("payments.draft.saveFailed.message", e.getMessage()), AppDialogs.Kind.ERROR);
        }
    }

    private void showProblems(List<com.brirelio.pro.payments.PaymentIssue> issues) {
        problems.setText(com.brirelio.pro.payments.ui.PaymentsUi.issuesHtml(issues, SHOWN_ISSUES));
        problems.setVisible(true);
        // Selects and scrolls to the first issue whose line exists in the model and is shown in
        // the view, skipping the rest. For example, issues for an unknown line and then for line B
        // select B's row.
        for (com.brirelio.pro.payments.PaymentIssue issue : issues) {
            int index = lines.indexOfLine(issue.getLineId());
            int view = index < 0 ? -1 : table.convertRowIndexToView(index);
            if (view >= 0) {
                table.setRowSelectionInterval(view, view);
                table.scrollRectToVisible(table.getCellRect(view, 0, true));
                break;
            }
        }
        // Showing the label changes the layout, so the container is laid out and painted again.
        revalidate();
        repaint();
    }

    JCheckBox withoutMissingBox() {
        return withoutMissing;
    }

    /** The repeat note as it is rendered. */
    String repeatNoteText() {
        return repeatNote.getText();
    }

    JTextField nameField() {
        return name;
    }

    JComboBox<DebtorProfile> companyCombo() {
        return company;
    }

    JLabel fixedCompanyLabel() {
        return fixedCompany;
    }

    FlatDatePickerField executionDateField() {
        return executionDate;
    }

    JComboBox<PainVersion> versionCombo() {
        return version;
    }

    /**
     * Returns the live model, so changes made through it fire the same totals refresh as edits in
     * the table.
     */
    PaymentLinesTableModel linesModel() {
        return lines;
    }

    JLabel problemsLabel() {
        return problems;
    }

    JLabel totalsLabel() {
        return totals;
    }

    JButton addBeneficiariesButton() {
        return addLines;
    }

    /**
     * Text for a debtor id that matches none of the given companies.
     */
    static String missingCompany() {
        return com.brirelio.view.i18n.Ui.t("payments.draft.missingCompany");
    }

    /**
     * Issue text used when a new batch is saved with no debtor chosen.
     */
    static String noDebtorChosen() {
        return com.brirelio.view.i18n.Ui.t("payments.draft.noDebtorChosen");
    }

    private static String titleFor(PaymentBatch existing, PaymentRepeatPlan repeat) {
        // Repeat is tested first, then existing, so a repeat always gets the repeat title.
        return repeat != null ? Ui.t("payments.draft.title.repeat")
                : existing == null ? Ui.t("payments.draft.title.new") : Ui.t("payments.draft.title.edit");
    }

    /** Whether the plan has missing lines or notes on included lines. */
    static boolean hasRepeatDetails(PaymentRepeatPlan repeat) {
        // Any missing line is enough; otherwise only notes on included lines count, which matches
        // repeatNoteHtml skipping excluded lines.
        if (!repeat.missingLines().isEmpty()) {
            return true;
        }
        for (PaymentRepeatPlan.Line line : repeat.getLines()) {
            if (line.isIncluded() && !line.getNotes().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: one missing line plus one note on an included line give the summary, then a tinted
     * block with the count and one bullet, then a bold changed heading with one bullet.
     */
    static String repeatNoteHtml(PaymentRepeatPlan repeat) {
        PaymentBatch source = repeat.getSource();
        // Starts with the source summary: the escaped batch name, its formatted date, and the
        // payment count and total taken from the plan's record.
        StringBuilder html = new StringBuilder("<html>")
                .append(Ui.t("payments.draft.repeatNote.source",
                        PaymentsUi.escape(source.getName()), PaymentsFormat.date(source.getExecutionDate()),
                        payments(repeat.getRecord().getTransactionCount()),
                        PaymentsFormat.euros(repeat.getRecord().getTotalAmount())));
        // Notes are collected here but appended after the missing section, so missing lines come
        // first in the note.
        java.util.List<String> changed = new java.util.ArrayList<>();
        for (PaymentRepeatPlan.Line line : repeat.getLines()) {
            if (!line.isIncluded()) {
                continue;
            }
            for (String note : line.getNotes()) {
                changed.add(PaymentsUi.escape(line.getBeneficiaryName()) + ": " + PaymentsUi.escape(note));
            }
        }
        java.util.List<PaymentRepeatPlan.Line> missing = repeat.missingLines();
        if (!missing.isEmpty()) {
            // The warning colour is inlined as a six-digit hex code with the alpha byte masked
            // off: red 0x12, green 0x34, blue 0x56 becomes #123456.
            html.append("<br><br><font color=\"").append(String.format("#%06x", warningColor().getRGB() & 0xFFFFFF))
                    .append("\">").append(Ui.count("payments.draft.repeatNote.missing", missing.size()));
            for (PaymentRepeatPlan.Line line : missing) {
                html.append("<br>• ").append(PaymentsUi.escape(line.getBeneficiaryName()))
                        .append(" · ").append(PaymentsUi.escape(PaymentsFormat.euros(line.getAmount())));
                // The remittance is appended only when it is present and non-empty, so a line
                // without one gets no trailing separator.
                if (line.getRemittance() != null && !line.getRemittance().isEmpty()) {
                    html.append(" · ").append(PaymentsUi.escape(line.getRemittance()));
                }
            }
            html.append("</font>");
        }
        if (!changed.isEmpty()) {
            html.append("<br><br><b>").append(Ui.t("payments.draft.repeatNote.changed")).append("</b>");
            // Each entry reads as beneficiary, colon, note, and was escaped when it was collected.
            for (String line : changed) {
                html.append("<br>• ").append(line);
            }
        }
        return html.append("</html>").toString();
    }

    /** Long HTML, so a panel that knows its height and scrolls the surplus. */
    private static final class NotePanel extends JPanel implements Scrollable {

        NotePanel() {
            super(new net.miginfocom.swing.MigLayout("insets 0, wrap 1", "[grow,fill]"));
            setOpaque(false);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            // The viewport asks for the full preferred height; the hmax 150 constraint on the
            // scroll pane caps it.
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A page step moves by one full visible height.
            return visibleRect.height;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Tracking the viewport width makes the HTML label wrap to the visible width, so there
            // is never anything to scroll sideways.
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            // Not tracking the height lets the panel be taller than the viewport, which is what
            // makes the surplus scroll.
            return false;
        }
    }

    private static Color warningColor() {
        // Uses the look-and-feel key when it is defined, otherwise a fixed fallback, so the hex
        // code in the note always gets a colour.
        Color color = javax.swing.UIManager.getColor("App.warningColor");
        return color != null ? color : new Color(0xB7791F);
    }

    private static Color errorColor() {
        // Same lookup as warningColor, used for amount cells that have a problem.
        Color color = javax.swing.UIManager.getColor("App.errorColor");
        return color != null ? color : new Color(0xC0392B);
    }

    /**
     * Right-aligns amounts, shows a prompt in blank cells, and tints cells for which the model
     * reports an amount problem.
     */
    private final class AmountRenderer extends javax.swing.table.DefaultTableCellRenderer {
        AmountRenderer() {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            // The problem lookup needs the model row, because row is a view index under the
            // sorter.
            String problem = lines.amountProblem(table.convertRowIndexToModel(row));
            boolean blank = value == null || value.toString().isEmpty();
            super.getTableCellRendererComponent(table, blank ? Ui.t("payments.draft.enterAmount") : value,
                    isSelected, hasFocus, row, column);
            // Selected cells keep the selection foreground. Unselected cells are set every time,
            // because the renderer is reused and would otherwise keep the previous cell's colour.
            if (!isSelected) {
                setForeground(problem != null ? errorColor() : table.getForeground());
            }
            // A null problem clears the tooltip left over from the previously painted cell.
            setToolTipText(problem);
            return this;
        }
    }

    private static DebtorProfile find(List<DebtorProfile> companies, String id) {
        for (DebtorProfile profile : companies) {
            // Linear search by id; a null or unknown id matches nothing and yields null.
            if (profile.getId().equals(id)) {
                return profile;
            }
        }
        return null;
    }

    private static LocalDate parse(String isoDate) {
        try {
            // Returns null for null or non-ISO text instead of throwing, so callers simply skip
            // the date.
            return isoDate == null ? null : LocalDate.parse(isoDate);
        } catch (java.time.format.DateTimeParseException ignored) {
            return null;
        }
    }

    /** Multi-selection picker over the workspace beneficiaries. */
    static final class BeneficiaryPicker extends JDialog {
        private final RowsTableModel<Beneficiary> model = new RowsTableModel<>();
        private final JTable choices;
        private final JTextField search = new JTextField(22);
        /**
         * Empty until accept runs, so cancel, Escape or closing the window makes choose return an
         * empty list.
         */
        private List<Beneficiary> chosen = java.util.Collections.emptyList();

        BeneficiaryPicker(Window owner, List<Beneficiary> beneficiaries, java.util.Set<String> inBatch) {
            super(owner, Ui.t("payments.picker.title"), Dialog.ModalityType.DOCUMENT_MODAL);
            List<Beneficiary> sorted = new ArrayList<>(beneficiaries);
            // Case-insensitive by name with the root locale, so the order does not depend on the
            // user's locale; this is only the starting order, which the sorter can change.
            sorted.sort(java.util.Comparator.comparing(beneficiary -> beneficiary.getName().toLowerCase(java.util.Locale.ROOT)));
            model.column(Ui.t("payments.column.beneficiary"), Beneficiary::getName);
            model.column(Ui.t("payments.column.reference"), Beneficiary::getReference);
            model.column("IBAN", beneficiary -> PaymentsFormat.groupedIban(beneficiary.getIban()));
            model.column(Ui.t("payments.column.defaultAmount"),
                    beneficiary -> PaymentsFormat.euros(beneficiary.getDefaultAmount()));
            model.column(Ui.t("payments.picker.column.inBatch"),
                    beneficiary -> inBatch.contains(beneficiary.getId()) ? Ui.t("common.yes") : "");
            model.setRows(sorted);
            choices = PaymentsUi.table(model);
            // several beneficiaries can be added in a single pass
            choices.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            TableRowSorter<RowsTableModel<Beneficiary>> sorter = new TableRowSorter<>(model);
            choices.setRowSorter(sorter);

            search.putClientProperty("JTextField.placeholderText", Ui.t("payments.picker.search.placeholder"));
            search.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
            // Every change to the search text runs the filter again, so the results update while
            // typing.
            search.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent event) {
                    filter(sorter);
                }

                @Override
                public void removeUpdate(DocumentEvent event) {
                    filter(sorter);
                }

                @Override
                public void changedUpdate(DocumentEvent event) {
                    filter(sorter);
                }
            });

            JPanel root = new JPanel(new net.miginfocom.swing.MigLayout(
                    "insets 16, fill, wrap 1", "[grow,fill]", "[]8[]8[grow,fill]12[]"));
            JLabel hint = new JLabel(Ui.t("payments.picker.hint"));
            hint.setForeground(javax.swing.UIManager.getColor("Label.disabledForeground"));
            root.add(hint, "wmin 0");
            root.add(search, "growx 0");
            root.add(new JScrollPane(choices), "h 200::");
            JButton cancel = new JButton(Ui.t("common.cancel"));
            cancel.addActionListener(event -> dispose());
            JButton add = new JButton(Ui.t("payments.picker.addSelected"));
            // Add starts disabled and then follows whether any row is selected.
            add.setEnabled(false);
            add.addActionListener(event -> accept());
            choices.getSelectionModel().addListSelectionListener(
                    event -> add.setEnabled(choices.getSelectedRowCount() > 0));
            // a double-click adds the selection and closes
            choices.addMouseListener(PaymentsUi.doubleClick(this::accept));
            getRootPane().setDefaultButton(add);
            JPanel buttons = new JPanel(new net.miginfocom.swing.MigLayout("insets 0", "[grow][]8[]"));
            buttons.setOpaque(false);
            // filler that pushes the buttons to the right
            buttons.add(new JLabel(), "growx");
            buttons.add(cancel);
            buttons.add(add);
            root.add(buttons);
            setContentPane(root);
            // Escape closes without choosing, leaving chosen empty.
            getRootPane().registerKeyboardAction(event -> dispose(),
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            pack();
            setMinimumSize(new Dimension(620, 380));
            setSize(new Dimension(Math.max(getWidth(), 760), Math.max(getHeight(), 460)));
            setLocationRelativeTo(owner);
        }

        List<Beneficiary> choose() {
            // setVisible blocks on this modal dialog until it is disposed, then the method returns
            // what accept stored, or the empty default.
            setVisible(true);
            return chosen;
        }

        JTable choicesTable() {
            return choices;
        }

        void accept() {
            List<Beneficiary> selected = new java.util.ArrayList<>();
            for (int view : choices.getSelectedRows()) {
                // View rows are mapped to model rows because sorting and filtering change the view
                // order.
                selected.add(model.rowAt(choices.convertRowIndexToModel(view)));
            }
            // With nothing selected, the picker stays open and chosen is left as it was.
            if (selected.isEmpty()) {
                return;
            }
            chosen = selected;
            dispose();
        }

        private void filter(TableRowSorter<RowsTableModel<Beneficiary>> sorter) {
            // Example: the query " AB 12 " becomes "ab 12" for name and reference, and "ab12" for
            // the IBAN, so it can match the unformatted IBAN.
            String query = search.getText().trim().toLowerCase(java.util.Locale.ROOT);
            String compactQuery = query.replace(" ", "");
            // An empty query removes the filter, so every beneficiary is shown again.
            sorter.setRowFilter(query.isEmpty() ? null : new RowFilter<RowsTableModel<Beneficiary>, Integer>() {
                @Override
                public boolean include(Entry<? extends RowsTableModel<Beneficiary>, ? extends Integer> entry) {
                    Beneficiary beneficiary = model.rowAt(entry.getIdentifier());
                    /* the IBAN is matched against the query without spaces */
                    return contains(beneficiary.getName(), query)
                            || contains(beneficiary.getReference(), query)
                            || (!compactQuery.isEmpty() && contains(beneficiary.getIban(), compactQuery));
                }
            });
        }

        private static boolean contains(String value, String query) {
            // Null fields never match; only the value is lowercased, because the query already is.
            return value != null && value.toLowerCase(java.util.Locale.ROOT).contains(query);
        }
    }
}
