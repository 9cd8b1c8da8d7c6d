/*
 * Converts one EML message to PDF in two steps. Aspose.Email first writes the message out as HTML
 * with default options. Aspose.Words then loads that HTML file and saves it with save format 40,
 * so the HTML save must finish before the Document reads it.
 */
package com.code;

import com.aspose.email.MailMessage;
import com.aspose.email.SaveOptions;
import com.aspose.words.Document;

public class ConvertEmlToPdf {
public static void main(String[] args) throws Exception {
	MailMessage mm = MailMessage.load("C:\\Users\\Admin\\Desktop\\Mon Mar 13 20 08 16 IST 2023\\jdoe@sampleware.example\\Snoozed\\Fwd  Pre-order iPhone 14 in yellow now..eml");
	mm.save("C:\\Users\\Admin\\Desktop\\Mon Mar 13 20 08 16 IST 2023\\jdoe@sampleware.example\\Snoozed\\Fwd  Pre.html", SaveOptions.getDefaultHtml());
	Document doc = new Document("C:\\Users\\Admin\\Desktop\\Mon Mar 13 20 08 16 IST 2023\\jdoe@sampleware.example\\Snoozed\\Fwd  Pre.html");
	doc.save("C:\\Users\\Admin\\Desktop\\Mon Mar 13 20 08 16 IST 2023\\jdoe@sampleware.example\\Snoozed\\avi.pdf", 40);
}
}
