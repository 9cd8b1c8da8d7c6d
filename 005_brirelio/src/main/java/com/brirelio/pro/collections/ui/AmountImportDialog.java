/*
 * Runs an amount import as two card-layout steps: the columns step maps file columns to each
 * AmountImportField, and the preview step shows the resulting plan so the user can tick updates.
 * Preview runs service.previewAmountImport on a SwingWorker, using the mapping and draft lines
 * captured on the event thread. Validation failures are highlighted beside the column choices,
 * while success remembers the mapping, builds a fresh AmountImportPreviewModel and switches cards.
 * Apply re-reads the draft lines, calls plan.applyTo with the ticked row numbers, stores the
 * result and disposes. The busy flag guards preview, apply and Escape while a worker is running,
 * and callers read result() after the dialog closes.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.CollectionsWorkspaceService;
import com.brirelio.pro.collections.export.CollectionValidationException;
import com.brirelio.pro.collections.imports.AmountImportField;
import com.brirelio.pro.collections.imports.AmountImportLine;
import com.brirelio.pro.collections.imports.AmountImportMapping;
import com.brirelio.pro.collections.imports.AmountImportPlan;
import com.brirelio.pro.collections.imports.AmountImportRow;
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
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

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

import net.miginfocom.swing.MigLayout;

/**
 * Two-step dialog for amount imports: choose which file columns feed each amount field, then preview and tick
 * the rows whose amount should change.
 *
 * <p>The draft lines are read when the preview is computed and again when the changes are applied.
 */
final class AmountImportDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Card names passed to CardLayout.show; they must match the names used when the two step
     * panels are added.
     */
    private static final String STEP_COLUMNS = "columns";
    private static final String STEP_PREVIEW = "preview";

    private final CollectionsWorkspaceService service;
    private final String creditorProfileId;
    private final CustomerImportTable table;
    private final Supplier<List<AmountImportLine>> draftLines;
    private final AmountImportMappingPreferences mappingPreferences;

    private final CardLayout steps = new CardLayout();
    private final JPanel stepPanel = new JPanel(steps);

    /**
     * EnumMap iterates in AmountImportField declaration order, so fillColumns and chosenMapping
     * walk the fields in the same order the rows were laid out.
     */
    private final Map<AmountImportField, JComboBox<String>> columnChoices = new EnumMap<>(AmountImportField.class);
    private final JLabel mappingProblems = new JLabel();
    private final FieldErrorHighlighter fieldErrors = new FieldErrorHighlighter();
    private final JButton preview = new JButton(Ui.t("collections.amountImport.preview"));
    private final JLabel summary = new JLabel();
    private final JLabel totals = new JLabel();
    private final JTable previewTable = new JTable();
    private final JCheckBox applyAll = new JCheckBox(Ui.t("collections.amountImport.applyAll"));
    private final JButton back = new JButton(Ui.t("collections.amountImport.back"));
    private final JButton applyButton = new JButton(Ui.t("collections.amountImport.apply"));

    /**
     * Null until a preview succeeds, and set back to null when applyTo reports an out-of-date
     * plan; a failed preview leaves the previous plan in place.
     */
    private AmountImportPlan plan;
    private AmountImportPreviewModel previewModel;
    /**
     * Only applyChanges assigns this, so closing by Cancel or Escape leaves it null.
     */
    private Map<String, AmountImportLine> result;
    /**
     * True from just before the preview worker starts until its done() runs on the event thread.
     */
    private boolean busy;

    AmountImportDialog(Window owner, CollectionsWorkspaceService service, String creditorProfileId, String fileName,
            CustomerImportTable table, Supplier<List<AmountImportLine>> draftLines,
            AmountImportMappingPreferences mappingPreferences) {
        // DOCUMENT_MODAL blocks input to the owner's window hierarchy while this dialog is open,
        // but not to unrelated top-level windows.
        super(owner, Ui.t("collections.amountImport.title"), Dialog.ModalityType.DOCUMENT_MODAL);
        this.service = service;
        this.creditorProfileId = creditorProfileId;
        this.table = table;
        this.draftLines = draftLines;
        this.mappingPreferences = mappingPreferences;

        JPanel root = new JPanel(new MigLayout("insets 20, fill, wrap 1", "[grow,fill]", "[]4[]14[grow,fill]"));
        JLabel title = new JLabel(Ui.t("collections.amountImport.title"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        root.add(title);
        int rows = table.getRows().size();
        root.add(CustomerImportDialog.subtitle(
                Ui.count("collections.amountImport.subtitle", rows, fileName)));

        stepPanel.setOpaque(false);
        // columnsStep must run before fillColumns below, because it creates and registers the
        // combo boxes that fillColumns selects; with an empty columnChoices nothing would be
        // preselected.
        stepPanel.add(columnsStep(), STEP_COLUMNS);
        stepPanel.add(previewStep(), STEP_PREVIEW);
        root.add(stepPanel);
        setContentPane(root);
        // Start from the remembered column choices, with the suggested columns as fallback.
        fillColumns(mappingPreferences.initialMapping(table.getHeaders()));
        steps.show(stepPanel, STEP_COLUMNS);
        // Enter triggers Preview on the columns step; the default button moves to Apply after a
        // successful preview and back to Preview on each return to the columns step.
        getRootPane().setDefaultButton(preview);
        // Escape disposes the dialog, leaving result null, but is ignored while a preview worker
        // is running.
        getRootPane().registerKeyboardAction(event -> {
            if (!busy) {
                dispose();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setMinimumSize(new Dimension(720, 480));
        setSize(new Dimension(900, 600));
        setLocationRelativeTo(owner);
        ScreenFit.fit(this);
    }

    /** Applied snapshots, or {@code null} when cancelled. */
    Map<String, AmountImportLine> result() {
        return result;
    }

    /** First-step guidance text. */
    static String columnsGuidance() {
        return Ui.t("collections.amountImport.columnsGuidance");
    }

    private JComponent columnsStep() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2, fillx", "[right]12[grow,fill]"));
        panel.setOpaque(false);
        panel.add(CustomerImportDialog.subtitle(CustomerImportDialog.html(columnsGuidance(), 640)),
                "span 2, left, wrap 12");
        // One labelled combo per field, with required fields marked by an asterisk; each combo is
        // registered under field.name() so issues naming that field highlight it.
        for (AmountImportField field : AmountImportField.values()) {
            JComboBox<String> choice = CustomerImportDialog.columnChoice(table.getHeaders());
            columnChoices.put(field, choice);
            fieldErrors.register(field.name(), choice);
            panel.add(new JLabel(field.getLabel() + (field.isRequired() ? " *" : "")));
            panel.add(choice, "w 260!, growx 0");
        }
        // Issues reported against the generic identifier highlight the mandate reference choice.
        fieldErrors.register("identifier", columnChoices.get(AmountImportField.MANDATE_REFERENCE));
        // Stays hidden until showMappingProblems fills it; a successful preview hides it again.
        mappingProblems.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        mappingProblems.setVisible(false);
        panel.add(mappingProblems, "span 2, left, gaptop 10");

        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(event -> dispose());
        preview.addActionListener(event -> showPreview());
        panel.add(CustomerImportDialog.buttons(cancel, preview), "span 2, growx, gaptop 16");
        return panel;
    }

    private void fillColumns(AmountImportMapping initial) {
        for (Map.Entry<AmountImportField, JComboBox<String>> entry : columnChoices.entrySet()) {
            CustomerImportDialog.selectColumn(entry.getValue(), initial.column(entry.getKey()));
        }
        // Clears any highlight left from earlier validation so the new selection starts without
        // error marks.
        fieldErrors.clearAll();
    }

    /**
     * Fields whose combo yields null from chosenColumn are left out of the map, so a mapping with
     * only two of the fields chosen holds just those two entries.
     */
    private AmountImportMapping chosenMapping() {
        Map<AmountImportField, String> columns = new EnumMap<>(AmountImportField.class);
        for (Map.Entry<AmountImportField, JComboBox<String>> entry : columnChoices.entrySet()) {
            String selected = CustomerImportDialog.chosenColumn(entry.getValue());
            if (selected != null) {
                columns.put(entry.getKey(), selected);
            }
        }
        return new AmountImportMapping(columns);
    }

    private void showPreview() {
        // Ignores repeated Enter or clicks while a preview is already running.
        if (busy) {
            return;
        }
        // The preview is computed against the screen's current draft lines.
        AmountImportMapping chosen = chosenMapping();
        // Both values are captured here on the event thread, so the background task never reads
        // Swing components or a draft that changes afterwards.
        List<AmountImportLine> lines = draftLines.get();
        // Set before execute so the buttons and table are disabled before the worker can finish.
        setBusy(true);
        new SwingWorker<AmountImportPlan, Void>() {
            @Override
            protected AmountImportPlan doInBackground() throws Exception {
                // Runs off the event thread; only the captured locals and final fields are used
                // here.
                return service.previewAmountImport(creditorProfileId, lines, table, chosen);
            }

            @Override
            protected void done() {
                // done() runs on the event thread; busy is cleared first so controls come back
                // even when the preview failed.
                setBusy(false);
                try {
                    plan = get();
                } catch (InterruptedException | ExecutionException e) {
                    // ExecutionException wraps whatever doInBackground threw, so the cause is
                    // unwrapped to test for a validation failure; an InterruptedException with no
                    // cause is reported as itself.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    // Mapping problems are shown next to the column choices; anything else in a dialog.
                    if (cause instanceof CollectionValidationException) {
                        showMappingProblems((CollectionValidationException) cause);
                    } else {
                        AppDialogs.show(AmountImportDialog.this,
                                Ui.t("collections.amountImport.previewFailed.title"),
                                Ui.t("collections.amountImport.previewFailed.message", cause.getMessage()),
                                AppDialogs.Kind.ERROR);
                    }
                    // Stays on the columns step; the field plan keeps its previous value because
                    // get() threw before assignment.
                    return;
                }
                // Remember column choices the preview accepted.
                mappingPreferences.remember(chosen);
                mappingProblems.setVisible(false);
                fieldErrors.clearAll();
                // The model and renderers are rebuilt before the card switch, so the preview step
                // never shows an earlier plan.
                presentPlan();
                steps.show(stepPanel, STEP_PREVIEW);
                getRootPane().setDefaultButton(applyButton);
            }
        }.execute();
    }

    private void showMappingProblems(CollectionValidationException e) {
        // fieldErrors.show returns the first highlighted component, or null when no issue maps to
        // a registered name, in which case focus stays put.
        JComponent first = fieldErrors.show(e.getIssues());
        mappingProblems.setText(CollectionsPanel.issuesHtml(e.getIssues(), 600));
        mappingProblems.setVisible(true);
        if (first != null) {
            first.requestFocusInWindow();
        }
    }

    private JComponent previewStep() {
        JPanel panel = new JPanel(new MigLayout("insets 0, fill, wrap 1", "[grow,fill]", "[]2[]8[grow,fill]8[]8[]"));
        panel.setOpaque(false);
        panel.add(summary);
        panel.add(totals);
        // The auto-created row sorter makes view indexes differ from model indexes, which is why
        // ResultRenderer converts the row index.
        previewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        previewTable.setFillsViewportHeight(true);
        previewTable.setRowHeight(Math.max(previewTable.getRowHeight(), 26));
        previewTable.setAutoCreateRowSorter(true);
        panel.add(new JScrollPane(previewTable));
        // Before the first preview there is no model, so ticking the box then does nothing.
        applyAll.addActionListener(event -> {
            if (previewModel != null) {
                previewModel.acceptAllUpdates(applyAll.isSelected());
                updateApplyButton();
            }
        });
        panel.add(applyAll);

        // Going back keeps the current plan and ticks; the next successful preview replaces both.
        back.addActionListener(event -> {
            steps.show(stepPanel, STEP_COLUMNS);
            getRootPane().setDefaultButton(preview);
        });
        applyButton.putClientProperty("FlatLaf.style", "background: $Component.accentColor; foreground: #ffffff;");
        applyButton.addActionListener(event -> applyChanges());
        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(event -> dispose());
        JPanel row = new JPanel(new MigLayout("insets 0", "[]push[]8[]"));
        row.setOpaque(false);
        row.add(back);
        row.add(cancel);
        row.add(applyButton);
        panel.add(row, "growx");
        return panel;
    }

    private void presentPlan() {
        // Each preview gets a new model, so ticks from an earlier plan are dropped; the listener
        // keeps the Apply label and totals in step with every tick change.
        previewModel = new AmountImportPreviewModel(plan);
        previewModel.addTableModelListener(event -> updateApplyButton());
        previewTable.setModel(previewModel);
        // Renderers are installed after setModel because JTable rebuilds its columns from a new
        // model when it creates columns automatically, which would discard renderers set earlier.
        previewTable.getColumnModel().getColumn(AmountImportPreviewModel.APPLY)
                .setCellRenderer(new CustomerImportDialog.ApplyRenderer(
                        previewTable.getDefaultRenderer(Boolean.class)));
        previewTable.getColumnModel().getColumn(AmountImportPreviewModel.RESULT).setCellRenderer(new ResultRenderer());
        previewTable.getColumnModel().getColumn(AmountImportPreviewModel.DETAILS)
                .setCellRenderer(new CustomerImportDialog.DetailsRenderer());
        // Six widths for the six model columns in model order; a longer array would ask for a
        // column that does not exist.
        int[] widths = new int[]{52, 48, 120, 180, 150, 460};
        for (int i = 0; i < widths.length; i++) {
            previewTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
        summary.setText(summaryText(plan));
        int updates = plan.count(AmountImportRow.Kind.UPDATE);
        // The new model starts with no ticks, so the box is cleared to match, and it is hidden
        // when the plan has no updates.
        applyAll.setSelected(false);
        applyAll.setVisible(updates > 0);
        applyAll.setText(Ui.count("collections.amountImport.applyChanges", updates));
        updateApplyButton();
    }

    /** One line counting each outcome that actually occurs in the plan. */
    static String summaryText(AmountImportPlan plan) {
        // Outcomes appear in Kind declaration order and zero counts are skipped; for example 3
        // updates and 1 unknown give the update text, a middle dot, then the unknown text. Any
        // missing-from-file count is appended even after the no-rows text, and the whole line is
        // wrapped in the tick-changes message when any update exists.
        StringBuilder text = new StringBuilder();
        for (AmountImportRow.Kind kind : AmountImportRow.Kind.values()) {
            int count = plan.count(kind);
            if (count > 0) {
                if (text.length() > 0) {
                    text.append(" \u00b7 ");
                }
                text.append(outcome(kind, count));
            }
        }
        if (text.length() == 0) {
            text.append(Ui.t("collections.amountImport.summary.noRows"));
        }
        // Lines counted as missing from the file are reported as well.
        int missing = plan.getMissingFromFile();
        if (missing > 0) {
            text.append(" \u00b7 ").append(Ui.count("collections.amountImport.summary.missing", missing));
        }
        if (plan.count(AmountImportRow.Kind.UPDATE) > 0) {
            return Ui.t("collections.amountImport.summary.tickChanges", text.toString());
        }
        return text.toString();
    }

    private static String outcome(AmountImportRow.Kind kind, int count) {
        String number = String.valueOf(count);
        // INVALID and any kind not listed above share the invalid text.
        switch (kind) {
            case UPDATE:
                return Ui.t("collections.amountImport.outcome.update", number);
            case UNCHANGED:
                return Ui.t("collections.amountImport.outcome.unchanged", number);
            case NOT_IN_COLLECTION:
                return Ui.t("collections.amountImport.outcome.notInCollection", number);
            case UNKNOWN:
                return Ui.t("collections.amountImport.outcome.unknown", number);
            case AMBIGUOUS:
                return Ui.t("collections.amountImport.outcome.ambiguous", number);
            case DUPLICATE:
                return Ui.t("collections.amountImport.outcome.duplicate", number);
            case INVALID:
            default:
                return Ui.t("collections.amountImport.outcome.invalid", number);
        }
    }

    /** Totals line: the included count and the sum before and after the accepted updates. */
    static String totalsText(AmountImportPlan plan, Set<Integer> accepted) {
        // totalAfter is recomputed from the currently ticked row numbers, so the after-sum changes
        // with every tick while the before-sum stays fixed.
        return Ui.count("collections.amountImport.totals", plan.getIncludedCount(),
                CollectionsFormat.euros(plan.getTotalBefore()),
                CollectionsFormat.euros(plan.totalAfter(accepted)));
    }

    private void updateApplyButton() {
        // Apply is enabled only when no worker is running and at least one update is ticked.
        int accepted = previewModel == null ? 0 : previewModel.acceptedUpdates().size();
        applyButton.setEnabled(!busy && accepted > 0);
        applyButton.setText(accepted == 0
                ? Ui.t("collections.amountImport.apply")
                : Ui.count("collections.amountImport.applyCount", accepted));
        // plan is non-null only after presentPlan has built previewModel, so previewModel is safe
        // to use here.
        if (plan != null) {
            totals.setText(totalsText(plan, previewModel.acceptedUpdates()));
        }
    }

    private void applyChanges() {
        // plan is null after an out-of-date result, so Apply does nothing until a new preview
        // succeeds.
        if (busy || plan == null) {
            return;
        }
        // Applied against the current draft; an out-of-date plan sends the user back to the columns step.
        try {
            result = plan.applyTo(draftLines.get(), previewModel.acceptedUpdates());
        } catch (IllegalStateException e) {
            AppDialogs.show(this, Ui.t("collections.amountImport.outOfDate"), e.getMessage(),
                    AppDialogs.Kind.WARNING);
            // Clearing plan forces a fresh preview before another apply; previewModel is kept but
            // its totals are no longer refreshed.
            plan = null;
            steps.show(stepPanel, STEP_COLUMNS);
            getRootPane().setDefaultButton(preview);
            return;
        }
        // Disposing only on success means the caller sees a non-null result only when changes were
        // applied.
        dispose();
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
        // A null cursor makes the dialog inherit its parent's cursor again.
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        preview.setEnabled(!busy);
        back.setEnabled(!busy);
        applyAll.setEnabled(!busy);
        // Disabling the table stops tick edits while the preview is recomputed.
        previewTable.setEnabled(!busy);
        // Re-evaluates Apply with the new busy value, because its enabled state depends on busy.
        updateApplyButton();
    }

    /** Paints the result word in the error color when the row is blocked, the warning color when it would be updated. */
    private static final class ResultRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Selected rows keep the look-and-feel selection colors.
            if (!isSelected) {
                // The renderer receives a view row index, which must be converted because the
                // table may be sorted.
                AmountImportRow importRow = ((AmountImportPreviewModel) table.getModel())
                        .rowAt(table.convertRowIndexToModel(row));
                String key = isBlocked(importRow.getKind()) ? "App.errorColor"
                        : importRow.isUpdate() ? "App.warningColor" : null;
                // The renderer component is reused for every cell, so the foreground is always
                // reset, falling back to the table's color when no key applies or the UIManager
                // has no such color.
                component.setForeground(key != null && UIManager.getColor(key) != null
                        ? UIManager.getColor(key) : table.getForeground());
            }
            return component;
        }
    }

    /** Outcomes shown in the error color. */
    static boolean isBlocked(AmountImportRow.Kind kind) {
        // UPDATE, UNCHANGED and NOT_IN_COLLECTION are not blocked.
        return kind == AmountImportRow.Kind.INVALID
                || kind == AmountImportRow.Kind.UNKNOWN
                || kind == AmountImportRow.Kind.AMBIGUOUS
                || kind == AmountImportRow.Kind.DUPLICATE;
    }
}
