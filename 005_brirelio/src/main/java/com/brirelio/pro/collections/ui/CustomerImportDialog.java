/*
 * Runs a two-step import of a customer table for one creditor profile, with a column-mapping card
 * and a preview card switched by a CardLayout. Pressing preview builds a mapping from the combo
 * boxes and asks the service for a plan on a SwingWorker. On success it keeps that mapping,
 * remembers it in the preferences, fills the preview table and switches cards; on a validation
 * failure it highlights the fields at fault. The import button sends the same table, mapping, plan
 * and ticked update indices to the service, and success stores the result and closes the dialog. A
 * shared busy flag disables the controls while either worker runs.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.collections.CollectionsWorkspaceService;
import com.brirelio.pro.collections.export.CollectionValidationException;
import com.brirelio.pro.collections.imports.CustomerImportField;
import com.brirelio.pro.collections.imports.CustomerImportMapping;
import com.brirelio.pro.collections.imports.CustomerImportPlan;
import com.brirelio.pro.collections.imports.CustomerImportResult;
import com.brirelio.pro.collections.imports.CustomerImportRow;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.i18n.Ui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * Turns tabular customers into mandates: this dialog lets the user map
 * columns, review the plan and tick the updates they accept.
 *
 * <p>New rows are imported without ticking; updates only when ticked.
 */
final class CustomerImportDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Card names used both when the steps are added to stepPanel and whenever a step is shown, so
     * each pair must stay identical.
     */
    private static final String STEP_COLUMNS = "columns";
    private static final String STEP_PREVIEW = "preview";

    private final CollectionsWorkspaceService service;
    private final String creditorProfileId;
    private final CustomerImportTable table;
    private final CustomerImportMappingPreferences mappingPreferences;

    private final CardLayout steps = new CardLayout();
    private final JPanel stepPanel = new JPanel(steps);

    /**
     * One combo per import field, kept in an EnumMap so fillColumns and chosenMapping visit the
     * fields in enum declaration order.
     */
    private final Map<CustomerImportField, JComboBox<String>> columnChoices =
            new EnumMap<CustomerImportField, JComboBox<String>>(CustomerImportField.class);
    private final JComboBox<DirectDebitScheme> defaultScheme = new JComboBox<DirectDebitScheme>(DirectDebitScheme.values());
    private final JLabel mappingProblems = new JLabel();
    /**
     * Maps each field's enum name, plus the key "defaultScheme", to its control so validation
     * issues can be highlighted and the first one focused.
     */
    private final FieldErrorHighlighter fieldErrors = new FieldErrorHighlighter();
    private final JButton preview = new JButton(Ui.t("collections.customerImport.preview"));

    private final JLabel summary = new JLabel();
    private final JTable previewTable = new JTable();
    private final JCheckBox applyAll = new JCheckBox(Ui.t("collections.customerImport.applyAll"));
    private final JButton back = new JButton(Ui.t("collections.customerImport.back"));
    private final JButton importButton = new JButton(Ui.t("collections.customerImport.import"));

    /**
     * Set only after a preview succeeds, so importRows always sends the mapping that produced the
     * current plan.
     */
    private CustomerImportMapping mapping;
    private CustomerImportPlan plan;
    /**
     * Rebuilt by presentPlan for every new plan; it holds which update rows the user has ticked.
     */
    private CustomerImportPreviewModel previewModel;

    /**
     * Stays null unless the service returned a result, which is what result() reports after the
     * dialog closes.
     */
    private CustomerImportResult result;
    /**
     * True while a background worker runs; guards showPreview, importRows, Escape and the
     * preview-step cancel against re-entry.
     */
    private boolean busy;

    CustomerImportDialog(Window owner, CollectionsWorkspaceService service,
                         String creditorProfileId, String creditorLabel, String fileName,
                         CustomerImportTable table,
                         CustomerImportMappingPreferences mappingPreferences) {
        // Document-modal, so only windows in the owner's document are blocked while the dialog is
        // open.
        super(owner, Ui.t("collections.customerImport.title"), Dialog.ModalityType.DOCUMENT_MODAL);
        this.service = service;
        this.creditorProfileId = creditorProfileId;
        this.table = table;
        this.mappingPreferences = mappingPreferences;

        JPanel root = new JPanel(new MigLayout("insets 20, fill, wrap 1", "[grow,fill]", "[]4[]14[grow,fill]"));
        JLabel title = new JLabel(Ui.t("collections.customerImport.heading"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        root.add(title);

        // The row count feeds Ui.count, which picks the subtitle text for the number of rows in
        // the file.
        int rows = table.getRows().size();
        root.add(subtitle(Ui.count("collections.customerImport.subtitle", rows, fileName, creditorLabel)));

        stepPanel.setOpaque(false);
        // columnsStep must run before fillColumns below, because it is what fills columnChoices;
        // with the order swapped no combo would get an initial selection.
        stepPanel.add(columnsStep(), STEP_COLUMNS);
        stepPanel.add(previewStep(), STEP_PREVIEW);
        root.add(stepPanel);

        setContentPane(root);
        // Starts from the remembered columns merged with the header suggestions, so a reopened
        // import shows the last choices where the headers still match.
        fillColumns(mappingPreferences.initialMapping(table.getHeaders()));
        steps.show(stepPanel, STEP_COLUMNS);

        getRootPane().setDefaultButton(preview);
        // Escape closes the dialog only when no worker is running, so a preview or save in
        // progress cannot be abandoned this way.
        getRootPane().registerKeyboardAction(e -> { if (!busy) dispose(); },
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setMinimumSize(new Dimension(760, 520));
        setSize(new Dimension(980, 640));
        setLocationRelativeTo(owner);
        // Applied after the preferred size and centring, so ScreenFit works on the final bounds.
        ScreenFit.fit(this);
    }

    /** The import result, or null when nothing was imported. */
    CustomerImportResult result() {
        return result;
    }

    /** Shown at the top of the mapping step. */
    static String columnsGuidance() {
        return Ui.t("collections.customerImport.columnsGuidance");
    }

    // ─ Step 1 — map the columns ───────────────────────────────────

    private JComponent columnsStep() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2, fillx", "[right]12[grow,fill]"));
        panel.setOpaque(false);

        panel.add(subtitle(html(columnsGuidance(), 700)), "span 2, left, wrap 12");

        // The file only says which column carries what; the default scheme is set below.
        for (CustomerImportField field : CustomerImportField.values()) {
            // Each field gets its own combo over the same headers; entry 0 is the "not in file"
            // placeholder.
            JComboBox<String> choice = columnChoice(table.getHeaders());
            columnChoices.put(field, choice);
            fieldErrors.register(field.name(), choice);
            // Required fields are marked with a trailing asterisk.
            panel.add(new JLabel(field.getLabel() + (field.isRequired() ? " *" : "")));
            panel.add(choice, "w 260!, growx 0");
        }

        fieldErrors.register("defaultScheme", defaultScheme);
        panel.add(new JLabel(Ui.t("collections.customerImport.defaultScheme")), "gaptop 8");
        panel.add(defaultScheme, "gaptop 8, growx 0");

        // FlatLaf style property that paints the problems label in the app's error colour.
        mappingProblems.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        mappingProblems.setVisible(false);
        panel.add(mappingProblems, "span 2, left, gaptop 10");

        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(e -> dispose());
        preview.addActionListener(e -> showPreview());
        panel.add(buttons(cancel, preview), "span 2, growx, gaptop 16");
        return panel;
    }

    private void fillColumns(CustomerImportMapping initial) {
        for (Map.Entry<CustomerImportField, JComboBox<String>> entry : columnChoices.entrySet()) {
            // selectColumn falls back to the placeholder when the remembered column is no longer a
            // header in this file.
            selectColumn(entry.getValue(), initial.column(entry.getKey()));
        }
        // A mapping without a default scheme shows CORE, so the scheme combo always has a
        // selection.
        defaultScheme.setSelectedItem(initial.getDefaultScheme() == null
                ? DirectDebitScheme.CORE : initial.getDefaultScheme());
        // Clears highlights left by an earlier failed preview.
        fieldErrors.clearAll();
    }

    private CustomerImportMapping chosenMapping() {
        Map<CustomerImportField, String> columns = new EnumMap<CustomerImportField, String>(CustomerImportField.class);
        for (Map.Entry<CustomerImportField, JComboBox<String>> entry : columnChoices.entrySet()) {
            // Fields left on the placeholder are omitted from the map rather than mapped to null;
            // with only the name and IBAN fields chosen, the map holds exactly those two entries.
            String selected = chosenColumn(entry.getValue());
            if (selected != null) columns.put(entry.getKey(), selected);
        }
        return new CustomerImportMapping(columns, (DirectDebitScheme) defaultScheme.getSelectedItem());
    }

    private void showPreview() {
        if (busy) return;
        // Read on the EDT before the worker starts, so edits made while the preview runs do not
        // change what is previewed or later stored.
        CustomerImportMapping chosen = chosenMapping();
        setBusy(true);
        new SwingWorker<CustomerImportPlan, Void>() {
            @Override protected CustomerImportPlan doInBackground() throws Exception {
                return service.previewCustomerImport(creditorProfileId, table, chosen);
            }
            @Override protected void done() {
                // Cleared first in done(), on the EDT, so controls are re-enabled whether the
                // preview succeeded or failed.
                setBusy(false);
                try {
                    plan = get();
                } catch (InterruptedException | ExecutionException e) {
                    // ExecutionException wraps the service's exception; an InterruptedException
                    // has no cause and is reported as itself.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    if (cause instanceof CollectionValidationException) {
                        showMappingProblems((CollectionValidationException) cause);
                    } else {
                        AppDialogs.show(CustomerImportDialog.this,
                                Ui.t("collections.customerImport.previewFailed.title"),
                                Ui.t("collections.customerImport.previewFailed.message", cause.getMessage()),
                                AppDialogs.Kind.ERROR);
                    }
                    // The user stays on the columns step; plan and mapping keep whatever an
                    // earlier successful preview set.
                    return;
                }
                // Only a mapping the service accepted is kept and remembered, so rejected choices
                // are not offered again next time.
                mapping = chosen;
                mappingPreferences.remember(chosen);
                mappingProblems.setVisible(false);
                fieldErrors.clearAll();
                presentPlan();
                steps.show(stepPanel, STEP_PREVIEW);
                // Enter now triggers import instead of preview.
                getRootPane().setDefaultButton(importButton);
            }
        }.execute();
    }

    private void showMappingProblems(CollectionValidationException e) {
        // Highlights every field named by the issues and returns the first highlighted control, or
        // null if none matched.
        JComponent first = fieldErrors.show(e.getIssues());
        mappingProblems.setText(CollectionsPanel.issuesHtml(e.getIssues(), 620));
        mappingProblems.setVisible(true);
        if (first != null) first.requestFocusInWindow();
    }

    // ─ Step 2 — review the plan ───────────────────────────────────

    private JComponent previewStep() {
        JPanel panel = new JPanel(new MigLayout("insets 0, fill, wrap 1", "[grow,fill]", "[]8[grow,fill]8[]8[]"));
        panel.setOpaque(false);

        panel.add(summary);

        previewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        previewTable.setFillsViewportHeight(true);
        previewTable.setRowHeight(Math.max(previewTable.getRowHeight(), 26));
        // The auto row sorter makes view rows differ from model rows, which is why ResultRenderer
        // converts the row index.
        previewTable.setAutoCreateRowSorter(true);
        panel.add(new JScrollPane(previewTable));

        applyAll.addActionListener(e -> {
            if (previewModel != null) {
                // Ticks or unticks every update row at once; updateImportButton then refreshes the
                // count on the button.
                previewModel.acceptAllUpdates(applyAll.isSelected());
                updateImportButton();
            }
        });
        panel.add(applyAll);

        // Going back keeps the current plan; a new one is built only when preview is pressed
        // again.
        back.addActionListener(e -> {
            steps.show(stepPanel, STEP_COLUMNS);
            getRootPane().setDefaultButton(preview);
        });
        importButton.putClientProperty("FlatLaf.style", "background: $Component.accentColor; foreground: #ffffff;");
        importButton.addActionListener(e -> importRows());

        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(e -> { if (!busy) dispose(); });
        JPanel row = new JPanel(new MigLayout("insets 0", "[]push[]8[]"));
        row.setOpaque(false);
        row.add(back);
        row.add(cancel);
        row.add(importButton);
        panel.add(row, "growx");
        return panel;
    }

    private void presentPlan() {
        previewModel = new CustomerImportPreviewModel(plan);
        // Fires when a tick changes, so the import button's label and enabled state follow the
        // ticked updates.
        previewModel.addTableModelListener(e -> updateImportButton());
        previewTable.setModel(previewModel);
        // Renderers and widths are set by column index, so they must follow the preview model's
        // column order: 0 the tick, 2 the result, 6 the details.
        previewTable.getColumnModel().getColumn(0)
                .setCellRenderer(new ApplyRenderer(previewTable.getDefaultRenderer(Boolean.class)));
        previewTable.getColumnModel().getColumn(2).setCellRenderer(new ResultRenderer());
        previewTable.getColumnModel().getColumn(6).setCellRenderer(new DetailsRenderer());
        int[] widths = { 52, 48, 86, 180, 150, 150, 520 };
        for (int i = 0; i < widths.length; i++) {
            previewTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
        summary.setText(summaryText(plan));

        int updates = plan.count(CustomerImportRow.Kind.UPDATE);
        // Reset unticked for each new plan and hidden when the plan has no updates to accept.
        applyAll.setSelected(false);
        applyAll.setVisible(updates > 0);
        applyAll.setText(Ui.count("collections.customerImport.applyUpdates", updates));
        updateImportButton();
    }

    /** Lists only the outcomes that actually occurred. */
    static String summaryText(CustomerImportPlan plan) {
        // Joins one phrase per row kind with a count above zero, in enum order: 3 new and 1
        // invalid row gives the new phrase, " · ", then the invalid phrase.
        StringBuilder text = new StringBuilder();
        for (CustomerImportRow.Kind kind : CustomerImportRow.Kind.values()) {
            int count = plan.count(kind);
            if (count > 0) {
                if (text.length() > 0) text.append(" · ");
                text.append(outcome(kind, count));
            }
        }
        // A plan where every count is zero gets the dedicated no-rows message.
        if (text.length() == 0) return Ui.t("collections.customerImport.summary.noRows");
        // When any updates exist, the joined text is wrapped in a message that asks the user to
        // tick the updates.
        if (plan.count(CustomerImportRow.Kind.UPDATE) > 0) {
            return Ui.t("collections.customerImport.summary.tickUpdates", text.toString());
        }
        return text.toString();
    }

    private static String outcome(CustomerImportRow.Kind kind, int count) {
        String number = String.valueOf(count);
        switch (kind) {
            case NEW:       return Ui.t("collections.customerImport.outcome.new", number);
            case UPDATE:    return Ui.t("collections.customerImport.outcome.update", number);
            case UNCHANGED: return Ui.t("collections.customerImport.outcome.unchanged", number);
            case INVALID:   return Ui.t("collections.customerImport.outcome.invalid", number);
            case DUPLICATE: return Ui.t("collections.customerImport.outcome.duplicate", number);
            // Every kind not listed above is labelled as ambiguous.
            default:        return Ui.t("collections.customerImport.outcome.ambiguous", number);
        }
    }

    /** True when the plan has new rows or at least one accepted update. */
    static boolean hasWork(CustomerImportPlan plan, int acceptedUpdates) {
        // A null plan never has work; with 0 new rows and 2 accepted updates the result is true.
        return plan != null && (plan.count(CustomerImportRow.Kind.NEW) > 0 || acceptedUpdates > 0);
    }

    private void updateImportButton() {
        // Counted from the model's accepted set, so it follows individual ticks as well as the
        // apply-all box.
        int accepted = previewModel == null ? 0 : previewModel.acceptedUpdates().size();
        int created = plan == null ? 0 : plan.count(CustomerImportRow.Kind.NEW);
        // Disabled while busy even when there is work, which also covers calls from setBusy.
        importButton.setEnabled(!busy && hasWork(plan, accepted));
        importButton.setText(importLabel(created, accepted));
    }

    static String importLabel(int created, int updated) {
        // Chooses one of four labels: 0 and 0 gives the plain import label, 5 new and 0 updates
        // gives the new-only label with 5, and both non-zero gives the combined label.
        if (created == 0 && updated == 0) {
            return Ui.t("collections.customerImport.import");
        }
        if (updated == 0) {
            return Ui.t("collections.customerImport.importNew", created);
        }
        if (created == 0) {
            return Ui.t("collections.customerImport.importUpdates", updated);
        }
        return Ui.t("collections.customerImport.importNewAndUpdates", created, updated);
    }

    private void importRows() {
        // Guards against double clicks while saving and against a press before any plan exists.
        if (busy || plan == null) return;
        // Captured on the EDT before the worker starts, so ticks changed during the save are not
        // sent.
        Set<Integer> accepted = previewModel.acceptedUpdates();
        setBusy(true);
        new SwingWorker<CustomerImportResult, Void>() {
            @Override protected CustomerImportResult doInBackground() throws Exception {
                // Sends the mapping stored with the plan, not the combos' current state, which may
                // have been edited after going back.
                return service.applyCustomerImport(creditorProfileId, table, mapping, plan, accepted);
            }
            @Override protected void done() {
                setBusy(false);
                try {
                    result = get();
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    if (cause instanceof CollectionValidationException) {
                        // The save rejected the plan — say why, rather than "could not be saved".
                        AppDialogs.show(CustomerImportDialog.this,
                                Ui.t("collections.customerImport.nothingImported"),
                                cause.getMessage(), AppDialogs.Kind.WARNING);
                        // Returns to the mapping step so the user can change columns and preview
                        // again; the dialog stays open.
                        steps.show(stepPanel, STEP_COLUMNS);
                        getRootPane().setDefaultButton(preview);
                    } else {
                        AppDialogs.show(CustomerImportDialog.this,
                                Ui.t("collections.customerImport.nothingImported"),
                                Ui.t("collections.customerImport.saveFailed",
                                        cause instanceof IOException ? cause.getMessage() : String.valueOf(cause)),
                                AppDialogs.Kind.ERROR);
                    }
                    return;
                }
                // Closing after a successful save lets the caller read the stored result.
                dispose();
            }
        }.execute();
    }

    private void setBusy(boolean value) {
        busy = value;
        // A null cursor makes the dialog use its parent's cursor again.
        setCursor(value ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        preview.setEnabled(!value);
        back.setEnabled(!value);
        applyAll.setEnabled(!value);
        previewTable.setEnabled(!value);
        // Called last so the import button reflects the new busy state.
        updateImportButton();
    }

    // ─ helpers ────────────────────────────────────────────────────

    static JComboBox<String> columnChoice(List<String> headers) {
        JComboBox<String> choice = new JComboBox<String>();
        choice.addItem(Ui.t("collections.import.notInFile"));
        for (String header : headers) {
            // Headers that are blank after trimming are not offered, so they can never be chosen
            // for a field.
            if (!header.trim().isEmpty()) choice.addItem(header);
        }
        return choice;
    }

    /** Selects {@code column} when the file still has a header with that exact name. */
    static void selectColumn(JComboBox<String> choice, String column) {
        if (column != null) {
            // Starts at 1 so the placeholder entry is never matched as a column name.
            for (int i = 1; i < choice.getItemCount(); i++) {
                if (column.equals(choice.getItemAt(i))) {
                    choice.setSelectedIndex(i);
                    return;
                }
            }
        }
        // Reached for a null column or one that no header matches exactly; index 0 means not in
        // file.
        choice.setSelectedIndex(0);
    }

    static String chosenColumn(JComboBox<String> choice) {
        int index = choice.getSelectedIndex();
        // Index 0 (the placeholder) and -1 (no selection) both give null.
        return index > 0 ? choice.getItemAt(index) : null;
    }

    static JPanel buttons(JButton... buttons) {
        // The leading push aligns the buttons to the right edge.
        JPanel row = new JPanel(new MigLayout("insets 0", "push[]8[]"));
        row.setOpaque(false);
        for (JButton button : buttons) row.add(button);
        return row;
    }

    static JLabel subtitle(String text) {
        JLabel label = new JLabel(text);
        // Uses the look and feel's disabled label colour for muted secondary text.
        label.setForeground(UIManager.getColor("Label.disabledForeground"));
        return label;
    }

    /** Escaped text as HTML that wraps at the given width. */
    static String html(String text, int widthPx) {
        // The text is escaped before it goes into the markup, and the fixed div width makes Swing
        // wrap it.
        return "<html><div style='width:" + widthPx + "px'>" + CollectionsPanel.escape(text) + "</div></html>";
    }

    /** Shows a checkbox only where the cell has a value; empty cells stay blank. */
    static final class ApplyRenderer implements TableCellRenderer {

        private final TableCellRenderer checkBox;
        private final DefaultTableCellRenderer empty = new DefaultTableCellRenderer();

        ApplyRenderer(TableCellRenderer checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            // A null value renders as an empty default cell instead of a checkbox.
            if (value == null) {
                return empty.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            }
            return checkBox.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /** Shows the full details text as a tooltip. */
    static final class DetailsRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            JComponent comp = (JComponent) super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);
            String text = value == null ? "" : value.toString();
            // An empty value clears the tooltip; otherwise each " · " separator becomes a newline
            // before the text is escaped and wrapped at 460 pixels.
            comp.setToolTipText(text.isEmpty() ? null
                    : html(text.replace(" · ", "\n"), 460));
            return comp;
        }
    }

    /** Colours blocked rows as errors and updates as warnings. */
    private static final class ResultRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Selected rows keep the selection colours; only unselected rows are tinted.
            if (!isSelected) {
                CustomerImportPreviewModel model = (CustomerImportPreviewModel) table.getModel();
                // The view row is converted because sorting may reorder rows relative to the
                // model.
                CustomerImportRow importRow = model.rowAt(table.convertRowIndexToModel(row));
                // A blocked row takes the error colour even when it is also an update.
                String key = importRow.isBlocked() ? "App.errorColor"
                        : importRow.getKind() == CustomerImportRow.Kind.UPDATE ? "App.warningColor" : null;
                // Falls back to the table foreground when the key is not set, which also resets
                // the colour on a renderer component reused from an earlier row.
                component.setForeground(key != null && UIManager.getColor(key) != null
                        ? UIManager.getColor(key) : table.getForeground());
            }
            return component;
        }
    }
}
