package com.brirelio.pro.payments.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.table.AbstractTableModel;

/**
 * A small read-only table model driven by named value functions: views supply columns as
 * {@code (name, row -> value)} pairs instead of dense index switches, and the column class is
 * derived from the first row so {@link javax.swing.RowSorter} compares numbers numerically.
 * Column titles are supplied already translated.
 */
final class RowsTableModel<T> extends AbstractTableModel {

    private final List<String> names = new ArrayList<>();
    private final List<Function<T, Object>> values = new ArrayList<>();
    private List<T> rows = new ArrayList<>();

    /**
     * Call order defines column indexes. Columns must be added before a JTable is built over the
     * model, because PaymentsUi.table reads them once.
     */
    void column(String name, Function<T, Object> value) {
        names.add(name);
        values.add(value);
    }

    void setRows(List<T> newRows) {
        // Copying means later changes to the caller's list cannot alter the rows without a change
        // event.
        rows = new ArrayList<>(newRows);
        fireTableDataChanged();
    }

    T rowAt(int row) {
        return rows.get(row);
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
        // The class is recomputed from the current first row; with no rows it is String. Any
        // Number reports Integer, so the sorter compares the values themselves rather than their
        // strings.
        Object sample = rows.isEmpty() ? null : getValueAt(0, column);
        return sample instanceof Number ? Integer.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object value = values.get(column).apply(rows.get(row));
        // Null values stay null; the renderer shows them as empty text and the sorter orders them
        // apart from the other values.
        return value;
    }
}
