/*
 * A two-step Swing wizard that maps spreadsheet headers onto the enum fields of a subclass's
 * import, previews the outcome and then imports it. The constructor builds a column-mapping card
 * and a preview card inside one CardLayout. showPreview collects the chosen headers and runs the
 * subclass's plan on a SwingWorker. On success it stores the plan, lets present fill the preview
 * through showModel, setSummary and addOption, and flips to the preview card. importRows then runs
 * the subclass's importTask on another worker, stores the result and disposes. Both workers share
 * the busy flag through setBusy, and an import needs a plan from a successful preview first.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.imports.FieldChange;
import com.brirelio.pro.collections.imports.ImportColumn;
import com.brirelio.pro.payments.PaymentIssue;
import com.brirelio.pro.payments.PaymentValidationException;
import com.brirelio.pro.payments.imports.ImportKind;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.custom.WrappingLabel;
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
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.IntFunction;

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

/**
 * The import workflow shared by the payments dialogs: pick a source column for each
 * canonical field, preview how the rows classify, adjust any options, then import.
 *
 * A mapping problem found while planning is marked on the column pickers and listed
 * inline on the mapping step.
 *
 * <p>Planning and importing run off the EDT. While either is running the dialog is
 * busy: its step controls are disabled and Escape does not close it.
 *
 * @param <F> the canonical field this import maps onto
 * @param <P> the planned import
 * @param <R> the import's outcome
 */
abstract class PaymentsImportDialog<F extends Enum<F> & ImportColumn, P, R>
        extends JDialog {

    /**
     * Card names for the two steps; the same strings are used when adding the cards and when
     * switching with steps.show.
     */
    private static final String STEP_COLUMNS = "columns";
    private static final String STEP_PREVIEW = "preview";

    /**
     * Kept to build EnumMaps and to enumerate the fields in declaration order when laying out the
     * pickers.
     */
    private final Class<F> fieldType;
    private final CardLayout steps = new CardLayout();
    private final JPanel stepPanel = new JPanel(steps);

    /**
     * One picker per enum constant. Being an EnumMap, iteration follows the enum's declaration
     * order.
     */
    private final Map<F, JComboBox<Object>> columnChoices;
    /**
     * A sentinel item that chosenColumns compares by identity, so a header whose text equals the
     * "not in file" label is still treated as a real column.
     */
    private final Object notInFile = new NotInFile();
    /**
     * Links issue keys to pickers. Each field is registered under its enum name, and
     * registerProblemField can add further keys.
     */
    private final PaymentFieldErrors fieldErrors = new PaymentFieldErrors();
    private final JLabel mappingProblems = new WrappingLabel();
    private final JButton preview = new JButton(Ui.t("payments.import.preview"));

    private final JLabel summary = new WrappingLabel();
    private final JTable previewTable = new JTable();
    private final JPanel options = new JPanel(new MigLayout("insets 0, wrap 1, hidemode 3", "[grow,fill]"));
    private final JButton back = new JButton(Ui.t("payments.import.back"));
    private final JButton importButton = PaymentsUi.primary(new JButton(Ui.t("payments.import.import")));

    /**
     * Stays null until the first successful preview and is replaced by each later one. Going back
     * to the mapping step does not clear it.
     */
    private P plan;
    private R result;
    /**
     * Written and read only on the EDT, in setBusy and the Escape, cancel and guard checks; true
     * from a worker's start until its done().
     */
    private boolean busy;

    PaymentsImportDialog(Window owner, String title, String context,
            CustomerImportTable table, Class<F> fieldType, String guidance, Map<F, String> suggested) {
        // DOCUMENT_MODAL blocks input to the owner's document while the dialog is open, but not to
        // unrelated top-level windows.
        super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);
        this.fieldType = fieldType;
        this.columnChoices = new EnumMap<>(fieldType);

        JPanel root = new JPanel(new MigLayout("insets 20, fill, wrap 1", "[grow,fill]", "[]4[]14[grow,fill]"));
        JLabel heading = new JLabel(title);
        heading.setFont(heading.getFont().deriveFont(Font.BOLD, 15f));
        root.add(heading);
        JLabel subtitle = PaymentsUi.note(context);
        root.add(subtitle, "wmin 0");

        stepPanel.setOpaque(false);
        // columnsStep fills columnChoices, so it must run before the preselection loop below,
        // which iterates that map.
        stepPanel.add(columnsStep(table, guidance), STEP_COLUMNS);
        stepPanel.add(previewStep(), STEP_PREVIEW);
        root.add(stepPanel, "wmin 0");
        setContentPane(root);

        // Preselect the suggested column for each field, or "not in file" when
        // none is suggested.
        for (Map.Entry<F, JComboBox<Object>> entry : columnChoices.entrySet()) {
            String column = suggested.get(entry.getKey());
            // A suggested header that is not among the picker's items leaves the uneditable combo
            // on its first item, which is notInFile.
            entry.getValue().setSelectedItem(column == null ? notInFile : column);
        }
        steps.show(stepPanel, STEP_COLUMNS);

        // Escape closes the dialog, except while it is busy.
        getRootPane().setDefaultButton(preview);
        getRootPane().registerKeyboardAction(
                event -> {
                    if (!busy) {
                        dispose();
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setMinimumSize(new Dimension(760, 520));
        setSize(new Dimension(980, 640));
        setLocationRelativeTo(owner);
        ScreenFit.fit(this);
    }

    /** Parses the sheet under the chosen columns; throws {@link PaymentValidationException} on a broken mapping. */
    protected abstract P plan(Map<F, String> columns) throws Exception;

    /** Shows what the plan will do. */
    protected abstract void present(P planned);

    /** The work the import step runs, off the EDT. */
    protected abstract Callable<R> importTask(P planned);

    /** Whether the plan can be imported. */
    protected abstract boolean canImport(P planned);

    /** The import button's label, naming what will happen. */
    protected abstract String importLabel(P planned);

    /** The finished import, or null if none finished. */
    R result() {
        return result;
    }

    /** The plan the wizard built, or null before it reaches its preview step. */
    P plan() {
        return plan;
    }

    /** Whether the dialog is planning or importing. */
    boolean isBusy() {
        return busy;
    }

    private JComponent columnsStep(CustomerImportTable table, String guidance) {
        JPanel grid = new JPanel(new MigLayout("insets 0 0 0 8, wrap 2, fillx", "[right]12[grow,fill]"));
        grid.setOpaque(false);
        // Required fields get their label wrapped by the requiredField text; optional fields show
        // the bare label.
        for (F field : fieldType.getEnumConstants()) {
            JComboBox<Object> choice = new JComboBox<>();
            choice.addItem(notInFile);
            for (String header : table.getHeaders()) {
                // Headers that are blank after trimming are left out, so such a column can never
                // be mapped.
                if (!header.trim().isEmpty()) {
                    choice.addItem(header);
                }
            }
            columnChoices.put(field, choice);
            // Registered under the field's name, so an issue reported under that name marks this
            // picker.
            fieldErrors.register(field.name(), choice);
            grid.add(new JLabel(field.isRequired()
                    ? Ui.t("payments.import.requiredField", field.getLabel()) : field.getLabel()));
            grid.add(choice, "wmin 160, wmax 300");
        }
        JScrollPane scroll = new JScrollPane(grid);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        scroll.getVerticalScrollBar().setUnitIncrement(16);

        JPanel panel = new JPanel(new MigLayout("insets 0, fill, wrap 1, hidemode 3",
                "[grow,fill]", "[]12[grow,fill]8[]12[]"));
        panel.setOpaque(false);
        panel.add(PaymentsUi.note(guidance), "wmin 0");
        panel.add(scroll, "wmin 0, hmin 120");
        // A FlatLaf style property gives the inline problem list the application's error color.
        mappingProblems.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        mappingProblems.setVisible(false);
        panel.add(mappingProblems, "wmin 0");

        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(e -> dispose());
        preview.addActionListener(e -> showPreview());
        panel.add(buttons(null, cancel, preview), "growx");
        return panel;
    }

    /** Marks issues reported under the given key on these fields' column pickers. */
    @SafeVarargs
    final void registerProblemField(String key, F... fields) {
        for (F field : fields) {
            fieldErrors.register(key, columnChoices.get(field));
        }
    }

    /** The column picker for a canonical field, to lay out extra widgets beside it. */
    JComboBox<Object> columnChoice(F field) {
        return columnChoices.get(field);
    }

    /**
     * Fields left on notInFile, or with no selection, are omitted. For example, with three fields
     * and only one mapped to "IBAN", the map holds that single entry.
     */
    private Map<F, String> chosenColumns() {
        Map<F, String> columns = new EnumMap<>(fieldType);
        for (Map.Entry<F, JComboBox<Object>> entry : columnChoices.entrySet()) {
            Object selected = entry.getValue().getSelectedItem();
            if (selected != null && selected != notInFile) {
                columns.put(entry.getKey(), selected.toString());
            }
        }
        return columns;
    }

    void showPreview() {
        if (busy) {
            return;
        }
        // The selections are read on the EDT before the worker starts, because the background
        // thread must not touch Swing components.
        Map<F, String> chosen = chosenColumns();
        setBusy(true);
        new SwingWorker<P, Void>() {
            @Override
            protected P doInBackground() throws Exception {
                return plan(chosen);
            }

            @Override
            protected void done() {
                // Cleared before inspecting the outcome, so the controls are re-enabled on every
                // path, including both error returns.
                setBusy(false);
                P planned;
                try {
                    planned = get();
                } catch (InterruptedException | ExecutionException e) {
                    // An ExecutionException wraps whatever plan threw, so the cause is unwrapped.
                    // An exception without a cause is used as it is.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    if (cause instanceof PaymentValidationException) {
                        // Stay on the mapping step: the problem belongs to a column
                        // the operator still has to correct.
                        showMappingProblems(((PaymentValidationException) cause).getIssues());
                        return;
                    }
                    // Any other failure is reported in a dialog while the wizard stays on the
                    // mapping step, with any earlier plan kept.
                    AppDialogs.show(PaymentsImportDialog.this, Ui.t("payments.import.previewFailed.title"),
                            Ui.t("payments.import.previewFailed.message", String.valueOf(cause.getMessage())),
                            AppDialogs.Kind.ERROR);
                    return;
                }
                // The plan is stored before updateImportButton, which reads it. The preview card
                // is shown only after present has filled it in.
                plan = planned;
                mappingProblems.setVisible(false);
                // Removes the inline list and marks left over from an earlier failed attempt.
                fieldErrors.clearAll();
                present(planned);
                updateImportButton();
                steps.show(stepPanel, STEP_PREVIEW);
                getRootPane().setDefaultButton(importButton);
            }
        }.execute();
    }

    /**
     * Marks the issues on their column pickers, lists them inline and focuses the
     * first marked picker, if any.
     */
    private void showMappingProblems(List<PaymentIssue> issues) {
        // fieldErrors.show returns the first marked picker, or null when no issue matches a
        // registered key.
        JComponent first = fieldErrors.show(issues);
        mappingProblems.setText(PaymentsUi.issuesHtml(issues));
        mappingProblems.setVisible(true);
        if (first != null) {
            first.requestFocusInWindow();
        }
        // Revalidating is needed because showing the label changes the panel's layout.
        revalidate();
    }

    /** The inline problem list on the mapping step, or null while it is hidden. */
    String mappingProblemsText() {
        return mappingProblems.isVisible() ? mappingProblems.getText() : null;
    }

    private JComponent previewStep() {
        JPanel panel = new JPanel(new MigLayout("insets 0, fill, wrap 1, hidemode 3",
                "[grow,fill]", "[]8[grow,fill]8[]12[]"));
        panel.setOpaque(false);
        panel.add(summary, "wmin 0");

        previewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        previewTable.setFillsViewportHeight(true);
        // Keeps the table's default row height if it is already at least 26.
        previewTable.setRowHeight(Math.max(previewTable.getRowHeight(), 26));
        // The row sorter makes view row indices differ from model indices, which ResultRenderer
        // converts back.
        previewTable.setAutoCreateRowSorter(true);
        previewTable.setPreferredScrollableViewportSize(new Dimension(600, 120));
        panel.add(new JScrollPane(previewTable), "wmin 0, hmin 90");
        options.setOpaque(false);
        panel.add(options, "wmin 0");

        back.addActionListener(e -> showColumns());
        importButton.addActionListener(e -> importRows());
        JButton cancel = new JButton(Ui.t("common.cancel"));
        // Unlike the mapping step's cancel, this one ignores clicks while a worker is running.
        cancel.addActionListener(e -> {
            if (!busy) {
                dispose();
            }
        });
        panel.add(buttons(back, cancel, importButton), "growx");
        return panel;
    }

    private void showColumns() {
        // The plan and import button are left as they are, so a later preview simply replaces the
        // plan.
        steps.show(stepPanel, STEP_COLUMNS);
        getRootPane().setDefaultButton(preview);
    }

    /** Adds an option widget below the preview table. */
    void addOption(JComponent option) {
        // Options added here sit in the panel that setBusy walks, so they are disabled together
        // with the other step controls.
        options.add(option, "wmin 0");
    }

    void setSummary(String text) {
        // The text is stored in the HTML form from PaymentsUi.htmlText, and summaryText returns
        // that form.
        summary.setText(PaymentsUi.htmlText(text));
    }

    String summaryText() {
        return summary.getText();
    }

    JTable previewTable() {
        return previewTable;
    }

    JButton importButton() {
        return importButton;
    }

    /** Installs a table model, sizes its leading columns and sets the result and details renderers. */
    void showModel(TableModel model, int[] widths, int resultColumn, int detailsColumn,
            IntFunction<ImportKind> kindAt) {
        previewTable.setModel(model);
        // Only columns present in both the width array and the model are sized. Extra widths are
        // ignored, and any remaining columns keep their default width.
        for (int column = 0; column < widths.length && column < model.getColumnCount(); column++) {
            previewTable.getColumnModel().getColumn(column).setPreferredWidth(widths[column]);
        }
        // The result and details indices go through the column model, so they must be valid column
        // positions in the table.
        previewTable.getColumnModel().getColumn(resultColumn).setCellRenderer(new ResultRenderer(kindAt));
        previewTable.getColumnModel().getColumn(detailsColumn).setCellRenderer(new DetailsRenderer());
    }

    /** Enables the import button only when there is something to import. */
    final void updateImportButton() {
        // Disabled while a worker runs, before any plan exists, or when the subclass reports
        // nothing to import.
        importButton.setEnabled(!busy && plan != null && canImport(plan));
        // Falls back to the generic label until a plan exists, then lets the subclass name the
        // action, such as a row count.
        importButton.setText(plan == null ? Ui.t("payments.import.import") : importLabel(plan));
    }

    /** Runs the import off the EDT and closes the dialog once it succeeds. */
    void importRows() {
        // Repeats the enable condition, so a direct call during a run or without an importable
        // plan returns without effect.
        if (busy || plan == null || !canImport(plan)) {
            return;
        }
        // The task is built on the EDT from the current plan before the busy state starts.
        Callable<R> task = importTask(plan);
        setBusy(true);
        new SwingWorker<R, Void>() {
            @Override
            protected R doInBackground() throws Exception {
                return task.call();
            }

            @Override
            protected void done() {
                setBusy(false);
                try {
                    // result is assigned only when the task completes normally, and the dialog is
                    // disposed only then.
                    result = get();
                } catch (InterruptedException | ExecutionException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    // Unlike the preview path, this marks no pickers. The warning shows the
                    // exception's message and the wizard returns to the mapping card.
                    if (cause instanceof PaymentValidationException) {
                        // Show the problem and return to the column mapping.
                        AppDialogs.show(PaymentsImportDialog.this, Ui.t("payments.import.nothingImported.title"),
                                cause.getMessage(), AppDialogs.Kind.WARNING);
                        showColumns();
                        return;
                    }
                    AppDialogs.show(PaymentsImportDialog.this, Ui.t("payments.import.nothingImported.title"),
                            Ui.t("payments.import.nothingImported.saveFailed",
                                    String.valueOf(cause instanceof IOException ? cause.getMessage() : String.valueOf(cause))),
                            AppDialogs.Kind.ERROR);
                    return;
                }
                dispose();
            }
        }.execute();
    }

    /** While busy, the step controls are disabled and the wait cursor shows. */
    private void setBusy(boolean value) {
        busy = value;
        // A null cursor makes the dialog inherit its parent's cursor again.
        setCursor(value ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        preview.setEnabled(!value);
        back.setEnabled(!value);
        previewTable.setEnabled(!value);
        // Only the direct children of the options panel are toggled; nested components follow
        // their parents only if those propagate it.
        for (Component option : options.getComponents()) {
            option.setEnabled(!value);
        }
        // Called after busy is assigned, because the import button's enabled state depends on it.
        updateImportButton();
    }

    private static JPanel buttons(JButton left, JButton... right) {
        JPanel row = new JPanel(new MigLayout("insets 0", "[]push[]8[]"));
        row.setOpaque(false);
        // An empty label fills the left slot when there is no left button, so the "push" gap still
        // puts the other buttons at the right.
        row.add(left == null ? new JLabel() : left);
        for (JButton button : right) {
            row.add(button);
        }
        return row;
    }

    /** The summary caption: one phrase per non-zero kind, in display order. */
    static String counts(Map<ImportKind, Integer> counts) {
        // Kinds are visited in the enum's declaration order, and missing or zero counts are
        // skipped. For example, NEW=3 and UPDATE=0 gives only the NEW phrase with "3". If every
        // kind is skipped, the no-data-rows text is returned.
        StringBuilder text = new StringBuilder();
        for (ImportKind kind : ImportKind.values()) {
            Integer count = counts.get(kind);
            if (count == null || count == 0) {
                continue;
            }
            text.append(text.length() > 0 ? " · " : "").append(outcome(kind, count));
        }
        return text.length() == 0 ? Ui.t("payments.import.noDataRows") : text.toString();
    }

    private static String outcome(ImportKind kind, int count) {
        String number = String.valueOf(count);
        switch (kind) {
            case NEW:
                return Ui.t("payments.import.outcome.new", number);
            case ADD:
                return Ui.t("payments.import.outcome.add", number);
            case UPDATE:
                return Ui.t("payments.import.outcome.update", number);
            case CONFLICT:
                return Ui.t("payments.import.outcome.conflict", number);
            case UNCHANGED:
                return Ui.t("payments.import.outcome.unchanged", number);
            case INVALID:
                return Ui.t("payments.import.outcome.invalid", number);
            case DUPLICATE:
                return Ui.t("payments.import.outcome.duplicate", number);
            // Any kind not named above falls through to the ambiguous phrase.
            default:
                return Ui.t("payments.import.outcome.ambiguous", number);
        }
    }

    /** The picker entry for a field with no column in the file. */
    private static final class NotInFile {
        /**
         * Translated once when the dialog is built, so the label follows the language active at
         * that moment.
         */
        private final String label = Ui.t("payments.import.notInFile");

        @Override
        public String toString() {
            return label;
        }
    }

    /** A row's problems, changes and notes, joined for the preview table. */
    static String details(List<PaymentIssue> issues, List<FieldChange> changes, List<String> notes) {
        // Parts are ordered issues, then changes, then notes, and joined with " · ". Three empty
        // lists give an empty string.
        List<String> parts = new ArrayList<>();
        for (PaymentIssue issue : issues) {
            parts.add(issue.getMessage());
        }
        for (FieldChange change : changes) {
            parts.add(change.toString());
        }
        parts.addAll(notes);
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(text.length() > 0 ? " · " : "").append(part);
        }
        return text.toString();
    }

    private static final class DetailsRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            JComponent component = (JComponent) super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);
            String text = value == null ? "" : value.toString();
            // Empty cells get no tooltip. Otherwise every " · " becomes a line break, including
            // one inside a single part, before PaymentsUi.wrapHtml formats the tooltip.
            component.setToolTipText(text.isEmpty() ? null : PaymentsUi.wrapHtml(text.replace(" · ", "\n"), 460));
            return component;
        }
    }

    private static final class ResultRenderer extends DefaultTableCellRenderer {
        private final IntFunction<ImportKind> kindAt;

        ResultRenderer(IntFunction<ImportKind> kindAt) {
            this.kindAt = kindAt;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Selected rows keep the selection colors.
            if (!isSelected) {
                // kindAt expects a model row, so the sorted view row is converted first.
                ImportKind kind = kindAt.apply(table.convertRowIndexToModel(row));
                // Blocked kinds use the error color and UPDATE uses the warning color. Every other
                // kind, or a color missing from UIManager, falls back to the table's foreground.
                // The renderer is reused for every cell, so the color is set on every call.
                String key = kind.isBlocked() ? "App.errorColor"
                        : kind == ImportKind.UPDATE ? "App.warningColor" : null;
                component.setForeground(key != null && UIManager.getColor(key) != null
                        ? UIManager.getColor(key) : table.getForeground());
            }
            return component;
        }
    }
}
