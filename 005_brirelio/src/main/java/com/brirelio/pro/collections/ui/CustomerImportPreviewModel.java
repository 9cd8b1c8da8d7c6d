/*
 * Table model that previews customer import rows and records which update rows the user accepts
 * for applying. It copies the plan's rows and shows them in seven columns, with everything after
 * column 5 falling into a details column. Acceptance is kept as a set of import row numbers,
 * changed by acceptAllUpdates or by editing the apply checkbox. acceptedUpdates hands the caller a
 * snapshot of that set.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.imports.CustomerImportPlan;
import com.brirelio.pro.collections.imports.CustomerImportRow;
import com.brirelio.pro.collections.imports.FieldChange;
import com.brirelio.view.i18n.Ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Mutable preview of customer import rows. Only update rows can be accepted.
 */
final class CustomerImportPreviewModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	static final int APPLY = 0;
	private static final int COLUMN_COUNT = 7;

	private final List<CustomerImportRow> rows;
	/**
	 * Keyed by each row's import row number, not its table index; insertion order is kept, so
	 * acceptedUpdates lists rows in the order they were accepted.
	 */
	private final Set<Integer> accepted = new LinkedHashSet<Integer>();

	CustomerImportPreviewModel(CustomerImportPlan plan) {
		this.rows = new ArrayList<CustomerImportRow>(plan.getRows());
	}

	Set<Integer> acceptedUpdates() {
		// The copy keeps the returned set fixed when the user toggles checkboxes later.
		return Collections.unmodifiableSet(new LinkedHashSet<Integer>(accepted));
	}

	void acceptAllUpdates(boolean value) {
		for (CustomerImportRow row : rows) {
			if (row.getKind() == CustomerImportRow.Kind.UPDATE) {
				if (value) {
					accepted.add(row.getRowNumber());
				} else {
					accepted.remove(row.getRowNumber());
				}
			}
		}
		// Several apply cells can change at once, so the whole table is refreshed.
		fireTableDataChanged();
	}

	CustomerImportRow rowAt(int index) {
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
	public String getColumnName(int col) {
		switch (col) {
		case APPLY:
			return Ui.t("collections.customerImport.column.apply");
		case 1:
			return Ui.t("collections.customerImport.column.row");
		case 2:
			return Ui.t("collections.customerImport.column.result");
		case 3:
			return Ui.t("collections.customerImport.column.customer");
		case 4:
			return Ui.t("collections.customerImport.column.mandateReference");
		case 5:
			return Ui.t("collections.customerImport.column.debtorIban");
		default:
			return Ui.t("collections.customerImport.column.details");
		}
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Boolean gives the apply column a checkbox, and Integer keeps the row column numeric.
		return col == APPLY ? Boolean.class : col == 1 ? Integer.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col == APPLY && rows.get(row).getKind() == CustomerImportRow.Kind.UPDATE;
	}

	@Override
	public Object getValueAt(int index, int col) {
		CustomerImportRow row = rows.get(index);
		switch (col) {
		case APPLY:
			// Non-update rows return null, so their apply cell shows no value.
			return row.getKind() == CustomerImportRow.Kind.UPDATE ? accepted.contains(row.getRowNumber()) : null;
		case 1:
			return row.getRowNumber();
		case 2:
			return row.getKind().getLabel();
		case 3:
			return nullToEmpty(row.getCustomerName());
		case 4:
			return nullToEmpty(row.getReference());
		case 5:
			return row.getIban() == null ? "" : CollectionsFormat.maskIban(row.getIban());
		default:
			return details(row);
		}
	}

	@Override
	public void setValueAt(Object value, int index, int col) {
		// Also blocks direct calls for other columns or non-update rows.
		if (!isCellEditable(index, col)) {
			return;
		}
		int row = rows.get(index).getRowNumber();
		// Any value but TRUE, null included, removes the row.
		if (Boolean.TRUE.equals(value)) {
			accepted.add(row);
		} else {
			accepted.remove(row);
		}
		fireTableCellUpdated(index, col);
	}

	/**
	 * Joins issue messages, then field changes, then notes; one issue "A" and one note "B" give "A
	 * · B", and a row with none gives "".
	 */
	static String details(CustomerImportRow row) {
		List<String> items = new ArrayList<String>();
		for (CollectionIssue issue : row.getIssues()) {
			items.add(issue.getMessage());
		}
		for (FieldChange change : row.getChanges()) {
			items.add(change.toString());
		}
		items.addAll(row.getNotes());
		StringBuilder details = new StringBuilder();
		for (String item : items) {
			if (details.length() > 0) {
				details.append(" · ");
			}
			details.append(item);
		}
		return details.toString();
	}

	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
}
