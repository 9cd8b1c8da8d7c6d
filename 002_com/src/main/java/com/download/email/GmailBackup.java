package com.download.email;

import com.download.googleapp.DriveToDriveBackup;

/**
 * Gmail backup. Only the connectivity check is here; it is the same probe as
 * DriveToDriveBackup's.
 */
public class GmailBackup {

	public static boolean checkInternet() {
		return DriveToDriveBackup.checkInternet();
	}
}
