/*
 * Keeps license credentials and the activation time in a SQLite file, Demo.db, inside a folder
 * named by All_Data.messageboxtitle under APPDATA on Windows or Library/Application Support in the
 * home folder otherwise. databaseFile creates the tables and rows on first use and rewrites them
 * on later activations. activationRestriction reads the same rows back and turns the stored time
 * into a day count that decides expiry. Both methods load rows into the shared static fields, so
 * the values from the last row read stay there for later calls.
 */
package com.code;

import com.activation.ActivationFrame;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class LicenseRestriction 
 {

	/**
	 * Set from the last row of licenseCreadential by either method and kept between calls.
	 */
	static String id;
	static String key;
	static int lictype=0;
	/**
	 * Epoch milliseconds read from activateTime; it keeps its earlier value, 0 at start, when the
	 * read fails.
	 */
	static long intialactivationdate;
	static long presentDate;

	/**
	 * Returns Demo unchanged unless the activation is 10 or more days old; then it shows an expiry
	 * message, deletes licenseFile and returns true. From 5 to 9 days it only warns, for example 7
	 * days gives "expire in 3 days".
	 */
	public static boolean activationRestriction(boolean Demo, File licenseFile) throws ClassNotFoundException, SQLException 
	{
		// Loads the SQLite JDBC driver; if it is absent, ClassNotFoundException reaches the
		// caller.
		Class.forName("org.sqlite.JDBC");
		String url="";
		// databaseFile builds the same location, in the app folder named by All_Data.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) { // for windows
			url = "jdbc:sqlite:" + System.getenv("APPDATA")
					+ File.separator + All_Data.messageboxtitle + File.separator + "Demo.db";
		} else { // for mac
			url = "jdbc:sqlite:" +
					System.getProperty("user.home") + File.separator + "Library" + File.separator
					+ "Application Support" + File.separator + All_Data.messageboxtitle + File.separator + "Demo.db";
		}
		// Removes the jdbc prefix to get the file path and creates its folders, so the connection
		// can open or create the database file there.
		new File(url.substring("jdbc:sqlite:".length())).getParentFile().mkdirs();
		Connection schsqlconnection = DriverManager.getConnection(url);
		Statement schsqlstmt = schsqlconnection.createStatement();

		/*************************************Taking out data *********************************/

		try {
			// A failing query or a non-numeric third column is printed and skipped, leaving the
			// static fields as they were.
			ResultSet rs = schsqlstmt.executeQuery("Select * from licenseCreadential");
			while (rs.next()) {
				id=rs.getString(1);
				key=rs.getString(2);
				lictype =Integer.parseInt(rs.getString(3));
			}
			rs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			ResultSet rs = schsqlstmt.executeQuery("Select * from activateTime");
			while (rs.next()) {
				intialactivationdate =Long.parseLong(rs.getString(1));
			}
			rs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		presentDate = new Date().getTime();
		long dayduration = DemoDate.findDifferenceU(intialactivationdate, presentDate);


		/***********************************************************************************/

		if(dayduration>=10)
		{
			JOptionPane.showMessageDialog(null, "Your license has been expired.");
			Demo=true;
			licenseFile.delete();

		}
		
		else if((10-dayduration) <=5) 
		{
			JOptionPane.showMessageDialog(null, "Please renew license. Your license will be expire in "+(10-dayduration)+" days");
		}
		schsqlstmt.close();


		/***********************************************************************************************/


		return Demo;
	}

	/**
	 * With an existing file it compares the stored type first: the same type with the same id and
	 * key only shows a warning, otherwise the credentials are overwritten. A different type also
	 * resets the activation time to now, which restarts the ten-day count. Without a file it
	 * creates both tables and inserts the current time and the credentials.
	 */
	public static void databaseFile(String order_id,String activationKey,int type) throws ClassNotFoundException, SQLException {
		Class.forName("org.sqlite.JDBC");
		String url="";
		String path="";
		if (System.getProperty("os.name").toLowerCase().contains("windows")) { // for windows
			url = "jdbc:sqlite:" + System.getenv("APPDATA")
					+ File.separator + All_Data.messageboxtitle + File.separator + "Demo.db";
			 path = System.getenv("APPDATA")
					+ File.separator + All_Data.messageboxtitle + File.separator + "Demo.db";
		} else { // for mac
			url = "jdbc:sqlite:" +
					System.getProperty("user.home") + File.separator + "Library" + File.separator
					+ "Application Support" + File.separator + All_Data.messageboxtitle + File.separator + "Demo.db";
			path=
					System.getProperty("user.home") + File.separator + "Library" + File.separator
					+ "Application Support" + File.separator + All_Data.messageboxtitle + File.separator + "Demo.db";
		}

		// check for db file
		if(new File(path).exists())
		{
			Connection schsqlconnection = DriverManager.getConnection(url);
			Statement schsqlstmt = schsqlconnection.createStatement();

			/***********************************Taking out value if available***********************/

			try {
				ResultSet rs = schsqlstmt.executeQuery("Select * from licenseCreadential");
				while (rs.next()) {
					id=rs.getString(1);
					key=rs.getString(2);
					lictype=Integer.parseInt(rs.getString(3));
				}
				rs.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				ResultSet rs = schsqlstmt.executeQuery("Select * from activateTime");
				while (rs.next()) {
					intialactivationdate =Long.parseLong(rs.getString(1));
				}
				rs.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			/***********************************Checking license type*******************************/


			if(lictype==type)
			{
				System.out.println("kISIS"+id+" "+order_id);
				// replace the key with new one
				if(Objects.equals(id, order_id) && Objects.equals(key, activationKey))
				{
					System.out.println("Roberta");
					JOptionPane.showMessageDialog(null, "Please contact to Support team.", All_Data.messageboxtitle,
							JOptionPane.WARNING_MESSAGE,
							new ImageIcon(ActivationFrame.class.getResource("/check.png")));
				}
				else
				{
					updateLicense(schsqlconnection, order_id, activationKey, type);
				}
			}
			else
			{
				updateLicense(schsqlconnection, order_id, activationKey, type);
				// activating trial after activating another license;
				Date date =new Date();
				
				// With no WHERE clause, every activateTime row gets the current time.
				schsqlstmt.executeUpdate("UPDATE activateTime SET activateDate = '"
						+date.getTime()+"'");
				
			}

		}
		else //if database not created
		{ //db create for first time init
			// Each create and insert has its own try block, so one failure does not stop the steps
			// after it.
			new File(path).getParentFile().mkdirs();
			Connection schsqlconnection = DriverManager.getConnection(url);
			Statement schsqlstmt = schsqlconnection.createStatement();
			// create a table
			try{
				schsqlstmt.executeUpdate("Create table licenseCreadential(orderid varchar(20),key varchar(20),lictype int)");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try{
				schsqlstmt.executeUpdate("Create table activateTime(activateDate  varchar(20))");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try{
				Date date = new Date();
				// Stores the time as text; activationRestriction reads it back with
				// Long.parseLong.
				String query="insert into activateTime values('"+date.getTime()+"')";
				schsqlstmt.executeUpdate(query);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				String query="insert into licenseCreadential values(?,?,?)";
				PreparedStatement insert = schsqlconnection.prepareStatement(query);
				insert.setString(1, order_id);
				insert.setString(2, activationKey);
				insert.setInt(3, type);
				insert.executeUpdate();
				insert.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}

	// stores the given credentials in the license table
	private static void updateLicense(Connection connection, String order_id, String activationKey, int type) throws SQLException {
		// With no WHERE clause every row is updated; if the table is empty, nothing changes.
		PreparedStatement update = connection.prepareStatement("UPDATE licenseCreadential SET orderid = ?, key = ?, lictype = ?");
		update.setString(1, order_id);
		update.setString(2, activationKey);
		update.setInt(3, type);
		update.executeUpdate();
		update.close();
	}

}
