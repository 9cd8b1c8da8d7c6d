/*
 * Reads column 1 of every row in a table's DefaultTableModel into a shared list, trimmed, clearing
 * that list first.
 */
package com.util;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public interface ImapToGsuite {

	/**
	 * An interface field, so there is one list for all callers. getUserList returns this same
	 * object, so each call overwrites what earlier callers hold.
	 */
	public ArrayList<String> userListSource = new ArrayList<String>();

	public static ArrayList<String> getUserList(JTable input_table) {

		if(userListSource.size() > 0) 
			userListSource.clear();

		DefaultTableModel spareModel = (DefaultTableModel) input_table.getModel();
		int size = spareModel.getRowCount();
		for (int index = 0; index < size; index++) {
			userListSource.add(spareModel.getValueAt(index, 1).toString().trim());
		}
		return userListSource;
	}


}
