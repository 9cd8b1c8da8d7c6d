package com.ErrorLogs;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Writes a caught error, with its stack trace, to the converter's log. */
public class ErrorLogs {

	public static void exception(Logger logger, Throwable e) {
		logger.log(Level.SEVERE, String.valueOf(e.getMessage()), e);
	}
}
