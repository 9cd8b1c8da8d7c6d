/*
 * Two parallel arrays describe each export format: the display name and the icon resource at the
 * same index belong together.
 */
package code;

public class Data {
	static String[] im = { "/pdf-icon.png", "/csv-icon.png", "/outlook-icon.png", "/google-icon.png",
			"/google-icon.png", "/yahoo-icon.png", "/icloud-icon.png", "/pst-cb.png", "/excel-icon.png", "/Docxx.png",
			"/vcf.jpg" };
	static String[] service = { "PDF", "CSV", "Outlook CSV", "Google CSV (Old)", "Google CSV (New)", "Yahoo CSV",
			"iCloud CSV", "PST", "Excel", "DOCX", "VCF" };
}
