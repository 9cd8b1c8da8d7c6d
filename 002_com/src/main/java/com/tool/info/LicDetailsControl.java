/*
 * Maps an integer license type to a display name and to the file formats and email clients that
 * license allows. Types 1 to 4 each get a fixed list in a set order. Any other value gets "Demo"
 * and empty lists. The combined method appends the client list to the format list.
 */
package com.tool.info;

import com.ixdavik.EmailClient;
import com.ixdavik.FileFormat;

import java.util.ArrayList;

public interface LicDetailsControl {

	/**
	 * Checks types 1 to 4 in turn. Any other value, including 0 or a negative number, falls
	 * through to "Demo".
	 */
	public static String getLicDetails(int versiontype) {

		if (versiontype == 1) {
			return "Single License";
		}
		if (versiontype == 2) {
			return "Admin License";
		}
		if (versiontype == 3) {
			return "Technical License";
		}
		if (versiontype == 4) {
			return "Enterprise License";
		}
		return "Demo";
	}

	/**
	 * Builds a new list on each call. Type 1 and type 2 both get four formats, in different
	 * orders. Type 3 adds EML and EMLX for six. Type 4 also adds CSV for seven. Values outside 1
	 * to 4 get an empty list.
	 */
	public static ArrayList<String> getAllowedFileFormats(int versiontype) {

		ArrayList<String> list = new ArrayList<>();

		if (versiontype == 1) {
			list.add(FileFormat.PST.getValue());
			list.add(FileFormat.MBOX.getValue());
			list.add(FileFormat.PDF.getValue());
			list.add(FileFormat.MSG.getValue());
			return list;
		}

		if (versiontype == 2) {
			list.add(FileFormat.PST.getValue());
			list.add(FileFormat.MSG.getValue());
			list.add(FileFormat.MBOX.getValue());
			list.add(FileFormat.PDF.getValue());
			return list;
		}

		if (versiontype == 3) {
			list.add(FileFormat.PST.getValue());
			list.add(FileFormat.MSG.getValue());
			list.add(FileFormat.MBOX.getValue());
			list.add(FileFormat.EML.getValue());
			list.add(FileFormat.EMLX.getValue());
			list.add(FileFormat.PDF.getValue());
			return list;
		}

		if (versiontype == 4) {
			list.add(FileFormat.PST.getValue());
			list.add(FileFormat.MSG.getValue());
			list.add(FileFormat.MBOX.getValue());
			list.add(FileFormat.EML.getValue());
			list.add(FileFormat.EMLX.getValue());
			list.add(FileFormat.PDF.getValue());
			list.add(FileFormat.CSV.getValue());
			return list;
		}

		return list;
	}

	/**
	 * Type 1 has no branch here, so it gets an empty list, as does any value outside 2 to 4. Type
	 * 2 gets three clients, type 3 gets eight, and type 4 gets nine, including G_Suite.
	 */
	public static ArrayList<String> getAllowedEmailClients(int versiontype) {

		ArrayList<String> list = new ArrayList<>();

		if (versiontype == 2) {
			list.add(EmailClient.Gmail.getValue());
			list.add(EmailClient.Office365.getValue());
			list.add(EmailClient.Yahoo_Mail.getValue());
			return list;
		}

		if (versiontype == 3) {
			list.add(EmailClient.Gmail.getValue());
			list.add(EmailClient.Office365.getValue());
			list.add(EmailClient.Yahoo_Mail.getValue());
			list.add(EmailClient.IMAP.getValue());
			list.add(EmailClient.iCloud_Mail.getValue());
			list.add(EmailClient.Zoho_Mail.getValue());
			list.add(EmailClient.Hotmail.getValue());
			list.add(EmailClient.Aol_Mail.getValue());
			return list;
		}

		if (versiontype == 4) {
			list.add(EmailClient.Hotmail.getValue());
			list.add(EmailClient.Office365.getValue());
			list.add(EmailClient.Gmail.getValue());
			list.add(EmailClient.G_Suite.getValue());
			list.add(EmailClient.IMAP.getValue());
			list.add(EmailClient.iCloud_Mail.getValue());
			list.add(EmailClient.Zoho_Mail.getValue());
			list.add(EmailClient.Yahoo_Mail.getValue());
			list.add(EmailClient.Aol_Mail.getValue());
			return list;
		}

		return list;
	}

	@Deprecated
	public static ArrayList<String> getListFormatsAndEmailClient(int versiontype) {
		// The format list is new on each call, so appending to it changes no shared state. For
		// example, type 4 gives 7 formats followed by 9 clients, 16 entries in all.
		ArrayList<String> list = getAllowedFileFormats(versiontype);
		list.addAll(getAllowedEmailClients(versiontype));

		return list;
	}
}
