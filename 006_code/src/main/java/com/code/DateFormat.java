/*
 * Two separate helpers. One turns a string into a form safe for file names; the other returns a
 * Date one day later by editing the day field of its text form and parsing that text back.
 */
package com.code;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormat {
	
	public static String getRidOfIllegalFileNameCharacters(String strName) {
		String strLegalName = "";
		// A null strName throws inside the try; the exception is caught and printed, and the empty
		// initial value is returned.
		try {
			strLegalName = strName.replace(":", "_").replace("\\", "_")
					.replace("?", "_").replace("/", "_").replace("|", "_")
					.replace("*", "_").replace("<", "_").replace(">", "_")
					.replace("\t", "_").replace("//s", "_").replace(" ", "_")
					.replace("\"", "_");
			// Caps the result at 80 characters: a 95-character name keeps its first 80, and a
			// 79-character one is unchanged.
			if (strLegalName.length() >= 80) {
				strLegalName=strLegalName.substring(0, 80) ;
			}
		} catch (Exception e) {
			 System.out.println(e);
		} catch (Error e) {
			 System.out.println(e);
		}
		return strLegalName;

	}
	

	public static Date dateFormateForTask(Date date) throws ParseException {
	String start_date = date.toString();

	String[] arr = start_date.split(" ");

	String start_date_1 = "";
	for (int i = 0; i < arr.length; i++) {
		// Date.toString gives day name, month, day, time, zone and year in that order, so token 2
		// is the day of the month. For example 13 becomes 14, and every other token is copied
		// unchanged.
		if (i == 2) {

			int dat = Integer.parseInt(arr[i]);

			start_date_1 += " " + String.valueOf(dat + 1);
		} else {
			start_date_1 += " " + arr[i];
		}
	}

	System.out.println("final start date :" + start_date_1.trim());
	// The pattern follows the same token order. SimpleDateFormat is lenient by default, so a day
	// of 32 made from the last day of a month rolls over into the next month.
	SimpleDateFormat formatter6 = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
	Date new_start_date = formatter6.parse(start_date_1.trim());
	
	return new_start_date;
	}
}
