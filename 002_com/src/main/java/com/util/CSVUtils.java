package com.util;

import java.util.List;

public class CSVUtils {

	/** The destination IDs that accepted impersonation: the list OfficeOutputLogin fills. */
	public static final List<String> impersonatedIdList = OfficeOutputLogin.officeIDList;
}
