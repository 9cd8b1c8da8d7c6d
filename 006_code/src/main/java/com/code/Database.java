/*
 * Opens an SQLite file in a per-user application-data location, makes sure a user_id table exists,
 * inserts three rows and prints every stored row.
 */
package com.code;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {

	public static void main(String[] args) throws SQLException {
		
		String pathserver = "";
		String pathSchs="";
		String url="";

		// Windows uses the APPDATA directory; any other OS gets a Library/Application Support path
		// under the home directory.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			pathserver = System.getenv("APPDATA") + File.separator
					+ "Examplesoft Office 365 Backup Tool" + File.separator + "Examplesoft Office 365 Backup Tool";
			
			 url = "jdbc:sqlite:" + pathserver;
			 
			 System.out.println("url  "+url);

		} else {
			
			pathSchs = System.getProperty("user.home") + File.separator + "Library"
					+ File.separator + "Application Support" + File.separator + "Sampleware IMAP Backup Tool"
					+ File.separator + "Sampleware_IMAP_Backup_Tool_USER_DETAIL";
			url = "jdbc:sqlite:" + pathSchs;
		}

		Connection schsqlconnection = DriverManager.getConnection(url);

		System.out.println("Opened database successfully");
		Statement schsqlstmt = schsqlconnection.createStatement();
		// CREATE fails once the table exists, and the empty catch lets later runs go on to the
		// inserts.
		try {
			schsqlstmt.executeUpdate("Create table user_id(userid varchar(30))");
		} catch (Exception e) {

		}

		String sdss = "khbkkjkj";
		String arr[] = { "aaa", "bbbbb", "ccccc", "ddddd" };

		// Indexes 0 to 2 insert aaa, bbbbb and ccccc, not ddddd. The table has no key, so each run
		// appends three more rows.
		for (int i = 0; i < 3; i++) {

			String sas = arr[i];
			schsqlstmt.executeUpdate("insert into user_id values('" + sas + "')");
			System.out.println("45454");
		}
		ResultSet resltset = schsqlstmt.executeQuery("Select * from user_id");

		int license = 0;
		while (resltset.next()) {
			System.out.println("resultset  " + resltset.getString(1));

		}

		schsqlstmt.close();

	}

}
