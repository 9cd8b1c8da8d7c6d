package com.BrineRix;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows the Validation column in green for "Allowed", red for "Denied", grey while checking. */
class ValidationCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String status = value == null ? "" : value.toString();
		if ("Allowed".equalsIgnoreCase(status)) {
			c.setForeground(new Color(0, 128, 0));
		} else if ("Denied".equalsIgnoreCase(status)) {
			c.setForeground(Color.RED);
		} else {
			c.setForeground(Color.GRAY);
		}
		return c;
	}
}
