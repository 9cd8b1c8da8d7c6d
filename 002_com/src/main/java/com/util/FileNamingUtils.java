package com.util;

import java.util.regex.Pattern;

public class FileNamingUtils {

	private static final Pattern MAIL = Pattern.compile("^[^@\\s]+@([^@\\s]+\\.[^@\\s]+)$");

	/**
	 * True when mailId is an e-mail address in the same domain as the admin address, compared
	 * without regard to case.
	 */
	public static boolean checkMailId(String admin, String mailId) {
		if (admin == null || mailId == null || !MAIL.matcher(mailId).matches()) {
			return false;
		}
		String domain = admin.substring(admin.lastIndexOf('@') + 1);
		return mailId.substring(mailId.lastIndexOf('@') + 1).equalsIgnoreCase(domain);
	}
}
