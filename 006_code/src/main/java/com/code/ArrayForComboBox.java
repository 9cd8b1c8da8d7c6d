/*
 * Static label arrays with parallel icon-path arrays for combo boxes; index i of each label array
 * pairs with index i of its icon array.
 */
package com.code;

public class ArrayForComboBox {
	public static String[] sop_input={"PST"};
	public static String[] sop_img_input={"/pst-cb.png"};
	
	public static String[] sop_input_restore={"PST"};
	public static String[] sop_img_input_restore={"/pst-cb.png"};
	

	
	public static String[] sop_output={"Office 365","PST","PDF","EML","MBOX","IMAP","CSV"};
	public static String[] sop_img_output={"/office365-cb.png","/pst-cb.png","/pdf-cb.png","/eml-cb.png","/mbox-cb.png","/imap-cb.png","/csv-cb.png"};
}
