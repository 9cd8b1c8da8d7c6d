package com.galdeno;

import com.tool.info.AllData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Static helpers over a single SQLite file. Every method opens and closes its own connection, so
 * consecutive calls share no transaction.
 */
public interface SQLite {

	/**
	 * One set shared by every caller. fetchingDataFromDateBase clears and refills it, so a set
	 * returned earlier changes when the next table is loaded.
	 */
	static HashSet<String> dataMappingSet = new HashSet<String>();

	/**
	 * On Windows the database folder sits under APPDATA; on every other OS it sits under the home
	 * folder's Library/Application Support. Both paths end in a folder named by
	 * AllData.messageboxtitle, which holds a database file called Backup.
	 */
	static Connection getConnection() throws SQLException {

		File file = null;
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			file = new File(System.getenv("APPDATA") + File.separator + AllData.messageboxtitle);
		} else {
			file = new File(System.getProperty("user.home") + File.separator + "Library" + File.separator
					+ "Application Support" + File.separator + AllData.messageboxtitle);
		}
		// mkdirs also creates missing parent folders. SQLite creates the Backup file on first
		// connect, but not the folder that holds it.
		if (!file.exists()) {
			file.mkdirs();
			System.out.println("File create successs .....");
		}
		// Backup Stands for file name
		String url = "jdbc:sqlite:" + file.getAbsoluteFile() + File.separator + "Backup";
		// Each call returns a new connection, and the caller must close it.
		return DriverManager.getConnection(url);
	}

	// Create a Table
	static void createTableForLabels() throws SQLException {
		Connection con = getConnection();
		// IF NOT EXISTS lets this run before every insert without error. An integer PRIMARY KEY
		// gets increasing ids from SQLite when an insert leaves it out.
		String query = "CREATE TABLE IF NOT EXISTS LABELS(Id integer PRIMARY KEY,Destination varchar(2000), Path varchar(2000));";
		Statement stmt = con.createStatement();
		stmt.execute(query);
		con.close();
	}

	// insert into the table, or update the existing row
	static void insertLabels(String destination, String path) throws SQLException {
		// This must run before the lookup below, which queries LABELS and would fail on a fresh
		// database.
		createTableForLabels();
		Connection con = getConnection();
		// Destination acts as the key. The lookup chooses update or insert, so each destination
		// keeps one row as long as every write goes through here.
		String getExistingDestination = getfindLabelsData(destination);
		String insertQuery = null;
		PreparedStatement statement = null;
		// A null destination throws NullPointerException here, before anything is written.
		if (destination.equals(getExistingDestination)) {
			// Destination is set to its own value, so only Path changes.
			insertQuery = "UPDATE LABELS SET Destination = ?, Path = ? WHERE Destination = ?;";
			statement = con.prepareStatement(insertQuery);
			statement.setString(1, destination);
			statement.setString(2, path);
			statement.setString(3, destination);
		} else {
			insertQuery = "INSERT INTO LABELS(Destination , Path) VALUES(?,?);";
			statement = con.prepareStatement(insertQuery);
			statement.setString(1, destination);
			statement.setString(2, path);
		}
		statement.executeUpdate();
		statement.close();
		con.close();
	}

	// fetch a Table
	static String getfindLabelsData(String key) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT Destination FROM LABELS WHERE Destination = ?;";
		PreparedStatement stmt = con.prepareStatement(sqlQuery);
		stmt.setString(1, key);
		ResultSet resultSet = stmt.executeQuery();
		String insertedMessage = resultSet.getString(1);
		stmt.close();
		con.close();
		resultSet.close();
		return insertedMessage;
	}

	/**
	 * Column 3 of SELECT * is Path (Id, Destination, Path). Changing the column order changes what
	 * this returns.
	 */
	static String getfindLabelsPath(String key) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT * FROM LABELS WHERE Destination = ?;";
		PreparedStatement stmt = con.prepareStatement(sqlQuery);
		stmt.setString(1, key);
		ResultSet resultSet = stmt.executeQuery();
		String insertedMessage = resultSet.getString(3);
		stmt.close();
		con.close();
		resultSet.close();
		return insertedMessage;
	}

	// Create a Table
	static void createTableForUserName() throws SQLException {
		Connection con = getConnection();
		String query = "CREATE TABLE IF NOT EXISTS USERNAME(Id integer PRIMARY KEY,Destination varchar(2000), Path varchar(2000));";
		Statement stmt = con.createStatement();
		stmt.execute(query);
		con.close();
	}

	// insert into the table, or update the existing row
	static void insertUserName(String destination, String path) throws SQLException {
		createTableForUserName();
		Connection con = getConnection();
		String getExistingDestination = getfindUserNameData(destination);
		String insertQuery = null;
		PreparedStatement statement = null;
		if (destination.equals(getExistingDestination)) {
			insertQuery = "UPDATE USERNAME SET Destination = ?, Path = ? WHERE Destination = ?;";
			statement = con.prepareStatement(insertQuery);
			statement.setString(1, destination);
			statement.setString(2, path);
			statement.setString(3, destination);
		} else {
			insertQuery = "INSERT INTO USERNAME(Destination , Path) VALUES(?,?);";
			statement = con.prepareStatement(insertQuery);
			statement.setString(1, destination);
			statement.setString(2, path);
		}
		statement.executeUpdate();
		statement.close();
		con.close();
	}

	// fetch a Table
	static String getfindUserNameData(String key) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT Destination FROM USERNAME WHERE Destination = ?;";
		PreparedStatement stmt = con.prepareStatement(sqlQuery);
		stmt.setString(1, key);
		ResultSet resultSet = stmt.executeQuery();
		String insertedMessage = resultSet.getString(1);
		stmt.close();
		con.close();
		resultSet.close();
		return insertedMessage;
	}

	/**
	 * Column 3 is Path, as in getfindLabelsPath.
	 */
	static String getfindUserNamePath(String key) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT * FROM USERNAME WHERE Destination = ?;";
		PreparedStatement stmt = con.prepareStatement(sqlQuery);
		stmt.setString(1, key);
		ResultSet resultSet = stmt.executeQuery();
		String insertedMessage = resultSet.getString(3);
		stmt.close();
		con.close();
		resultSet.close();
		return insertedMessage;
	}

	// Create a Table
	static void createTableForParentFolder() throws SQLException {
		Connection con = getConnection();
		String query = "CREATE TABLE IF NOT EXISTS PARENTFOLDER(Id integer PRIMARY KEY,Destination varchar(2000), Path varchar(2000));";
		Statement stmt = con.createStatement();
		stmt.execute(query);
		con.close();
	}

	// insert into the table, or update the existing row
	static void insertParentFolder(String destination, String path) throws SQLException {
		createTableForParentFolder();
		Connection con = getConnection();
		String getExistingDestination = getfindParentFolderData(destination);
		String insertQuery = null;
		PreparedStatement statement = null;
		if (destination.equals(getExistingDestination)) {
			insertQuery = "UPDATE PARENTFOLDER SET Destination = ?, Path = ? WHERE Destination = ?;";
			statement = con.prepareStatement(insertQuery);
			statement.setString(1, destination);
			statement.setString(2, path);
			statement.setString(3, destination);
		} else {
			insertQuery = "INSERT INTO PARENTFOLDER(Destination , Path) VALUES(?,?);";
			statement = con.prepareStatement(insertQuery);
			statement.setString(1, destination);
			statement.setString(2, path);
		}
		statement.executeUpdate();
		statement.close();
		con.close();
	}

	// fetch a Table
	static String getfindParentFolderData(String key) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT Destination FROM PARENTFOLDER WHERE Destination = ?;";
		PreparedStatement stmt = con.prepareStatement(sqlQuery);
		stmt.setString(1, key);
		ResultSet resultSet = stmt.executeQuery();
		String insertedMessage = resultSet.getString(1);
		stmt.close();
		con.close();
		resultSet.close();
		return insertedMessage;
	}

	// fetch a Table
	static String getfindParentFolderPath(String key) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT * FROM PARENTFOLDER WHERE Destination = ?;";
		PreparedStatement stmt = con.prepareStatement(sqlQuery);
		stmt.setString(1, key);
		ResultSet resultSet = stmt.executeQuery();
		String insertedMessage = resultSet.getString(3);
		stmt.close();
		con.close();
		resultSet.close();
		return insertedMessage;
	}

	// Create a Table
	static void createTableForMailboxes() throws SQLException {
		Connection con = getConnection();
		String query = "CREATE TABLE IF NOT EXISTS Mailboxes(Id integer PRIMARY KEY, Email varchar(100));";
		Statement stmt = con.createStatement();
		stmt.execute(query);
		con.close();
	}

	// Find last mail id
	static String findLastMailBoxes() throws SQLException {
		String email = null;
		Connection con = getConnection();
		Statement stmt = con.createStatement();
		String fetchQuery = "SELECT * FROM Mailboxes ORDER BY Id DESC LIMIT 1 ;";
		ResultSet rs = stmt.executeQuery(fetchQuery);
		while (rs.next()) {
			System.out.println(rs.getString("Email"));
			email = rs.getString("Email");
		}
		con.close();
		return email;
	}

	// insert in the table
	static void insertMailBoxes(String email) throws SQLException {
		createTableForMailboxes();
		Connection con = getConnection();
		String insertQuery = "INSERT INTO Mailboxes(Email) VALUES(?);";
		PreparedStatement statement = con.prepareStatement(insertQuery);
		statement.setString(1, email);
		statement.executeUpdate();
		con.close();
	}

	/**
	 * The caller supplies the table name. It is wrapped in backticks with inner backticks doubled,
	 * so names with spaces or symbols work as identifiers; for example a`b becomes `a``b`.
	 */
	static void createTableForMassage(String tableName) throws SQLException {
		Connection con = getConnection();
		String query = "CREATE TABLE IF NOT EXISTS `" + tableName.replace("`", "``")
				+ "` ( Id INTEGER PRIMARY KEY, Message_Id VARCHAR(2000), Date VARCHAR(2000));";
		Statement stmt = con.createStatement();
		stmt.execute(query);
		stmt.close();
		con.close();
	}

	static void createTableForResponses(String tableName) throws SQLException {
		Connection con = getConnection();
		String query = "CREATE TABLE IF NOT EXISTS `" + tableName.replace("`", "``")
				+ "` ( Id INTEGER PRIMARY KEY, ListResponses VARCHAR(30000) );";
		Statement stmt = con.createStatement();
		stmt.execute(query);
		stmt.close();
		con.close();
	}

	/**
	 * Appends the JSON only when an identical string is not already stored. The table must already
	 * exist via createTableForResponses. A null JsonString throws NullPointerException.
	 */
	static void insertResponses(String JsonString, String tableName) throws SQLException {
		Connection con = getConnection();
		String existResponse = getfindResponseData(JsonString, tableName);
		String insertQuery = null;
		PreparedStatement statement = null;
		if (!JsonString.equals(existResponse)) {
			insertQuery = "INSERT INTO `" + tableName.replace("`", "``") + "` (ListResponses ) VALUES (?);";
			statement = con.prepareStatement(insertQuery);
			statement.setString(1, JsonString);
			statement.executeUpdate();
			statement.close();
		}
		con.close();
	}

	static String getfindResponseData(String key, String tableName) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT ListResponses FROM `" + tableName.replace("`", "``") + "` WHERE ListResponses = ?;";
		PreparedStatement stmt = con.prepareStatement(sqlQuery);
		stmt.setString(1, key);
		ResultSet resultSet = stmt.executeQuery();
		String insertedMessage = resultSet.getString(1);
		stmt.close();
		con.close();
		resultSet.close();
		return insertedMessage;
	}

	// Find last response
	static String findLastResponse(String tableName) throws SQLException {
		String email = null;
		Connection con = getConnection();
		Statement stmt = con.createStatement();
		String fetchQuery = "SELECT ListResponses FROM `" + tableName.replace("`", "``") + "`ORDER BY Id DESC LIMIT 1;";
		ResultSet rs = stmt.executeQuery(fetchQuery);
		while (rs.next()) {
			System.out.println(rs.getString("ListResponses"));
			email = rs.getString("ListResponses");
		}
		con.close();
		return email;
	}

	/**
	 * Returns a new list on each call, empty for an empty table. Without ORDER BY, the row order
	 * is whatever SQLite scans.
	 */
	static ArrayList<String> fetchingResponsesFromDateBase(String tableName) throws SQLException {
		ArrayList<String> dataResponses = new ArrayList<String>();
		Connection con = getConnection();
		String sqlQuery = "SELECT ListResponses FROM `" + tableName.replace("`", "``") + "`;";
		Statement stmt = con.createStatement();
		ResultSet resultSet = stmt.executeQuery(sqlQuery);
		if (dataResponses.size() > 0) {
			dataResponses.clear();
		}
		while (resultSet.next()) {
			String messageId = resultSet.getString(1);
			dataResponses.add(messageId);
		}
		con.close();
		stmt.close();
		resultSet.close();
		return dataResponses;
	}

	/**
	 * The last element is taken, and an empty list throws IndexOutOfBoundsException.
	 */
	static String getLastResponse(ArrayList<String> dataResponses) throws Exception {
		int length = dataResponses.size();
		return dataResponses.get(length - 1);
	}

	// fetching data from dateBase
	static HashSet<String> fetchingDataFromDateBase(String tableName) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT Message_Id FROM `" + tableName.replace("`", "``") + "`;";
		Statement stmt = con.createStatement();
		ResultSet resultSet = stmt.executeQuery(sqlQuery);
		if (dataMappingSet.size() > 0) {
			dataMappingSet.clear();
		}
		while (resultSet.next()) {
			String messageId = resultSet.getString(1);
			dataMappingSet.add(messageId);
		}
		con.close();
		stmt.close();
		resultSet.close();
		return dataMappingSet;
	}

	/**
	 * An in-memory check against a set loaded once by fetchingDataFromDateBase, avoiding one query
	 * per message.
	 */
	static boolean findEachMessaseIfExist(String key, HashSet<String> setMessageId) {
		return setMessageId.contains(key);
	}

	// find Message Id
	static boolean findEachMessage(String key, String tableName) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT Message_Id FROM `" + tableName.replace("`", "``") + "` WHERE Message_Id = ?;";
		PreparedStatement stmt = con.prepareStatement(sqlQuery);
		stmt.setString(1, key);
		ResultSet resultSet = stmt.executeQuery();
		String insertedMessage = resultSet.getString(1);
		if ((key).equals(insertedMessage)) {
			stmt.close();
			con.close();
			resultSet.close();
			return true;
		} else {
			stmt.close();
			con.close();
			resultSet.close();
			return false;
		}
	}

	// fetch a Table
	static String getfindMessageData(String key, String tableName) throws SQLException {
		Connection con = getConnection();
		String sqlQuery = "SELECT Message_Id FROM `" + tableName.replace("`", "``") + "` WHERE Message_Id = ?;";
		PreparedStatement stmt = con.prepareStatement(sqlQuery);
		stmt.setString(1, key);
		ResultSet resultSet = stmt.executeQuery();
		String insertedMessage = resultSet.getString(1);
		stmt.close();
		con.close();
		resultSet.close();
		return insertedMessage;
	}

	// insert into the table if not already present
	static void insertMessage(String messageId, String date, String tableName) throws SQLException {
		Connection con = getConnection();
		String existMessageid = getfindMessageData(messageId, tableName);
		String insertQuery = null;
		PreparedStatement statement = null;
		if (!(messageId).equals(existMessageid)) {
			insertQuery = "INSERT INTO `" + tableName.replace("`", "``") + "` (Message_Id , Date) VALUES (? , ?);";
			statement = con.prepareStatement(insertQuery);
			statement.setString(1, messageId);
			statement.setString(2, date);
			statement.executeUpdate();
			statement.close();
		}
		con.close();
	}

	static void clearRemainingMessages(String tableName) throws SQLException {

		Connection con = getConnection();
		String countQuery = "SELECT COUNT(*) FROM `" + tableName.replace("`", "``") + "` ;";
		PreparedStatement statement = con.prepareStatement(countQuery);
		statement.executeUpdate();

	}

	// Create a Table
	static void createTableForShareDrivesFilesUpdateted() throws SQLException {
		Connection con = getConnection();
		String query = "CREATE TABLE IF NOT EXISTS ShareDrivesFilesUpdated(Id integer PRIMARY KEY, FileName varchar(2000) );";
		Statement stmt = con.createStatement();
		stmt.execute(query);
		con.close();
		stmt.close();
	}

	/**
	 * Creates the table first, so this also works on a fresh database.
	 */
	static void insertShareDriveDataUpdated(String fileName) throws SQLException {
		createTableForShareDrivesFilesUpdateted();
		Connection con = getConnection();
		String insertQuery = "INSERT INTO ShareDrivesFilesUpdated(FileName) VALUES(?);";
		PreparedStatement statement = con.prepareStatement(insertQuery);
		statement.setString(1, fileName);
		statement.executeUpdate();
		con.close();
		statement.close();
	}

	/**
	 * Returns null when the table is empty. It does not create the table, so it throws if nothing
	 * was ever inserted.
	 */
	static String findShareDriveDataUpdated() throws SQLException {
		String getFileName = null;
		Connection con = getConnection();
		Statement stmt = con.createStatement();
		String fetchQuery = "SELECT * FROM ShareDrivesFilesUpdated ORDER BY Id DESC LIMIT 1 ;";
		ResultSet rs = stmt.executeQuery(fetchQuery);
		while (rs.next()) {
			System.out.println(rs.getString("FileName"));
			getFileName = rs.getString("FileName");
		}
		con.close();
		stmt.close();
		rs.close();
		return getFileName;
	}

	// Create a Table
	static void createTableContactData() throws SQLException {
		Connection con = getConnection();
		String query = "CREATE TABLE IF NOT EXISTS ContactData(Id integer PRIMARY KEY, FileName varchar(2000) );";
		Statement stmt = con.createStatement();
		stmt.execute(query);
		con.close();
		stmt.close();
	}

	static void insertContactData(String fileName) throws SQLException {
		createTableContactData();
		Connection con = getConnection();
		String insertQuery = "INSERT INTO ContactData(FileName) VALUES(?);";
		PreparedStatement statement = con.prepareStatement(insertQuery);
		statement.setString(1, fileName);
		statement.executeUpdate();
		con.close();
		statement.close();
	}

	static String findContactData() throws SQLException {
		String getFileName = null;
		Connection con = getConnection();
		Statement stmt = con.createStatement();
		String fetchQuery = "SELECT * FROM ContactData ORDER BY Id DESC LIMIT 1 ;";
		ResultSet rs = stmt.executeQuery(fetchQuery);
		while (rs.next()) {
			System.out.println(rs.getString("FileName"));
			getFileName = rs.getString("FileName");
		}
		con.close();
		stmt.close();
		rs.close();
		return getFileName;
	}

	// Create a Table
	static void createTableCalendarData() throws SQLException {
		Connection con = getConnection();
		String query = "CREATE TABLE IF NOT EXISTS CalendarData(Id integer PRIMARY KEY, FileName varchar(2000) );";
		Statement stmt = con.createStatement();
		stmt.execute(query);
		con.close();
		stmt.close();
	}

	static void insertCalendarData(String fileName) throws SQLException {
		createTableCalendarData();
		Connection con = getConnection();
		String insertQuery = "INSERT INTO CalendarData(FileName) VALUES(?);";
		PreparedStatement statement = con.prepareStatement(insertQuery);
		statement.setString(1, fileName);
		statement.executeUpdate();
		con.close();
		statement.close();
	}

	static String findCalendarData() throws SQLException {
		String getFileName = null;
		Connection con = getConnection();
		Statement stmt = con.createStatement();
		String fetchQuery = "SELECT * FROM CalendarData ORDER BY Id DESC LIMIT 1 ;";
		ResultSet rs = stmt.executeQuery(fetchQuery);
		while (rs.next()) {
			System.out.println(rs.getString("FileName"));
			getFileName = rs.getString("FileName");
		}
		con.close();
		stmt.close();
		rs.close();
		return getFileName;
	}

}
