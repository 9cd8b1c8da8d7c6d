package code;

import Activation.All_Data;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores per-file conversion progress in a local SQLite database. Every method opens and closes
 * its own connection. Every SQLException is logged and swallowed, so callers see false, 0 or null
 * instead of an error. Rows are addressed by the triple filepath, destination_format and
 * csv_selection_type. A null in any part never matches, because SQL "= NULL" is never true.
 */
public class DatabaseHelper {
    private static final Logger logger = Logger.getLogger(DatabaseHelper.class.getName());

    /**
     * Opens a new connection on each call, which the caller owns and must close. The folder name
     * comes from All_Data.messageboxtitle. Every non-Windows system, Linux included, uses the
     * Library/Application Support layout under the home directory.
     */
    public static Connection getConnection() throws SQLException {
        File appDir;
        String os = System.getProperty("os.name").toLowerCase();

        // Check if running on Windows
        if (os.contains("windows")) {
            // Windows: Store in AppData/Roaming
            appDir = new File(System.getenv("APPDATA") + File.separator + All_Data.messageboxtitle);
        } else {
            // macOS and others: Store in Library/Application Support
            appDir = new File(System.getProperty("user.home") + File.separator
                    + "Library" + File.separator
                    + "Application Support" + File.separator
                    + All_Data.messageboxtitle);
        }

        // Create directory if it doesn't exist
        if (!appDir.exists()) {
            // SQLite creates the database file on first connect but not its parent folder, so the
            // folder must exist first; mkdirs also creates missing intermediate folders.
            appDir.mkdirs();
            System.out.println("Database directory created successfully.");
        }

        // Set the database URL to point to the new directory
        String url = "jdbc:sqlite:" + appDir.getAbsolutePath() + File.separator + "Backup.db";

        // Needs a SQLite JDBC driver on the class path to accept the jdbc:sqlite: URL.
        return DriverManager.getConnection(url);
    }

    /**
     * Can run on every start, since both statements do nothing once the objects exist. It must run
     * before any other method here, because they all assume the table. Failures are only logged.
     */
    public static void createTable() {
        // No uniqueness constraint covers the key triple; saveMigratedContact keeps one row per
        // triple by deleting before inserting.
        String sql = "CREATE TABLE IF NOT EXISTS migrated_contacts ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "filepath TEXT, "                 // Original file path
                + "filename TEXT, "                 // File name
                + "destination_path TEXT, "         // Destination path
                + "destination_format TEXT, "       // Destination format
                + "csv_selection_type TEXT, "       // CSV Selection ComboBox value
                + "total_count INTEGER, "           // Total number of contacts
                + "converting_contact INTEGER, "    // Number of contacts being converted
                + "status INTEGER DEFAULT 0)";      // Migration status (0 for not done, 1 for done)

        // Index to speed up lookups based on filepath and destination format
        String indexSql = "CREATE INDEX IF NOT EXISTS idx_filepath_format ON migrated_contacts(filepath, destination_format)";

        try (Connection conn = getConnection();
                Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
            // The index refers to the table, so it must be created after it.
            stmt.execute(indexSql);  // Create index for better performance
            logger.log(Level.INFO, "Table created or already exists.");
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQL Exception", e);
        }
    }

    // Save or update the migrated contact based on filepath, destination format, and CSV selection type
    public static void saveMigratedContact(String filepath, String filename, String destinationPath,
            String destinationFormat, String csvSelectionType, int totalCount,
            int convertingContact, boolean status) {
        // Removes any earlier row for the same triple so the insert below leaves exactly one. The
        // delete and the insert use separate connections and no transaction, so if the insert
        // fails the old row is already gone.
        deleteMigratedFile(filepath, destinationFormat, csvSelectionType);
        // SQL query for inserting a new record
        String sql = "INSERT INTO migrated_contacts (filepath, filename, destination_path, destination_format, csv_selection_type, total_count, converting_contact, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

        try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, filepath);               // Set the filepath
            pstmt.setString(2, filename);               // Set the filename
            pstmt.setString(3, destinationPath);        // Set the destination path
            pstmt.setString(4, destinationFormat);      // Set the destination format
            pstmt.setString(5, csvSelectionType);       // Set the CSV selection type
            pstmt.setInt(6, totalCount);                // Set the total count of contacts
            pstmt.setInt(7, convertingContact);         // Set the number of contacts being converted
            // Written as a boolean and read back through getBoolean in getMigrationStatus;
            // updateMigrationStatus writes the same column as 1 or 0.
            pstmt.setBoolean(8, status);                // Set the status of the migration (false or true)

            // Execute the insert query
            pstmt.executeUpdate();

            // Log successful save
            logger.log(Level.INFO, "Contact saved: " + filename);
        } catch (SQLException e) {
            // The caller is not told that nothing was saved.
            logger.log(Level.SEVERE, "Error saving migrated contact", e);
        }
    }

    /**
     * Changes only destination_path of an existing row. When no row matches, nothing is inserted
     * and only a warning is logged.
     */
    public static void updatedestination(String filepath, String destinationPath,
            String destinationFormat, String selectedCsvType) {
        // SQL query for updating the destination path based on filepath and other conditions
        String sql = "UPDATE migrated_contacts SET destination_path = ? WHERE filepath = ? AND destination_format = ? AND csv_selection_type = ?";

        try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
            // Set values for the prepared statement
            pstmt.setString(1, destinationPath);        // Set the new destination path
            pstmt.setString(2, filepath);               // Set the filepath to identify the record
            pstmt.setString(3, destinationFormat);      // Set the destination format
            pstmt.setString(4, selectedCsvType);       // Set the CSV selection type

            // Execute the update query and get the number of affected rows
            int affectedRows = pstmt.executeUpdate();

            if (affectedRows > 0) {
                // Log successful update
                logger.log(Level.INFO, "Updated destination path for: " + filepath);
            } else {
                // Log warning if no record was found to update
                logger.log(Level.WARNING, "No existing record found to update for: " + filepath);
            }
        } catch (SQLException e) {
            // Log error if SQLException occurs
            logger.log(Level.SEVERE, "Error updating destination path", e);
        }
    }

    /**
     * True whenever a row exists for the triple, whatever its status; getMigrationStatus is the
     * check for completion.
     */
    public static boolean isMigrated(String filepath, String destinationFormat, String selectedCsvType) {
        // SQL query to count records that match the given filepath, destination format, and CSV selection type
        String sql = "SELECT COUNT(*) FROM migrated_contacts WHERE filepath = ? AND destination_format = ? AND csv_selection_type = ?";

        try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
            // Set the values for the placeholders in the query
            pstmt.setString(1, filepath);               // Set the filepath
            pstmt.setString(2, destinationFormat);      // Set the destination format
            pstmt.setString(3, selectedCsvType);       // Set the CSV selection type

            // Execute the query and get the result set
            ResultSet rs = pstmt.executeQuery();

            // If a result is returned, we check the count of records
            if (rs.next()) {
                // Log the count of matched records for debugging purposes
                System.out.println(rs.getInt(1));

                // Return true if the count is greater than 0 (record exists), otherwise false
                return rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            // Log any SQL exceptions that occur during the execution
            logger.log(Level.SEVERE, "Error checking migration status", e);
        }

        // Return false if no records are found or an error occurs
        return false;
    }

    // Set the migration status of a file
    public static void updateMigrationStatus(String filepath, String destinationFormat, String selectedCsvType, boolean status) {
        // SQL query to update the migration status
        String sql = "UPDATE migrated_contacts SET status = ? WHERE filepath = ? AND destination_format = ? AND csv_selection_type = ?";

        // Only an existing row is changed; with no match this prints a message and returns without
        // inserting.
        try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
            // Set the values for the placeholders in the query
            pstmt.setInt(1, status ? 1 : 0);             // Set status as 1 (migrated) or 0 (not migrated)
            pstmt.setString(2, filepath);               // Set the filepath to identify the record
            pstmt.setString(3, destinationFormat);      // Set the destination format
            pstmt.setString(4, selectedCsvType);        // Set the CSV selection type

            // Execute the update query and get the number of affected rows
            int updatedRows = pstmt.executeUpdate();

            // Check if any records were updated
            if (updatedRows == 0) {
                // If no records were updated, output an error message
                System.out.println("No records updated. Check if the file exists in the database.");
            }
        } catch (SQLException e) {
            // Log any SQL exceptions that occur during the execution
            logger.log(Level.SEVERE, "Error updating converting contact", e);
        }
    }

    public static void updateConvertingContact(String filepath, String destinationFormat, String selectedCsvType, int convertingContact) {
        // SQL query to update the converting contact count
        String sql = "UPDATE migrated_contacts SET converting_contact = ? WHERE filepath = ? AND destination_format = ? AND csv_selection_type = ?";

        try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
            // Set the values for the placeholders in the query
            pstmt.setInt(1, convertingContact);        // Set the number of contacts being converted
            pstmt.setString(2, filepath);               // Set the filepath to identify the record
            pstmt.setString(3, destinationFormat);      // Set the destination format
            pstmt.setString(4, selectedCsvType);        // Set the CSV selection type

            // Execute the update query and get the number of affected rows
            int updatedRows = pstmt.executeUpdate();

            // Check if any records were updated
            if (updatedRows == 0) {
                // If no records were updated, output an error message
                System.out.println("No records updated. Check if the file exists in the database.");
            }
        } catch (SQLException e) {
            // Log any SQL exceptions that occur during the execution
            logger.log(Level.SEVERE, "Error updating converting contact", e);
        }
    }

    /**
     * Returns false alike for a missing row, for status 0 and for a database error; isMigrated
     * tells a missing row apart.
     */
    public static boolean getMigrationStatus(String filePath, String destinationFormat, String selectedCsvType) {
        boolean status = false;
        // SQL query to fetch the migration status for the given filepath, destination format, and CSV selection type
        String query = "SELECT status FROM migrated_contacts WHERE filepath = ? AND destination_format = ? AND csv_selection_type = ?";

        try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(query)) {
            // Set the values for the placeholders in the query
            pstmt.setString(1, filePath);            // Set the filepath
            pstmt.setString(2, destinationFormat);  // Set the destination format
            pstmt.setString(3, selectedCsvType);    // Set the CSV selection type

            // Execute the query and get the result set
            try (ResultSet rs = pstmt.executeQuery()) {

                // If a result is found, fetch the migration status
                if (rs.next()) {
                    // getBoolean turns a stored 0 into false and any other number into true.
                    status = rs.getBoolean("status");  // Get the status (true for migrated, false for not)
                }
            }
        } catch (SQLException e) {
            // Log any SQL exceptions that occur during the execution
            logger.log(Level.SEVERE, "Error getting migration status", e);
        }

        // Return the migration status (true if migrated, false if not)
        return status;
    }

    // Retrieve the number of contacts being converted
    public static int getConvertedContacts(String filepath, String destinationFormat, String selectedCsvType) {
        // Stays 0 when no row matches or the query fails, the same as a stored count of 0.
        int convertedContacts = 0;
        // SQL query to fetch the number of contacts being converted for the given filepath, destination format, and CSV selection type
        String query = "SELECT converting_contact FROM migrated_contacts WHERE filepath = ? AND destination_format = ? AND csv_selection_type = ?";

        try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(query)) {
            // Set the values for the placeholders in the query
            pstmt.setString(1, filepath);            // Set the filepath
            pstmt.setString(2, destinationFormat);  // Set the destination format
            pstmt.setString(3, selectedCsvType);    // Set the CSV selection type

            // Execute the query and get the result set
            ResultSet rs = pstmt.executeQuery();

            // If a result is found, fetch the number of converted contacts
            if (rs.next()) {
                convertedContacts = rs.getInt("converting_contact");  // Get the count of converted contacts
            }
        } catch (SQLException e) {
            // Log any SQL exceptions that occur during the execution
            logger.log(Level.SEVERE, "Error getting converted contacts", e);
        }

        // Return the number of contacts being converted
        return convertedContacts;
    }

    // Get the destination path for a file
    public static String getDestinationPath(String filepath, String destinationFormat, String selectedCsvType) {
        // SQL query to fetch the destination path for the given filepath, destination format, and CSV selection type with status = 0
        String sql = "SELECT destination_path FROM migrated_contacts WHERE filepath = ? AND destination_format = ? AND csv_selection_type = ? AND status = 0 LIMIT 1";

        // Returns a path only while status is 0, so once updateMigrationStatus marks the triple
        // done this returns null. LIMIT 1 picks a single row if several match.
        try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
            // Set the values for the placeholders in the query
            pstmt.setString(1, filepath);               // Set the filepath
            pstmt.setString(2, destinationFormat);     // Set the destination format
            pstmt.setString(3, selectedCsvType);       // Set the CSV selection type

            // Execute the query and get the result set
            try (ResultSet rs = pstmt.executeQuery()) {

                // If a result is found, return the destination path
                if (rs.next()) {
                    return rs.getString("destination_path");
                }
            }
        } catch (SQLException e) {
            // Log any SQL exceptions that occur during the execution
            logger.log(Level.SEVERE, "Error getting destination path", e);
        }

        // Return null if no destination path is found or an error occurred
        return null;
    }

    /**
     * Deletes every row matching the triple regardless of status; finding no match is not an
     * error.
     */
    public static void deleteMigratedFile(String filepath, String destinationFormat, String selectedCsvType) {
        // SQL query to delete the record matching the filepath, destination format and CSV selection type
        String sql = "DELETE FROM migrated_contacts WHERE filepath = ? AND destination_format = ? AND csv_selection_type = ?";

        try (Connection conn = getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
            // Print the SQL query for debugging purposes
            System.out.println("data is " + sql);

            // Set parameters to identify the specific record to delete
            pstmt.setString(1, filepath);              // Set the filepath
            pstmt.setString(2, destinationFormat);     // Set the destination format
            pstmt.setString(3, selectedCsvType);       // Set the selected CSV type

            // Execute the delete query
            int affectedRows = pstmt.executeUpdate();

            // Log the result of the deletion
            if (affectedRows > 0) {
                logger.log(Level.INFO, "Deleted completed migration record for: " + filepath);
            } else {
                logger.log(Level.INFO, "No completed migration found for deletion: " + filepath);
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Error deleting migrated file entry", e);
        }
    }
}
