package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.imports.AmountImportPlan;
import com.brirelio.pro.collections.imports.AmountImportRow;
import com.brirelio.pro.collections.imports.FieldChange;
import com.brirelio.view.i18n.Ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the amount-import preview.
 *
 * <p>Columns: apply tick, row number, outcome, customer, identifier, details. The tick is editable on updatable rows
 * only. Ticks are kept by the row's number, so sorting the table does not change which rows are applied.
 */
final class AmountImportPreviewModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Shared with the dialog for installing renderers; columns 1, 3 and 4 are referred to by
     * number.
     */
    static final int APPLY = 0;
    static final int RESULT = 2;
    static final int DETAILS = 5;

    private static final int COLUMN_COUNT = 6;

    private final List<AmountImportRow> rows;
    /** Row numbers of the updates the user ticked. */
    private final Set<Integer> accepted = new LinkedHashSet<>();

    AmountImportPreviewModel(AmountImportPlan plan) {
        // A private copy of the plan's rows, in plan order; table indices refer to it.
        this.rows = new ArrayList<>(plan.getRows());
    }

    /** The row numbers ticked for application, as a fresh unmodifiable copy. */
    Set<Integer> acceptedUpdates() {
        // A fresh copy, so later ticks do not change a set already handed to the plan or the
        // totals.
        return Collections.unmodifiableSet(new LinkedHashSet<>(accepted));
    }

    /** Ticks (or clears) every updatable row at once, as the "apply all changes" box does. */
    void acceptAllUpdates(boolean apply) {
        for (AmountImportRow row : rows) {
            if (row.isUpdate()) {
                if (apply) {
                    accepted.add(row.getRowNumber());
                } else {
                    accepted.remove(row.getRowNumber());
                }
            }
        }
        // Fires a full refresh, which also reaches the dialog's listener that updates the apply
        // button and totals.
        fireTableDataChanged();
    }

    /** The plan row behind a table-model row index. */
    AmountImportRow rowAt(int index) {
        return rows.get(index);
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
    public String getColumnName(int column) {
        switch (column) {
            case APPLY:
                return Ui.t("collections.amountImport.column.apply");
            case 1:
                return Ui.t("collections.amountImport.column.row");
            case RESULT:
                return Ui.t("collections.amountImport.column.result");
            case 3:
                return Ui.t("collections.amountImport.column.customer");
            case 4:
                return Ui.t("collections.amountImport.column.identifier");
            case DETAILS:
            default:
                return Ui.t("collections.amountImport.column.details");
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column == APPLY) {
            return Boolean.class;
        }
        return column == 1 ? Integer.class : String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int column) {
        // Only the tick column of an update row can be edited.
        return column == APPLY && rows.get(rowIndex).isUpdate();
    }

    @Override
    public Object getValueAt(int rowIndex, int column) {
        AmountImportRow row = rows.get(rowIndex);
        switch (column) {
            case APPLY:
                // Only updatable rows carry a tick value.
                return row.isUpdate() ? accepted.contains(row.getRowNumber()) : null;
            case 1:
                return row.getRowNumber();
            case RESULT:
                return row.getKind().getLabel();
            case 3:
                return row.getCustomerName() == null ? "" : row.getCustomerName();
            case 4:
                return row.getIdentifier() == null ? "" : row.getIdentifier();
            case DETAILS:
            default:
                return details(row);
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int column) {
        // Writes to cells that cannot be edited are ignored.
        if (!isCellEditable(rowIndex, column)) {
            return;
        }
        int number = rows.get(rowIndex).getRowNumber();
        if (Boolean.TRUE.equals(aValue)) {
            accepted.add(number);
        } else {
            accepted.remove(number);
        }
        fireTableCellUpdated(rowIndex, column);
    }

    /** The detail line: the row's issues, then its field changes, then its notes. */
    static String details(AmountImportRow row) {
        List<String> parts = new ArrayList<>();
        for (CollectionIssue issue : row.getIssues()) {
            parts.add(issue.getMessage());
        }
        for (FieldChange change : row.getChanges()) {
            parts.add(change.toString());
        }
        parts.addAll(row.getNotes());
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) {
                text.append(" \u00b7 ");
            }
            text.append(part);
        }
        return text.toString();
    }
}
