package com.galdeno;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The user IDs already entered under the licence, kept in the Mailboxes table of the local
 * database (SQLite.insertMailBoxes adds to it).
 */
public class CreateConnection {

	public static ArrayList<String> getEnteredMailIdList() throws SQLException, IOException {
		SQLite.createTableForMailboxes();
		ArrayList<String> list = new ArrayList<>();
		try (Connection con = SQLite.getConnection();
				ResultSet rs = con.createStatement().executeQuery("SELECT Email FROM Mailboxes ORDER BY Id")) {
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		}
		return list;
	}
}
