/*
 * Beneficiary-specific preview for an import, layered on the generic payments import dialog. plan
 * builds a mapping from the chosen columns, asks the service for a preview and remembers the
 * mapping. present wraps the result in a PreviewModel whose apply checkboxes record which update
 * rows the user accepts. Every change to that model rebuilds the bank-change warning, resets its
 * confirmation when the warning text changes, and refreshes the import button. importTask
 * snapshots the accepted rows, the confirmation and the mapping, so the import applies exactly
 * what the preview showed.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.imports.FieldChange;
import com.brirelio.pro.payments.PaymentsWorkspaceService;
import com.brirelio.pro.payments.imports.BeneficiaryImportField;
import com.brirelio.pro.payments.imports.BeneficiaryImportMapping;
import com.brirelio.pro.payments.imports.BeneficiaryImportPlan;
import com.brirelio.pro.payments.imports.BeneficiaryImportResult;
import com.brirelio.pro.payments.imports.BeneficiaryImportRow;
import com.brirelio.pro.payments.imports.ImportKind;
import com.brirelio.view.custom.WrappingLabel;
import com.brirelio.view.i18n.Ui;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Previewing a beneficiary import: for each row, what will be created (new
 * beneficiary), what will be updated, or what blocks the file. An update is
 * applied only when ticked, one by one or all at once; accepted updates that
 * replace bank details need an explicit confirmation.
 */
final class BeneficiaryImportDialog
        extends PaymentsImportDialog<BeneficiaryImportField, BeneficiaryImportPlan, BeneficiaryImportResult> {

    private final PaymentsWorkspaceService service;
    /**
     * The parsed file, kept so the apply call uses the same rows as the preview.
     */
    private final CustomerImportTable table;
    /** Toggles every update at once. */
    private final JCheckBox applyAll = new JCheckBox(Ui.t("payments.beneficiaryImport.applyAll.default"));
    /** The accepted updates that would overwrite an already-known bank account. */
    private final JLabel bankChanges = new WrappingLabel();
    /**
     * Visible only while the bank-change warning is shown; canImport then requires it to be
     * ticked.
     */
    private final JCheckBox confirmBank = new JCheckBox(Ui.t("payments.beneficiaryImport.confirmBank"));
    /**
     * Assigned only after a preview succeeds, so importTask applies the same mapping the shown
     * plan was built with.
     */
    private BeneficiaryImportMapping mapping;
    /**
     * Null until the first present call; the listeners and canImport guard on this.
     */
    private PreviewModel model;

    BeneficiaryImportDialog(final Window owner, final PaymentsWorkspaceService service,
                            final String fileName, final CustomerImportTable table) {
        // The initial column choice comes from the mapping suggested by the file's headers.
        super(owner, Ui.t("payments.beneficiaryImport.title"),
                Ui.count("payments.beneficiaryImport.context", table.getRows().size(), fileName),
                table,
                BeneficiaryImportField.class,
                Ui.t("payments.beneficiaryImport.guidance"),
                BeneficiaryImportMapping.suggest(table.getHeaders()).getColumns());
        this.service = service;
        this.table = table;
        applyAll.addActionListener(e -> {
            // Guards against a click before any preview exists.
            if (model != null) {
                model.acceptAllUpdates(applyAll.isSelected());
            }
        });
        bankChanges.putClientProperty("FlatLaf.style", "foreground: $App.warningColor;");
        // Ticking or unticking the confirmation only re-evaluates whether the import button is
        // enabled.
        confirmBank.addActionListener(e -> updateImportButton());
        addOption(applyAll);
        addOption(bankChanges);
        addOption(confirmBank);
        // All three options stay hidden until present decides from the plan whether they apply.
        applyAll.setVisible(false);
        bankChanges.setVisible(false);
        confirmBank.setVisible(false);
    }

    @Override
    protected BeneficiaryImportPlan plan(final Map<BeneficiaryImportField, String> columns) throws Exception {
        // The mapping field is set only after the service returns, so a failed preview leaves the
        // previous mapping in place.
        final BeneficiaryImportMapping chosen = new BeneficiaryImportMapping(columns);
        final BeneficiaryImportPlan planned = service.previewBeneficiaryImport(table, chosen);
        this.mapping = chosen;
        return planned;
    }

    @Override
    protected void present(final BeneficiaryImportPlan plan) {
        model = new PreviewModel(plan);
        // Any tick, untick or bulk toggle in the table therefore rebuilds the bank-change warning.
        model.addTableModelListener(e -> bankChangesChanged());
        // Seven widths, one per PreviewModel column.
        showModel(model, new int[] {52, 48, 92, 180, 120, 220, 460},
                2, 6, r -> model.rowAt(r).getKind());
        // The apply column gets a renderer that shows a blank cell instead of a checkbox on
        // non-update rows.
        previewTable().getColumnModel().getColumn(PreviewModel.APPLY).setCellRenderer(
                new ApplyRenderer(previewTable().getDefaultRenderer(Boolean.class)));

        // Example: 10 rows with 4 new, 3 updates and 1 unchanged leave 2 rows outside those
        // buckets, so the summary gets the updates wrapper and then the blocked wrapper.
        final int updates = plan.count(ImportKind.UPDATE);
        String text = counts(plan.counts());
        if (updates > 0) {
            text = Ui.t("payments.beneficiaryImport.summary.updates", text);
        }
        // Rows outside the new, update and unchanged buckets are blocked.
        if (plan.getRows().size() > plan.count(ImportKind.NEW)
                + plan.count(ImportKind.UPDATE) + plan.count(ImportKind.UNCHANGED)) {
            text = Ui.t("payments.beneficiaryImport.summary.blocked", text);
        }
        setSummary(text);
        // Each new preview starts with nothing accepted: the new model has an empty set, and both
        // checkboxes are reset to match.
        applyAll.setSelected(false);
        applyAll.setVisible(updates > 0);
        applyAll.setText(Ui.count("payments.beneficiaryImport.applyAll", updates));
        confirmBank.setSelected(false);
        // Syncs the warning, the confirmation visibility and the import button with the fresh,
        // empty model.
        bankChangesChanged();
    }

    /**
     * Rebuilds the bank-change warning when the applied updates change, and
     * drops any earlier confirmation: the user must confirm the set actually
     * shown alongside the button, never a previous one.
     */
    private void bankChangesChanged() {
        // The tick survives only when the warning text is identical, for example after toggling an
        // update that does not touch bank details.
        final String text = bankChangesText(model.plan, model.acceptedUpdates());
        if (!text.equals(bankChanges.getText())) {
            confirmBank.setSelected(false);
        }
        bankChanges.setText(text);
        bankChanges.setVisible(!text.isEmpty());
        confirmBank.setVisible(!text.isEmpty());
        updateImportButton();
        revalidate();
    }

    /**
     * The beneficiaries whose bank details would be replaced by an update the
     * user accepted, the old value and the accepted new one side by side, or
     * empty when no accepted update touches the bank details. One line per
     * beneficiary.
     */
    static String bankChangesText(final BeneficiaryImportPlan plan, final Set<Integer> accepted) {
        final List<String> lines = new ArrayList<>();
        for (final BeneficiaryImportRow row : plan.getRows()) {
            // Only rows flagged as changing bank details and ticked by the user are listed; row
            // numbers are compared, not table indices.
            if (!row.isBankDetailsChanged() || !accepted.contains(row.getRowNumber())) {
                continue;
            }
            final StringBuilder changes = new StringBuilder();
            for (final FieldChange change : row.getChanges()) {
                // Only IBAN and BIC changes are listed; other field changes of the row are
                // skipped.
                final boolean iban = change.getField() == BeneficiaryImportField.IBAN;
                if (!iban && change.getField() != BeneficiaryImportField.BIC) {
                    continue;
                }
                // IBAN and BIC changes are joined with "; ", values are HTML-escaped, and the new
                // value follows an arrow in bold.
                changes.append(changes.length() == 0 ? "" : "; ")
                        .append(change.getLabel()).append(' ')
                        .append(PaymentsUi.escape(bankValue(change.getBefore(), iban)))
                        .append(" \u2192 <b>").append(PaymentsUi.escape(bankValue(change.getAfter(), iban)))
                        .append("</b>");
            }
            lines.add(Ui.t("payments.beneficiaryImport.bankChange.row",
                    String.valueOf(row.getRowNumber()), PaymentsUi.escape(row.getName()), changes.toString()));
        }
        // The empty string means no warning; callers hide the label and the confirmation box on
        // it.
        if (lines.isEmpty()) {
            return "";
        }
        // Wraps the lines in HTML with a counted heading and one bullet per beneficiary.
        final StringBuilder html = new StringBuilder("<html>")
                .append(Ui.count("payments.beneficiaryImport.bankChange.heading", lines.size()));
        for (final String line : lines) {
            html.append("<br>\u2022 ").append(line);
        }
        return html.append("</html>").toString();
    }

    private static String bankValue(final String value, final boolean iban) {
        if (value == null) {
            // A missing old or new value shows as the localized "none" text.
            return Ui.t("payments.format.none");
        }
        return iban ? PaymentsFormat.groupedIban(value) : value;
    }

    @Override
    protected Callable<BeneficiaryImportResult> importTask(final BeneficiaryImportPlan plan) {
        // Values are read now, not when the task runs, so later ticks cannot change an import
        // already started.
        final Set<Integer> accepted = model.acceptedUpdates();
        // The confirmation counts only while the box is shown; a hidden box is never treated as
        // confirmed.
        final boolean confirmed = confirmBank.isVisible() && confirmBank.isSelected();
        final BeneficiaryImportMapping chosen = mapping;
        return () -> service.applyBeneficiaryImport(table, chosen, plan, accepted, confirmed);
    }

    @Override
    protected boolean canImport(final BeneficiaryImportPlan plan) {
        if (model == null) {
            return false;
        }
        // Example: 0 new rows and 0 ticked updates disable the button; 2 new rows with a visible
        // but unticked confirmation also disable it.
        final int accepted = model.acceptedUpdates().size();
        // An accepted update overwriting the bank details requires the
        // confirmation checkbox to be ticked.
        final boolean needsConfirmation = confirmBank.isVisible();
        return (plan.count(ImportKind.NEW) > 0 || accepted > 0)
                && (!needsConfirmation || confirmBank.isSelected());
    }

    @Override
    protected String importLabel(final BeneficiaryImportPlan plan) {
        // Before any preview the updated count is taken as 0.
        return importLabel(plan.count(ImportKind.NEW),
                model == null ? 0 : model.acceptedUpdates().size());
    }

    /** The button names what it will do: creating, updating, or both. */
    static String importLabel(final int created, final int updated) {
        // Example: 3 created and 2 updated pick the combined label with both numbers; 0 and 0 fall
        // through to the generic import label.
        if (created > 0 && updated > 0) {
            return Ui.t("payments.beneficiaryImport.importLabel.both",
                    String.valueOf(created), String.valueOf(updated));
        }
        if (created > 0) {
            return Ui.t("payments.beneficiaryImport.importLabel.created", String.valueOf(created));
        }
        if (updated > 0) {
            return Ui.t("payments.beneficiaryImport.importLabel.updated", String.valueOf(updated));
        }
        return Ui.t("payments.import.import");
    }

    /** Toggles the apply box of every update row at once. */
    JCheckBox applyAllBox() {
        return applyAll;
    }

    /** Confirms the bank-detail changes of the updates the user keeps. */
    JCheckBox confirmBankBox() {
        return confirmBank;
    }

    /** The bank-change warning under the table — {@code null} when hidden. */
    String bankChangesShown() {
        // Returns null when hidden, which happens when no accepted update touches bank details.
        return bankChanges.isVisible() ? bankChanges.getText() : null;
    }

    /** The current preview model, or {@code null} before any preview. */
    PreviewModel previewModel() {
        return model;
    }

    /**
     * The preview rows; {@link #acceptedUpdates()} holds the row numbers of the
     * updates the user ticked.
     */
    static final class PreviewModel extends AbstractTableModel {

        /** The apply column, editable on update rows only. */
        static final int APPLY = 0;

        /**
         * Must stay in step with the column cases below and the seven widths passed in present.
         */
        private static final int COLUMN_COUNT = 7;

        private final BeneficiaryImportPlan plan;
        private final List<BeneficiaryImportRow> rows;
        /**
         * Holds file row numbers, not table indices, kept in the order they were ticked.
         */
        private final Set<Integer> accepted = new LinkedHashSet<>();

        PreviewModel(final BeneficiaryImportPlan plan) {
            this.plan = plan;
            // A private copy of the rows, so the table indices stay stable for this model.
            this.rows = new ArrayList<>(plan.getRows());
        }

        /** Row numbers of the ticked updates. */
        Set<Integer> acceptedUpdates() {
            // Returns a copy that cannot be modified, so callers can neither change the ticks nor
            // see later ones.
            return Collections.unmodifiableSet(new LinkedHashSet<>(accepted));
        }

        /** Applies (or clears) every update at once. */
        void acceptAllUpdates(final boolean value) {
            // Bulk toggle: fireTableDataChanged rather than one event per row;
            // accepted holds only ticks
            for (final BeneficiaryImportRow row : rows) {
                // Only update rows take part; unticking removes only update numbers, leaving any
                // others alone.
                if (row.getKind() != ImportKind.UPDATE) {
                    continue;
                }
                if (value) {
                    accepted.add(row.getRowNumber());
                } else {
                    accepted.remove(row.getRowNumber());
                }
            }
            // A single event for the whole bulk change, which still triggers the warning rebuild
            // registered in present.
            fireTableDataChanged();
        }

        BeneficiaryImportRow rowAt(final int row) {
            return rows.get(row);
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public String getColumnName(final int column) {
            return switch (column) {
                case APPLY -> Ui.t("payments.beneficiaryImport.column.apply");
                case 1 -> Ui.t("payments.column.row");
                case 2 -> Ui.t("payments.column.result");
                case 3 -> Ui.t("payments.column.beneficiary");
                case 4 -> Ui.t("payments.column.reference");
                case 5 -> "IBAN";
                default -> Ui.t("payments.column.details");
            };
        }

        @Override
        public Class<?> getColumnClass(final int column) {
            // Boolean gives the column the table's checkbox editor and the renderer wrapped by
            // ApplyRenderer; Integer sorts and aligns the row numbers as numbers.
            return column == APPLY ? Boolean.class : column == 1 ? Integer.class : String.class;
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            // Only update rows can be ticked; new, unchanged and blocked rows cannot.
            return column == APPLY && rows.get(row).getKind() == ImportKind.UPDATE;
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            final BeneficiaryImportRow r = rows.get(row);
            return switch (column) {
                // Null on non-update rows is what makes ApplyRenderer draw a blank cell.
                case APPLY -> r.getKind() == ImportKind.UPDATE
                        ? Boolean.valueOf(accepted.contains(r.getRowNumber()))
                        : null;
                case 1 -> r.getRowNumber();
                // Rows that change bank details wrap their kind label in a bank-details result
                // message.
                case 2 -> r.isBankDetailsChanged()
                        ? Ui.t("payments.beneficiaryImport.result.bankDetails", r.getKind().getLabel())
                        : r.getKind().getLabel();
                case 3 -> r.getName() == null ? "" : r.getName();
                case 4 -> r.getReference() == null ? "" : r.getReference();
                case 5 -> r.getIban() == null ? "" : PaymentsFormat.groupedIban(r.getIban());
                default -> PaymentsImportDialog.details(r.getIssues(), r.getChanges(), r.getNotes());
            };
        }

        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            // Ignores writes to cells that cannot be edited, so no non-update row ever enters the
            // accepted set.
            if (!isCellEditable(row, column)) {
                return;
            }
            final int number = rows.get(row).getRowNumber();
            // Only Boolean.TRUE ticks the row; false, null or any other value unticks it.
            if (Boolean.TRUE.equals(value)) {
                accepted.add(number);
            } else {
                accepted.remove(number);
            }
            // The cell event reaches the listener from present, which rebuilds the warning and the
            // import button state.
            fireTableCellUpdated(row, column);
        }
    }

    /** Checkbox for updates, neutral cell for the others. */
    private static final class ApplyRenderer implements TableCellRenderer {

        private final TableCellRenderer checkBox;
        private final DefaultTableCellRenderer empty = new DefaultTableCellRenderer();

        ApplyRenderer(final TableCellRenderer checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                       final boolean isSelected, final boolean hasFocus,
                                                       final int row, final int column) {
            // A null value, used for non-update rows, is drawn as an empty default cell that keeps
            // the selection colors.
            if (value == null) {
                return empty.getTableCellRendererComponent(table, "",
                        isSelected, hasFocus, row, column);
            }
            return checkBox.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
        }
    }
}
