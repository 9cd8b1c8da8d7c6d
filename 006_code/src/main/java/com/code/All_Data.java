package com.code;

/**
 * Product settings of the Office 365 backup tool: the title shown on its dialogs, which also names
 * its app-data folder (licence database, token files).
 */
public class All_Data {
	public static String messageboxtitle = "Examplesoft Office 365 Backup & Restore";
}
