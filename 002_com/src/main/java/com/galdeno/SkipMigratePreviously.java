package com.galdeno;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SkipMigratePreviously {

	/**
	 * This database sits on the OneDrive desktop, apart from the one SQLite.getConnection opens,
	 * although both files are named Backup.
	 */
	static String path = System.getProperty("user.home") + File.separator + "OneDrive" + File.separator + "Desktop";

	public static void main(String[] args) throws SQLException {
		System.out.println(path);
		testDatabase();
	}

	/**
	 * This table has only a MESSAGE_ID column and no Id.
	 */
	public static void createTable(Connection conn, String tableName) throws SQLException {

		String SqlQuery = "CREATE TABLE IF NOT EXISTS `" + tableName.replace("`", "``") + "`(MESSAGE_ID VARCHAR(2000))";
		PreparedStatement stmt = conn.prepareStatement(SqlQuery);
		stmt.executeUpdate();

	}

	public static void testDatabase() throws SQLException {
		Connection conn = getConnection();

		createTable(conn, "testy");
		clearRemainingMessages("support@mail.exampleSENT", 5);
	}

	/**
	 * Writes to the fixed table TEST1 with a caller-chosen ID.
	 */
	public static void insertDataIntoTheTable(Connection conn, int data, String Message_ID) throws SQLException {

		String sqlQuery = "INSERT INTO TEST1 (ID ,MESSAGE_ID) VALUES(?,?);";
		PreparedStatement stmt = conn.prepareStatement(sqlQuery);
		stmt.setInt(1, data);
		stmt.setString(2, Message_ID);
		stmt.executeUpdate();
	}

	public static void fetchData(Connection conn) throws SQLException {
		String sqlQuery = "SELECT * FROM TEST1;";
		Statement stmt = conn.createStatement();
		ResultSet re = stmt.executeQuery(sqlQuery);
		while (re.next()) {
			System.out.println("EEEE" + re.getInt(1) + " : " + re.getString(2));
		}
	}

	/**
	 * Deletes rows with Id from the row count down to messageCount + 1. With 8 rows and
	 * messageCount 5, Ids 8, 7 and 6 are removed. This relies on Ids running from 1 to the count
	 * without gaps; otherwise rows with higher Ids stay.
	 */
	public static void clearRemainingMessages(String tableName, int messageCount) throws SQLException {
		Connection con = getConnection();
		String countQuery = "SELECT COUNT(*) FROM `" + tableName.replace("`", "``") + "` ;";
		Statement statement = con.createStatement();
		ResultSet rs = statement.executeQuery(countQuery);
		int totalRowCount = rs.getInt(1);
		if (totalRowCount > messageCount) {
			for (int i = totalRowCount; i > messageCount; i--) {
				String deleteRowQuery = "DELETE FROM `" + tableName.replace("`", "``") + "` WHERE Id = '" + i + "'";
				PreparedStatement stmt = con.prepareStatement(deleteRowQuery);
				stmt.execute();
				stmt.close();
			}
		}
		rs.close();
		statement.close();
		con.close();

	}

	public static void getParticularRow(Connection conn) throws SQLException {
		String key = "SampleUser150";
		String sqlQuery = "SELECT MESSAGE_ID FROM TEST1 WHERE MESSAGE_ID = '" + key + "';";
		Statement stmt = conn.createStatement();
		ResultSet re = stmt.executeQuery(sqlQuery);
		System.err.println(re.getString(1));
	}

	/**
	 * sqlite_master lists every table stored in the database file.
	 */
	public static void getTablesList(Connection con) throws SQLException {
		String sqlQuery = "SELECT * FROM sqlite_master WHERE type='table'";
		Statement stmt = con.createStatement();
		ResultSet re = stmt.executeQuery(sqlQuery);
		while (re.next()) {
			System.out.println(re.getString("name"));
		}
	}

	public static Connection getConnection() throws SQLException {

		File file = null;
		file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
			System.out.println("File create successs .....");
		}
		// Backup Stands for file name
		String url = "jdbc:sqlite:" + file.getAbsoluteFile() + File.separator + "Backup";
		return DriverManager.getConnection(url);
	}

}
