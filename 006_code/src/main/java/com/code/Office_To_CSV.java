/*
 * Turns Exchange items, fetched through the EWS Java API, into rows of an Aspose Cells worksheet
 * with one column per field. The constructor picks a header layout from a folder class string, and
 * the matching createCsvFor method stores the workbook and sheet in the two fields and writes the
 * headers in row 1. After that, each item is passed with a row number to its addDataFor writer,
 * which loads one property at a time from the server and puts it into a fixed column letter, so
 * the header methods and the writers must agree letter by letter. Bodies over 32000 characters and
 * all attachments are written to disk under a given folder, and the cell holds that folder's path
 * instead of the content. uniqueFolder, resolveAttachmentPath and
 * getRidOfIllegalFileNameCharacters build those paths, and the getters return whatever workbook
 * and sheet the last header call stored.
 */
package com.code;

import com.aspose.cells.Encoding;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.EmailAddressKey;
import microsoft.exchange.webservices.data.core.enumeration.property.PhoneNumberKey;
import microsoft.exchange.webservices.data.core.enumeration.property.PhysicalAddressKey;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Contact;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.MeetingCancellation;
import microsoft.exchange.webservices.data.core.service.item.MeetingRequest;
import microsoft.exchange.webservices.data.core.service.item.MeetingResponse;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.core.service.schema.AppointmentSchema;
import microsoft.exchange.webservices.data.core.service.schema.ContactSchema;
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.core.service.schema.MeetingRequestSchema;
import microsoft.exchange.webservices.data.core.service.schema.MeetingMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.TaskSchema;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.Attendee;
import microsoft.exchange.webservices.data.property.complex.AttendeeCollection;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.ItemAttachment;
import microsoft.exchange.webservices.data.property.complex.StringList;

/**
 * The only state is the two fields, which are set by the createCsvFor methods. The addDataFor
 * methods write to the worksheet passed to them, not to the field, so the caller has to hand the
 * same sheet back to them.
 */
public class Office_To_CSV {
	/**
	 * Set only by a createCsvFor call. It stays null when the constructor's folder class matches
	 * no branch, and getWorkbook then returns null.
	 */
	Workbook workbook;
	Worksheet worksheet;
	/**
	 * Compares folderItemType exactly and case-sensitively against five folder classes, and both
	 * appointment classes share one layout. Any other string, such as IPF.Note with a further
	 * suffix, matches no branch, so no header is written and both fields stay null. A null
	 * folderItemType throws NullPointerException at the first equals call.
	 */
	public Office_To_CSV(Workbook workbook, Worksheet worksheet,
			String folderItemType) throws FileNotFoundException, Exception {

		if (folderItemType.equals("IPF.Note")) {
			createCsvForMail(workbook, worksheet);
		} else if (folderItemType.equals("IPF.Appointment")
				|| folderItemType.equals("IPF.Appointment.Birthday")) {
			createCsvForAppointment(workbook, worksheet);
		} else if (folderItemType.equals("IPF.Task")) {
			createCsvForTask(workbook, worksheet);
		} else if (folderItemType.equals("IPF.StickyNote")) {
			createCsvForNotes(workbook, worksheet);
		} else if (folderItemType.equals("IPF.Contact")) {
			createCsvForContact(workbook, worksheet);
		}
	}

	public void createCsvForMail(Workbook workboook, Worksheet worksheeet)
			throws FileNotFoundException, Exception {

		// Keeps the given workbook, set to UTF-8, and sheet. The nine mail headers go in A1 to
		// I1 of that sheet, and addDataForMail and the meeting writers rely on this order.
		workbook = workboook;
		workbook.getSettings().setEncoding(Encoding.getUTF8());

		worksheet = worksheeet;
		
		// The headers overwrite row 1 cell by cell. Header cells already present beyond I1, for
		// example from an earlier call with a wider layout on the same sheet, are not cleared.
		worksheet.getCells().get("A1").putValue("Date");
		worksheet.getCells().get("B1").putValue("Subject");
		worksheet.getCells().get("C1").putValue("Body");
		worksheet.getCells().get("D1").putValue("From");
		worksheet.getCells().get("E1").putValue("To");
		worksheet.getCells().get("F1").putValue("CC:");
		worksheet.getCells().get("G1").putValue("Bcc");
		worksheet.getCells().get("H1").putValue("Attachment path");
		worksheet.getCells().get("I1").putValue("Categories");

	}

	/**
	 * Keeps the given workbook, set to UTF-8, and sheet and writes the eleven appointment
	 * headers in A1 to K1, the letters addDataForAppointment fills.
	 */
	public void createCsvForAppointment(Workbook workboook,
			Worksheet worksheeet) throws Exception {

		workbook = workboook;
		workbook.getSettings().setEncoding(Encoding.getUTF8());

		worksheet = worksheeet;

		// addDataForAppointment puts the raw start and end values in B and C and the two flags in
		// D and E. K holds the attachment folder path or NA, never a list of file names.
		worksheet.getCells().get("A1").putValue("Subject");
		worksheet.getCells().get("B1").putValue("Start Time");
		worksheet.getCells().get("C1").putValue("End Time");
		worksheet.getCells().get("D1").putValue("All day event");
		worksheet.getCells().get("E1").putValue("Reminder on/off");
		worksheet.getCells().get("F1").putValue("Reminder Time");
		worksheet.getCells().get("G1").putValue("To/Requiredattend");
		worksheet.getCells().get("H1").putValue("Categories");
		worksheet.getCells().get("I1").putValue("Location");
		worksheet.getCells().get("J1").putValue("Body");
		worksheet.getCells().get("K1").putValue("Attachments");

	}

	/**
	 * Keeps the given workbook, set to UTF-8, and sheet and writes the task headers in row 1
	 * for addDataForTask.
	 */
	public void createCsvForTask(Workbook workboook, Worksheet worksheeet)
			throws Exception {

		workbook = workboook;
		workbook.getSettings().setEncoding(Encoding.getUTF8());

		worksheet = worksheeet;

		// The task layout runs from A1 to V1, skips W and goes on from X1 to Z1. addDataForTask
		// writes priority and reminder data to X, Y and Z, so W stays empty in every row and
		// neither side can be shifted alone.
		worksheet.getCells().get("A1").putValue("Subject");
		worksheet.getCells().get("B1").putValue("Start Time");
		worksheet.getCells().get("C1").putValue("Due Date");
		worksheet.getCells().get("D1").putValue("Percentage Complete");
		worksheet.getCells().get("E1").putValue("Estimate Effort");
		worksheet.getCells().get("F1").putValue("Actual Effort");
		worksheet.getCells().get("G1").putValue("Owner");
		worksheet.getCells().get("H1").putValue("Last User");
		worksheet.getCells().get("I1").putValue("Last Delegate");
		// J, K, L and N get a header, but addDataForTask always writes empty strings below them,
		// and E is likewise always empty.
		worksheet.getCells().get("J1").putValue("Attende size");
		worksheet.getCells().get("K1").putValue("Original Display Name");
		worksheet.getCells().get("L1").putValue("Display Name");
		worksheet.getCells().get("M1").putValue("Email Address");
		worksheet.getCells().get("N1").putValue("History");
		worksheet.getCells().get("O1").putValue("Status");
		worksheet.getCells().get("P1").putValue("Sensitivity");
		worksheet.getCells().get("Q1").putValue("Comapanies");
		worksheet.getCells().get("R1").putValue("Categories");
		worksheet.getCells().get("S1").putValue("Mileage");
		worksheet.getCells().get("T1").putValue("Billing");
		worksheet.getCells().get("U1").putValue("Body");
		worksheet.getCells().get("V1").putValue("Attachments");
		// X1 comes right after V1. Moving this header to W1 would put Priority over a column the
		// writer never fills and leave X without a header.
		worksheet.getCells().get("X1").putValue("Priority");
		worksheet.getCells().get("Y1").putValue("Reminder");
		worksheet.getCells().get("Z1").putValue("Reminder date");

	}

	/**
	 * Keeps the given workbook, set to UTF-8, and sheet whose only header is Body in A1, the
	 * one column addDataForNotes fills.
	 */
	public void createCsvForNotes(Workbook workboook, Worksheet worksheeet)
			throws Exception {
		workbook = workboook;
		workbook.getSettings().setEncoding(Encoding.getUTF8());

		worksheet = worksheeet;
		// A notes row carries only the body text or the path to the folder holding it. The subject
		// is read but never written to the sheet.
		worksheet.getCells().get("A1").putValue("Body");

	}

	/**
	 * Keeps the given workbook, set to UTF-8, and sheet and writes 57 contact headers in A1 to
	 * BE1. Each letter here must match the letter addDataForContact writes for that field.
	 */
	public void createCsvForContact(Workbook workboook, Worksheet worksheeet)
			throws FileNotFoundException, Exception {

		workbook = workboook;
		workbook.getSettings().setEncoding(Encoding.getUTF8());

		worksheet = worksheeet;

		// S1 to V1, AA1, AS1, AU1, AX1, AY1 and BA1 have headers, but addDataForContact only ever
		// writes NA or an empty string under them.
		worksheet.getCells().get("A1").putValue("Full Name");
		worksheet.getCells().get("B1").putValue("Job Title ");
		worksheet.getCells().get("C1").putValue("Office Location");
		worksheet.getCells().get("D1").putValue("Department");
		worksheet.getCells().get("E1").putValue("Company");
		worksheet.getCells().get("F1").putValue("Mobile Phone");
		worksheet.getCells().get("G1").putValue("Business Phone");
		worksheet.getCells().get("H1").putValue("Business Phone 2");
		worksheet.getCells().get("I1").putValue("Home Phone");
		worksheet.getCells().get("J1").putValue("Home Phone 2");
		worksheet.getCells().get("K1").putValue("Other Phone");
		worksheet.getCells().get("L1").putValue("Business Fax");
		worksheet.getCells().get("M1").putValue("Home Fax");
		worksheet.getCells().get("N1").putValue("Other Fax");
		worksheet.getCells().get("O1").putValue("Pager");
		worksheet.getCells().get("P1").putValue("Primary Phone");
		worksheet.getCells().get("Q1").putValue("Assistant's Phone");
		worksheet.getCells().get("R1").putValue("Radio Phone");
		worksheet.getCells().get("S1").putValue("Phone 1");
		worksheet.getCells().get("T1").putValue("Phone 2");
		worksheet.getCells().get("U1").putValue("Phone 3");
		worksheet.getCells().get("V1").putValue("Phone 4");
		worksheet.getCells().get("W1").putValue("Email 1");
		worksheet.getCells().get("X1").putValue("Email 2");
		worksheet.getCells().get("Y1").putValue("Email 3");
		worksheet.getCells().get("Z1").putValue("Assistant's Name");
		worksheet.getCells().get("AA1").putValue("Suffix");
		worksheet.getCells().get("AB1").putValue("Work Web Page");
		worksheet.getCells().get("AC1").putValue("Work Street");
		worksheet.getCells().get("AD1").putValue("Work Town /City");
		worksheet.getCells().get("AE1").putValue("Work State");
		worksheet.getCells().get("AF1").putValue("Work Post Code");
		worksheet.getCells().get("AG1").putValue("Work Country /Region");
		worksheet.getCells().get("AH1").putValue("Home Street");
		worksheet.getCells().get("AI1").putValue("Home Town /City");
		worksheet.getCells().get("AJ1").putValue("Home State");
		worksheet.getCells().get("AK1").putValue("Home Post Code");
		worksheet.getCells().get("AL1").putValue("Home Country /Region");
		worksheet.getCells().get("AM1").putValue("Other Street");
		worksheet.getCells().get("AN1").putValue("Other Town /City");
		worksheet.getCells().get("AO1").putValue("Other State");
		worksheet.getCells().get("AP1").putValue("Other Post Code");
		worksheet.getCells().get("AQ1").putValue("Other Country /Region");
		worksheet.getCells().get("AR1").putValue("Middle Name");
		worksheet.getCells().get("AS1").putValue("Age");
		worksheet.getCells().get("AT1").putValue("BirthDay");
		worksheet.getCells().get("AU1").putValue("Astrological Sign");
		worksheet.getCells().get("AV1").putValue("Anniversary");
		worksheet.getCells().get("AW1").putValue("Spouse / partner");
		worksheet.getCells().get("AX1").putValue("Customised 7");
		worksheet.getCells().get("AY1").putValue("Interests");
		// Below this header, addDataForContact writes the job title, the same value it puts in
		// column B.
		worksheet.getCells().get("AZ1").putValue("Title");
		worksheet.getCells().get("BA1").putValue("Home Web Page");
		worksheet.getCells().get("BB1").putValue("Nickname");
		worksheet.getCells().get("BC1").putValue("First-Name");
		worksheet.getCells().get("BD1").putValue("Last-Name");
		// A long body goes into a folder under Body named after the cleaned given name in BC, and
		// this column then gets the folder path.
		worksheet.getCells().get("BE1").putValue("Notes(Body)");

	}

	/**
	 * Fills one row of the appointment sheet in columns A to K. row is the sheet row number. Row 1
	 * holds the headers from createCsvForAppointment, so a value of 1 would overwrite them. Each
	 * load with a one-property set is a separate request to the server.
	 */
	public void addDataForAppointment(File pathForAttachment,
			Worksheet worksheet, int row, Appointment item,
			ExchangeService service) throws FileNotFoundException, Exception {
		// Each later load asks for one more property, and each getter reads the property loaded
		// just before it. Any load that is not inside a try ends the whole row with an exception.
		item.load(new PropertySet(AppointmentSchema.Subject));
		// A null subject becomes Untitled, and that text goes into column A. Any other subject is
		// cleaned for use as a folder name and trimmed, so the cell shows the cleaned text. For
		// example, Plan: Q3? becomes Plan  Q3, with two spaces.
		String subject = null;
		if (item.getSubject() == null) {
			subject = "Untitled";
		} else {
			subject = getRidOfIllegalFileNameCharacters(item.getSubject())
					.trim();
		}
		// A subject that cleans down to nothing, such as ???, puts NA in the cell but uses
		// Untitled as the folder name, so the body and attachment folders for this item get a
		// non-empty name.
		if (subject.length() == 0) {
			worksheet.getCells().get("A" + row).putValue("NA");
			subject = "Untitled";
		} else {
			worksheet.getCells().get("A" + row).putValue(subject);
		}

		item.load(new PropertySet(AppointmentSchema.Start));
		// The start and end values go in as returned by the getters, not through toString as the
		// received dates in the mail writers do.
		worksheet.getCells().get("B" + row).putValue(item.getStart());

		item.load(new PropertySet(AppointmentSchema.End));
		worksheet.getCells().get("C" + row).putValue(item.getEnd());

		item.load(new PropertySet(AppointmentSchema.IsAllDayEvent));
		worksheet.getCells().get("D" + row)
				.putValue(item.getIsAllDayEvent());

		item.load(new PropertySet(AppointmentSchema.IsReminderSet));
		worksheet.getCells().get("E" + row)
				.putValue(item.getIsReminderSet());

		// Both the load and the read of ReminderDueBy are guarded, so an item where either fails
		// gets an empty F cell and the row goes on. Failures in the other loads of this method are
		// not caught.
		try {
			item.load(new PropertySet(AppointmentSchema.ReminderDueBy));
			worksheet.getCells().get("F" + row)
					.putValue(item.getReminderDueBy());
		} catch (Exception e) {
			worksheet.getCells().get("F" + row).putValue("");
		}

		// Each address is followed by one space, so attendees a@x and b@y give the text a@x b@y
		// with a trailing space. With no attendees the cell gets an empty string.
		item.load(new PropertySet(AppointmentSchema.RequiredAttendees));
		AttendeeCollection attende = item.getRequiredAttendees();
		String requiredAttende = "";
		for (Attendee attend : attende) {
			requiredAttende = requiredAttende + attend.getAddress() + " ";
		}
		worksheet.getCells().get("G" + row).putValue(requiredAttende);

		item.load(new PropertySet(AppointmentSchema.Categories));
		StringList list = item.getCategories();
		String categories = "";
		// Categories are joined in their list order with a trailing space each, unlike the mail
		// writers, which reverse the order and use commas.
		for (String categ : list) {
			categories = categories + categ + " ";
		}
		worksheet.getCells().get("H" + row).putValue(categories);

		item.load(new PropertySet(AppointmentSchema.Location));
		worksheet.getCells().get("I" + row).putValue(item.getLocation());

		// FirstClassProperties plus Body, with the requested body type set to Text, makes the
		// server return a plain-text body, so J gets text rather than HTML.
		PropertySet BindPropSet = new PropertySet(
				BasePropertySet.FirstClassProperties, AppointmentSchema.Body);

		BindPropSet.setRequestedBodyType(BodyType.Text);
		item.load(BindPropSet);
		// length() counts UTF-16 chars, so the 32000 threshold below is in characters, not bytes.
		String body = item.getBody().toString();

		// Bodies over 32000 characters go to a text file, and the cell gets that file's folder
		// path instead of the text. This keeps the cell below the 32,767-character limit of an
		// Excel cell. The file is Body/<subject>/Message_body.txt under pathForAttachment. The
		// subject must already be cleaned at this point because it names the folder. Items whose
		// cleaned subjects match get numbered folders, so no earlier file is replaced.
		if (body.length() > 32000) {

			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Body"), subject);
			// uniqueFolder returns only a path that does not exist yet, so this mkdirs call also
			// creates the Body folder itself for the first long body.
			if (!file.exists()) {
				file.mkdirs();
			}
			// FileWriter encodes with the platform default charset, which is separate from the
			// UTF-8 setting on the workbook.
			FileWriter fw = new FileWriter(file.getAbsolutePath()
					+ File.separator + "Message_body.txt");
			fw.write(body);
			fw.close();

			worksheet.getCells().get("J" + row)
					.putValue(file.getAbsolutePath());
		} else

			worksheet.getCells().get("J" + row).putValue(body);

		// HasAttachments decides between a folder path and NA in K. The Attachments collection is
		// loaded only when it is true.
		item.load(new PropertySet(AppointmentSchema.HasAttachments));
		if (item.getHasAttachments()) {
			// The Attachment folder (with a number suffix if the name is taken) is created before
			// any download, so K names the folder even if every attachment then fails and the
			// folder stays empty.
			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Attachment"), subject);

			if (!file.exists()) {
				file.mkdirs();
			}

			item.load(new PropertySet(AppointmentSchema.Attachments));
			AttachmentCollection attachmentsCol = item.getAttachments();
			// Each attachment is handled alone: an exception from the type check, the path check,
			// the download or the write is caught, and the loop moves on to the next index without
			// any mark in the sheet.
			for (int i = 0; i < attachmentsCol.getCount(); i++) {
				try {
					// Only FileAttachment and ItemAttachment are handled. An attachment of any
					// other kind passes both checks and is skipped.
					if (attachmentsCol.getPropertyAtIndex(i) instanceof FileAttachment) {

						FileAttachment attachment = (FileAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						// The name is first checked and resolved inside the folder.
						// FileAttachment.load with a path then downloads the content into that
						// file.
						attachment.load(resolveAttachmentPath(file,
								attachment.getName()));
					} else if (attachmentsCol.getPropertyAtIndex(i) instanceof ItemAttachment) {
						ItemAttachment attachment = (ItemAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						// An item attachment is saved from its MIME content as name.msg. The
						// suffix is added before the path check, so the check sees the final file
						// name.
						attachment.load(ItemSchema.MimeContent);
						FileOutputStream fout = new FileOutputStream(
								resolveAttachmentPath(file,
										attachment.getName()
										+ ".msg"));

						fout.write(attachment.getItem().getMimeContent()
								.getContent(), 0,
								attachment.getItem().getMimeContent()
										.getContent().length);

						fout.close();
					}

				} catch (Exception e) {

				}
			}

			// K gets only the folder's absolute path. The file names are not listed in the sheet.
			worksheet.getCells().get("K" + row)
					.putValue(file.getAbsolutePath());
		} else {
			worksheet.getCells().get("K" + row).putValue("NA");

		}

	}

	/**
	 * Binds the item again by its id as an EmailMessage, reads it through message properties and
	 * writes only column A. The subject is cleaned but not tested for being empty, and it is used
	 * only to name the Body folder.
	 */
	public void addDataForNotes(File pathForAttachment, Worksheet worksheet,
			int row, Item item, ExchangeService service)
			throws FileNotFoundException, Exception {
		// IdOnly keeps the bind down to the id. Every field is fetched by a later load, as in
		// addDataForMail.
		PropertySet props = new PropertySet(BasePropertySet.IdOnly);
		EmailMessage eml = EmailMessage.bind(service, item.getId(), props);

		eml.load(new PropertySet(EmailMessageSchema.Subject));
		String subject = null;
		if (eml.getSubject() == null) {
			subject = "Untitled";
		} else {
			subject = getRidOfIllegalFileNameCharacters(eml.getSubject())
					.trim();
		}
		eml.load(new PropertySet(EmailMessageSchema.Body));
		// This request asks for the body as plain text. body is read from this load, not from the
		// Body load just before it.
		PropertySet BindPropSet = new PropertySet(
				BasePropertySet.FirstClassProperties, EmailMessageSchema.Body);

		BindPropSet.setRequestedBodyType(BodyType.Text);
		eml.load(BindPropSet);
		String body = eml.getBody().toString();

		// Uses the same rule as the other writers: over 32000 chars the text goes to
		// Body/subject/Message_body.txt and A gets the folder path, otherwise A gets the text
		// itself.
		if (body.length() > 32000) {

			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Body"), subject);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileWriter fw = new FileWriter(file.getAbsolutePath()
					+ File.separator + "Message_body.txt");
			fw.write(body);
			fw.close();

			worksheet.getCells().get("A" + row)
					.putValue(file.getAbsolutePath());
		} else

			worksheet.getCells().get("A" + row).putValue(body);

	}

	/**
	 * Fills one mail row in columns A to I, matching the headers from createCsvForMail.
	 * row is the sheet row number, and row 1 holds the headers.
	 */
	public void addDataForMail(File pathForAttachment, Worksheet worksheet,
			int row, Item item, ExchangeService service)
			throws FileNotFoundException, Exception {
		// The bind fetches the item again from the service by id, typed as an EmailMessage, so the
		// Item passed in supplies only its id.
		PropertySet props = new PropertySet(BasePropertySet.IdOnly);
		EmailMessage eml = EmailMessage.bind(service, item.getId(), props);

		// A gets the received time as its toString text. Nothing catches a failure in this load or
		// read, so such a failure ends the row before any other column is written.
		eml.load(new PropertySet(EmailMessageSchema.DateTimeReceived));
		worksheet.getCells().get("A" + row)
				.putValue(eml.getDateTimeReceived().toString());

		// Subject handling matches the appointment writer: null becomes Untitled, text that cleans
		// to empty puts NA in B and uses Untitled for folder names, and anything else is written
		// cleaned and trimmed.
		eml.load(new PropertySet(EmailMessageSchema.Subject));
		String subject = null;
		if (eml.getSubject() == null) {
			subject = "Untitled";
		} else {
			subject = getRidOfIllegalFileNameCharacters(eml.getSubject())
					.trim();
		}
		if (subject.length() == 0) {
			worksheet.getCells().get("B" + row).putValue("NA");
			subject = "Untitled";
		} else {
			worksheet.getCells().get("B" + row).putValue(subject);
		}
		PropertySet BindPropSet = new PropertySet(
				BasePropertySet.FirstClassProperties, EmailMessageSchema.Body);

		BindPropSet.setRequestedBodyType(BodyType.Text);
		eml.load(BindPropSet);
		String body = eml.getBody().toString();

		// Over 32000 chars the text goes to a file in a numbered Body folder and C gets the folder
		// path. At 32000 or fewer, C holds the text itself.
		if (body.length() > 32000) {

			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Body"), subject);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileWriter fw = new FileWriter(file.getAbsolutePath()
					+ File.separator + "Message_body.txt");
			fw.write(body);
			fw.close();

			worksheet.getCells().get("C" + row)
					.putValue(file.getAbsolutePath());
		} else

			worksheet.getCells().get("C" + row).putValue(body);

		// The load sits outside the try, so a failed load ends the method. Inside the try, a null
		// sender makes getAddress throw, and the catch writes NA.
		eml.load(new PropertySet(EmailMessageSchema.From));
		try {
			worksheet.getCells().get("D" + row)
					.putValue(eml.getFrom().getAddress());
		} catch (Exception e1) {
			worksheet.getCells().get("D" + row).putValue("NA");
		}

		// To, Cc and Bcc share emailCollection and emailAddresses. emailAddresses has to be reset
		// to empty before each loop, or the next column would repeat the earlier addresses in
		// front of its own.
		eml.load(new PropertySet(EmailMessageSchema.ToRecipients));
		EmailAddressCollection emailCollection = eml.getToRecipients();
		String emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}

		worksheet.getCells().get("E" + row).putValue(emailAddresses);

		// The Cc list is joined the same way as To, one address and one space per recipient.
		eml.load(new PropertySet(EmailMessageSchema.CcRecipients));
		emailCollection = eml.getCcRecipients();
		emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}
		worksheet.getCells().get("F" + row).putValue(emailAddresses);

		eml.load(new PropertySet(EmailMessageSchema.BccRecipients));
		emailCollection = eml.getBccRecipients();
		emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}

		worksheet.getCells().get("G" + row).putValue(emailAddresses);

		// A true HasAttachments makes H hold the attachment folder path. Otherwise H gets NA and
		// no folder is created.
		eml.load(new PropertySet(EmailMessageSchema.HasAttachments));
		if (eml.getHasAttachments()) {
			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Attachment"), subject);

			if (!file.exists()) {
				file.mkdirs();

			}

			eml.load(new PropertySet(EmailMessageSchema.Attachments));
			AttachmentCollection attachmentsCol = eml.getAttachments();
			for (int i = 0; i < attachmentsCol.getCount(); i++) {
				try {

					// The same per-attachment handling as the appointment writer, with every
					// failure caught per index.
					if (attachmentsCol.getPropertyAtIndex(i) instanceof FileAttachment) {

						FileAttachment attachment = (FileAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						attachment.load(resolveAttachmentPath(file,
								attachment.getName()));
					} else if (attachmentsCol.getPropertyAtIndex(i) instanceof ItemAttachment) {
						Attachment attach = attachmentsCol
								.getPropertyAtIndex(i);
						ItemAttachment attachment = (ItemAttachment) attachmentsCol
								.getPropertyAtIndex(i);

						// Here MimeContent is requested through a PropertySet built from
						// EmailMessageSchema. The meeting, task and appointment writers pass
						// ItemSchema.MimeContent to load directly instead.
						attachment.load(new PropertySet(
								EmailMessageSchema.MimeContent));

						FileOutputStream fout = new FileOutputStream(
								resolveAttachmentPath(file,
										attachment.getName() + ".msg"));

						// Prints the size in bytes of each item attachment's MIME content to
						// standard output before writing it.
						System.out.println(" :"
								+ attachment.getItem().getMimeContent()
										.getContent().length);
						fout.write(attachment.getItem().getMimeContent()
								.getContent(), 0,
								attachment.getItem().getMimeContent()
										.getContent().length);

						fout.close();
					}

				} catch (Exception e) {

				}
			}

			// H holds the folder path whether or not any download in the loop succeeded.
			worksheet.getCells().get("H" + row)
					.putValue(file.getAbsolutePath());
		} else {
			worksheet.getCells().get("H" + row).putValue("NA");

		}
		// Each category is put in front of the text gathered so far, so the order is reversed and
		// a comma trails: Red then Blue gives Blue,Red,. An empty list gives an empty cell, and
		// any failure in the load or loop gives NA.
		try {
			eml.load(new PropertySet(EmailMessageSchema.Categories));
			StringList categoriesList = eml.getCategories();
			String categories = "";
			for (String args : categoriesList) {
				categories = args + "," + categories;
			}
			worksheet.getCells().get("I" + row).putValue(categories);
		} catch (Exception e) {
			worksheet.getCells().get("I" + row).putValue("NA");

		}

	}

	/**
	 * Writes the mail layout, A to I, from a MeetingRequest, loading each field through
	 * MeetingRequestSchema. Unlike addDataForMail it works on the item passed in and does not bind
	 * it again by id.
	 */
	public void addDataForMeetingRequest(File pathForAttachment,
			Worksheet worksheet, int row, MeetingRequest eml,
			ExchangeService service) throws FileNotFoundException, Exception {

		// As in the mail writer, this load and read are not guarded, so a failure here stops the
		// row at column A.
		eml.load(new PropertySet(MeetingRequestSchema.DateTimeReceived));
		worksheet.getCells().get("A" + row)
				.putValue(eml.getDateTimeReceived().toString());

		// The cleaned subject, or Untitled, names both the Body and Attachment folders for this
		// item.
		eml.load(new PropertySet(MeetingRequestSchema.Subject));

		String subject = null;
		if (eml.getSubject() == null) {
			subject = "Untitled";
		} else {
			subject = getRidOfIllegalFileNameCharacters(eml.getSubject())
					.trim();
		}
		if (subject.length() == 0) {
			worksheet.getCells().get("B" + row).putValue("NA");
			subject = "Untitled";
		} else {
			worksheet.getCells().get("B" + row).putValue(subject);
		}

		PropertySet BindPropSet = new PropertySet(
				BasePropertySet.FirstClassProperties,
				MeetingRequestSchema.Body);

		BindPropSet.setRequestedBodyType(BodyType.Text);
		eml.load(BindPropSet);
		String body = eml.getBody().toString();

		// The 32000-character rule and the numbered Body folder work as in addDataForMail.
		if (body.length() > 32000) {

			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Body"), subject);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileWriter fw = new FileWriter(file.getAbsolutePath()
					+ File.separator + "Message_body.txt");
			fw.write(body);
			fw.close();

			worksheet.getCells().get("C" + row)
					.putValue(file.getAbsolutePath());
		} else

			worksheet.getCells().get("C" + row).putValue(body);

		eml.load(new PropertySet(MeetingRequestSchema.From));
		try {
			worksheet.getCells().get("D" + row)
					.putValue(eml.getFrom().getAddress());
		} catch (Exception e1) {
			worksheet.getCells().get("D" + row).putValue("NA");
		}

		// Recipients are joined with a trailing space per address. Each list resets emailAddresses
		// before its loop.
		eml.load(new PropertySet(MeetingRequestSchema.ToRecipients));
		EmailAddressCollection emailCollection = eml.getToRecipients();
		String emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}

		worksheet.getCells().get("E" + row).putValue(emailAddresses);

		eml.load(new PropertySet(MeetingRequestSchema.CcRecipients));
		emailCollection = eml.getCcRecipients();
		emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}
		worksheet.getCells().get("F" + row).putValue(emailAddresses);
		// Prints the joined Cc addresses to standard output. No other column is printed.
		System.out.println("ccRecipients : " + emailAddresses);

		eml.load(new PropertySet(MeetingRequestSchema.BccRecipients));
		emailCollection = eml.getBccRecipients();
		emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}

		worksheet.getCells().get("G" + row).putValue(emailAddresses);

		// Attachments are saved under a numbered Attachment folder named after the cleaned
		// subject, and H gets that path or NA.
		eml.load(new PropertySet(MeetingRequestSchema.HasAttachments));
		if (eml.getHasAttachments()) {
			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Attachment"), subject);

			if (!file.exists()) {
				file.mkdirs();

			}

			eml.load(new PropertySet(MeetingRequestSchema.Attachments));
			AttachmentCollection attachmentsCol = eml.getAttachments();
			for (int i = 0; i < attachmentsCol.getCount(); i++) {
				try {

					if (attachmentsCol.getPropertyAtIndex(i) instanceof FileAttachment) {

						FileAttachment attachment = (FileAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						attachment.load(resolveAttachmentPath(file,
								attachment.getName()));
					} else if (attachmentsCol.getPropertyAtIndex(i) instanceof ItemAttachment) {
						ItemAttachment attachment = (ItemAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						attachment.load(ItemSchema.MimeContent);
						FileOutputStream fout = new FileOutputStream(
								resolveAttachmentPath(file,
										attachment.getName()
										+ ".msg"));

						fout.write(attachment.getItem().getMimeContent()
								.getContent(), 0,
								attachment.getItem().getMimeContent()
										.getContent().length);

						fout.close();
					}

				} catch (Exception e) {

				}
			}

			worksheet.getCells().get("H" + row)
					.putValue(file.getAbsolutePath());
		} else {
			worksheet.getCells().get("H" + row).putValue("NA");

		}
		// Categories are reversed and comma-joined as in the mail writer, with NA when anything
		// fails.
		try {
			eml.load(new PropertySet(MeetingRequestSchema.Categories));
			StringList categoriesList = eml.getCategories();
			String categories = "";
			for (String args : categoriesList) {
				categories = args + "," + categories;
			}
			worksheet.getCells().get("I" + row).putValue(categories);
		} catch (Exception e) {
			worksheet.getCells().get("I" + row).putValue("NA");

		}
	}

	/**
	 * Writes the same row layout as addDataForMail, columns A to I, reading each field through
	 * MeetingMessageSchema.
	 */
	public void addDataForMeetingResponse(File pathForAttachment,
			Worksheet worksheet, int row, MeetingResponse eml,
			ExchangeService service) throws FileNotFoundException, Exception {

		// This load and read are not guarded, so a failure here ends the method before anything
		// else is written.
		eml.load(new PropertySet(MeetingMessageSchema.DateTimeReceived));
		worksheet.getCells().get("A" + row)
				.putValue(eml.getDateTimeReceived().toString());

		// The subject is cleaned, trimmed and tested for being empty exactly as in
		// addDataForMeetingRequest.
		eml.load(new PropertySet(MeetingMessageSchema.Subject));

		String subject = null;
		if (eml.getSubject() == null) {
			subject = "Untitled";
		} else {
			subject = getRidOfIllegalFileNameCharacters(eml.getSubject())
					.trim();
		}
		if (subject.length() == 0) {
			worksheet.getCells().get("B" + row).putValue("NA");
			subject = "Untitled";
		} else {
			worksheet.getCells().get("B" + row).putValue(subject);
		}
		PropertySet BindPropSet = new PropertySet(
				BasePropertySet.FirstClassProperties,
				MeetingMessageSchema.Body);

		BindPropSet.setRequestedBodyType(BodyType.Text);
		eml.load(BindPropSet);
		String body = eml.getBody().toString();

		// Bodies over 32000 chars are saved to a numbered Body folder, and C gets the path.
		if (body.length() > 32000) {

			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Body"), subject);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileWriter fw = new FileWriter(file.getAbsolutePath()
					+ File.separator + "Message_body.txt");
			fw.write(body);
			fw.close();

			worksheet.getCells().get("C" + row)
					.putValue(file.getAbsolutePath());
		} else

			worksheet.getCells().get("C" + row).putValue(body);

		eml.load(new PropertySet(MeetingMessageSchema.From));
		try {
			worksheet.getCells().get("D" + row)
					.putValue(eml.getFrom().getAddress());
		} catch (Exception e1) {
			worksheet.getCells().get("D" + row).putValue("NA");
		}

		// As in the other mail-layout writers, emailAddresses is reset before each of the To, Cc
		// and Bcc loops.
		eml.load(new PropertySet(MeetingMessageSchema.ToRecipients));
		EmailAddressCollection emailCollection = eml.getToRecipients();
		String emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}

		worksheet.getCells().get("E" + row).putValue(emailAddresses);

		eml.load(new PropertySet(MeetingMessageSchema.CcRecipients));
		emailCollection = eml.getCcRecipients();
		emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}
		worksheet.getCells().get("F" + row).putValue(emailAddresses);
		// Prints the joined Cc addresses to standard output.
		System.out.println("ccRecipients : " + emailAddresses);

		eml.load(new PropertySet(MeetingMessageSchema.BccRecipients));
		emailCollection = eml.getBccRecipients();
		emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}

		worksheet.getCells().get("G" + row).putValue(emailAddresses);

		// Attachment handling and column H follow addDataForMail, with a per-attachment catch.
		eml.load(new PropertySet(MeetingMessageSchema.HasAttachments));
		if (eml.getHasAttachments()) {
			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Attachment"), subject);

			if (!file.exists()) {
				file.mkdirs();

			}

			eml.load(new PropertySet(MeetingMessageSchema.Attachments));
			AttachmentCollection attachmentsCol = eml.getAttachments();
			for (int i = 0; i < attachmentsCol.getCount(); i++) {
				try {

					if (attachmentsCol.getPropertyAtIndex(i) instanceof FileAttachment) {

						FileAttachment attachment = (FileAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						attachment.load(resolveAttachmentPath(file,
								attachment.getName()));
					} else if (attachmentsCol.getPropertyAtIndex(i) instanceof ItemAttachment) {
						ItemAttachment attachment = (ItemAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						attachment.load(ItemSchema.MimeContent);
						FileOutputStream fout = new FileOutputStream(
								resolveAttachmentPath(file,
										attachment.getName()
										+ ".msg"));

						fout.write(attachment.getItem().getMimeContent()
								.getContent(), 0,
								attachment.getItem().getMimeContent()
										.getContent().length);

						fout.close();
					}

				} catch (Exception e) {

				}
			}

			worksheet.getCells().get("H" + row)
					.putValue(file.getAbsolutePath());
		} else {
			worksheet.getCells().get("H" + row).putValue("NA");

		}
		// Categories are reversed and comma-joined, with NA on any failure.
		try {
			eml.load(new PropertySet(MeetingMessageSchema.Categories));
			StringList categoriesList = eml.getCategories();
			String categories = "";
			for (String args : categoriesList) {
				categories = args + "," + categories;
			}
			worksheet.getCells().get("I" + row).putValue(categories);
		} catch (Exception e) {
			worksheet.getCells().get("I" + row).putValue("NA");

		}
	}

	/**
	 * Writes the mail layout, A to I, for a MeetingCancellation. It calls load() with no property
	 * set before each field instead of loading one property, so every field costs a full item
	 * request. The text-body load is the only one that names its properties.
	 */
	public void addDataForMeetingCancelled(File pathForAttachment,
			Worksheet worksheet, int row, MeetingCancellation eml,
			ExchangeService service) throws FileNotFoundException, Exception {

		// Only the read of the received time follows this load, and neither is guarded, so a
		// failure stops the row at column A.
		eml.load();
		worksheet.getCells().get("A" + row)
				.putValue(eml.getDateTimeReceived().toString());

		eml.load();

		String subject = null;
		if (eml.getSubject() == null) {
			subject = "Untitled";
		} else {
			subject = getRidOfIllegalFileNameCharacters(eml.getSubject())
					.trim();
		}
		if (subject.length() == 0) {
			worksheet.getCells().get("B" + row).putValue("NA");
			subject = "Untitled";
		} else {
			worksheet.getCells().get("B" + row).putValue(subject);
		}

		// The body is requested as plain text through ItemSchema.Body, and it is read right after
		// this load, before the next bare load() call.
		PropertySet BindPropSet = new PropertySet(
				BasePropertySet.FirstClassProperties,
				ItemSchema.Body);

		BindPropSet.setRequestedBodyType(BodyType.Text);
		eml.load(BindPropSet);
		String body = eml.getBody().toString();

		if (body.length() > 32000) {

			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Body"), subject);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileWriter fw = new FileWriter(file.getAbsolutePath()
					+ File.separator + "Message_body.txt");
			fw.write(body);
			fw.close();

			worksheet.getCells().get("C" + row)
					.putValue(file.getAbsolutePath());
		} else

			worksheet.getCells().get("C" + row).putValue(body);

		// A null sender, or any other failure reading it, puts NA in D, while a failure of load()
		// itself ends the method.
		eml.load();
		try {
			worksheet.getCells().get("D" + row)
					.putValue(eml.getFrom().getAddress());
		} catch (Exception e1) {
			worksheet.getCells().get("D" + row).putValue("NA");
		}

		// The three recipient lists are joined with a trailing space per address, and
		// emailAddresses is reset before each loop.
		eml.load();
		EmailAddressCollection emailCollection = eml.getToRecipients();
		String emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}

		worksheet.getCells().get("E" + row).putValue(emailAddresses);

		eml.load();
		emailCollection = eml.getCcRecipients();
		emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}
		worksheet.getCells().get("F" + row).putValue(emailAddresses);
		System.out.println("ccRecipients : " + emailAddresses);

		eml.load();
		emailCollection = eml.getBccRecipients();
		emailAddresses = "";
		for (EmailAddress email : emailCollection) {
			emailAddresses = emailAddresses + email.getAddress() + " ";
		}

		worksheet.getCells().get("G" + row).putValue(emailAddresses);

		// H gets the attachment folder path when HasAttachments is true, and NA otherwise.
		eml.load();
		if (eml.getHasAttachments()) {
			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Attachment"), subject);

			if (!file.exists()) {
				file.mkdirs();

			}

			eml.load();
			AttachmentCollection attachmentsCol = eml.getAttachments();
			for (int i = 0; i < attachmentsCol.getCount(); i++) {
				try {

					if (attachmentsCol.getPropertyAtIndex(i) instanceof FileAttachment) {

						FileAttachment attachment = (FileAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						attachment.load(resolveAttachmentPath(file,
								attachment.getName()));
					} else if (attachmentsCol.getPropertyAtIndex(i) instanceof ItemAttachment) {
						ItemAttachment attachment = (ItemAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						attachment.load(ItemSchema.MimeContent);
						FileOutputStream fout = new FileOutputStream(
								resolveAttachmentPath(file,
										attachment.getName()
										+ ".msg"));

						fout.write(attachment.getItem().getMimeContent()
								.getContent(), 0,
								attachment.getItem().getMimeContent()
										.getContent().length);

						fout.close();
					}

				} catch (Exception e) {

				}
			}

			worksheet.getCells().get("H" + row)
					.putValue(file.getAbsolutePath());
		} else {
			worksheet.getCells().get("H" + row).putValue("NA");

		}
		// Here the load is inside the try, so a failed load also gives NA. The categories are put
		// in reverse order with commas.
		try {
			eml.load();
			StringList categoriesList = eml.getCategories();
			String categories = "";
			for (String args : categoriesList) {
				categories = args + "," + categories;
			}
			worksheet.getCells().get("I" + row).putValue(categories);
		} catch (Exception e) {
			worksheet.getCells().get("I" + row).putValue("NA");

		}

	}

	/**
	 * Fills a task row in A to V and X to Z. E, J, K, L and N are always written as empty strings
	 * and W is never written. The loads outside a try end the method when they fail.
	 */
	public void addDataForTask(File pathForAttachment, Worksheet worksheet,
			int row, Task item, ExchangeService service)
			throws FileNotFoundException, Exception {

		// A null subject becomes Untitled. A subject that cleans to empty puts NA in A but uses
		// Untitled for the Body and Attachment folder names.
		item.load(new PropertySet(TaskSchema.Subject));
		String subject = null;
		if (item.getSubject() == null) {
			subject = "Untitled";
		} else {
			subject = getRidOfIllegalFileNameCharacters(item.getSubject())
					.trim();
		}
		if (subject.length() == 0) {
			worksheet.getCells().get("A" + row).putValue("NA");
			subject = "Untitled";
		} else {
			worksheet.getCells().get("A" + row).putValue(subject);
		}

		item.load(new PropertySet(TaskSchema.StartDate));
		worksheet.getCells().get("B" + row).putValue(item.getStartDate());

		item.load(new PropertySet(TaskSchema.DueDate));
		worksheet.getCells().get("C" + row).putValue(item.getDueDate());

		item.load(new PropertySet(TaskSchema.PercentComplete));
		worksheet.getCells().get("D" + row)
				.putValue(item.getPercentComplete());

		// E has no source value and is always set to an empty string, before the actual work goes
		// into F.
		worksheet.getCells().get("E" + row).putValue("");
		item.load(new PropertySet(TaskSchema.ActualWork));
		worksheet.getCells().get("F" + row)
				.putValue(item.getActualWork());

		item.load(new PropertySet(TaskSchema.Owner));
		worksheet.getCells().get("G" + row).putValue(item.getOwner());

		item.load(new PropertySet(TaskSchema.LastModifiedName));
		worksheet.getCells().get("H" + row)
				.putValue(item.getLastModifiedName());

		// DelegationState is put in as its enum value, while Importance further down is put in
		// through name(), the constant's name.
		item.load(new PropertySet(TaskSchema.DelegationState));
		worksheet.getCells().get("I" + row)
				.putValue(item.getDelegationState());
		// J, K and L get empty strings in every row, as does N below.
		worksheet.getCells().get("J" + row).putValue("");
		worksheet.getCells().get("K" + row).putValue("");
		worksheet.getCells().get("L" + row).putValue("");

		item.load(new PropertySet(TaskSchema.DisplayTo));
		worksheet.getCells().get("M" + row).putValue(item.getDisplayTo());

		worksheet.getCells().get("N" + row).putValue("");

		item.load(new PropertySet(TaskSchema.Status));
		worksheet.getCells().get("O" + row).putValue(item.getStatus());

		item.load(new PropertySet(TaskSchema.Sensitivity));
		worksheet.getCells().get("P" + row)
				.putValue(item.getSensitivity());

		item.load(new PropertySet(TaskSchema.Companies));
		worksheet.getCells().get("Q" + row)
				.putValue(item.getCompanies());

		// Categories are space-joined in list order, with a trailing space.
		item.load(new PropertySet(TaskSchema.Categories));
		StringList list = item.getCategories();
		String categories = "";
		for (String categ : list) {
			categories = categories + categ + " ";
		}
		worksheet.getCells().get("R" + row).putValue(categories);

		item.load(new PropertySet(TaskSchema.Mileage));
		worksheet.getCells().get("S" + row)
				.putValue(item.getMileage());

		item.load(new PropertySet(TaskSchema.BillingInformation));
		worksheet.getCells().get("T" + row)
				.putValue(item.getBillingInformation());

		PropertySet BindPropSet = new PropertySet(
				BasePropertySet.FirstClassProperties, TaskSchema.Body);

		BindPropSet.setRequestedBodyType(BodyType.Text);
		item.load(BindPropSet);
		String body = item.getBody().toString();

		// The body rule matches the other writers: over 32000 chars, U gets the path of a numbered
		// Body folder holding Message_body.txt.
		if (body.length() > 32000) {

			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Body"), subject);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileWriter fw = new FileWriter(file.getAbsolutePath()
					+ File.separator + "Message_body.txt");
			fw.write(body);
			fw.close();

			worksheet.getCells().get("U" + row)
					.putValue(file.getAbsolutePath());
		} else

			worksheet.getCells().get("U" + row).putValue(body);

		// Attachments are saved under a numbered Attachment folder, and V gets its path or NA.
		item.load(new PropertySet(TaskSchema.HasAttachments));
		if (item.getHasAttachments()) {
			File file = uniqueFolder(new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Attachment"), subject);

			if (!file.exists()) {
				file.mkdirs();
			}

			item.load(new PropertySet(TaskSchema.Attachments));
			AttachmentCollection attachmentsCol = item.getAttachments();
			for (int i = 0; i < attachmentsCol.getCount(); i++) {
				try {
					if (attachmentsCol.getPropertyAtIndex(i) instanceof FileAttachment) {

						FileAttachment attachment = (FileAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						attachment.load(resolveAttachmentPath(file,
								attachment.getName()));
					} else if (attachmentsCol.getPropertyAtIndex(i) instanceof ItemAttachment) {
						ItemAttachment attachment = (ItemAttachment) attachmentsCol
								.getPropertyAtIndex(i);
						attachment.load(ItemSchema.MimeContent);
						FileOutputStream fout = new FileOutputStream(
								resolveAttachmentPath(file,
										attachment.getName()
										+ ".msg"));

						fout.write(attachment.getItem().getMimeContent()
								.getContent(), 0,
								attachment.getItem().getMimeContent()
										.getContent().length);

						fout.close();
					}

				} catch (Exception e) {

				}
			}

			worksheet.getCells().get("V" + row)
					.putValue(file.getAbsolutePath());
		} else {
			worksheet.getCells().get("V" + row).putValue("NA");
		}

		// X gets the importance as its constant name, for example Normal.
		item.load(new PropertySet(TaskSchema.Importance));
		worksheet.getCells().get("X" + row)
				.putValue(item.getImportance().name());
		item.load(new PropertySet(TaskSchema.IsReminderSet));
		worksheet.getCells().get("Y" + row).putValue(
				item.getIsReminderSet());

		// Only the putValue is inside the try here, so a failed ReminderDueBy load ends the
		// method. A caught failure in the read gives NA in Z, where the appointment writer guards
		// the load too and writes an empty string.
		item.load(new PropertySet(TaskSchema.ReminderDueBy));
		try {
			worksheet.getCells().get("Z" + row)
					.putValue(item.getReminderDueBy());
		} catch (Exception e) {
			worksheet.getCells().get("Z" + row).putValue("NA");
		}

	}

	/**
	 * Fills a contact row in A to BE with one load per field. Most reads sit in a try that writes
	 * NA on failure, but the loads sit outside those tries, so a failed load ends the method.
	 * Phone, email and address values come from keyed collections on the contact, and their
	 * columns must match the headers from createCsvForContact.
	 */
	public void addDataForContact(File pathForAttachment, Worksheet worksheet,
			int row, Contact contact, ExchangeService service)
			throws FileNotFoundException, Exception {

		// Each try guards only the read and the cell write. A failed DisplayName read puts NA in
		// A.
		contact.load(new PropertySet(ContactSchema.DisplayName));
		try {
			worksheet.getCells().get("A" + row)
					.putValue(contact.getDisplayName());
		} catch (Exception e1) {
			worksheet.getCells().get("A" + row).putValue("NA");
		}
		contact.load(new PropertySet(ContactSchema.JobTitle));
		try {
			worksheet.getCells().get("B" + row)
					.putValue(contact.getJobTitle());
		} catch (Exception e1) {
			worksheet.getCells().get("B" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.OfficeLocation));
		try {
			worksheet.getCells().get("C" + row)
					.putValue(contact.getOfficeLocation());
		} catch (Exception e1) {
			worksheet.getCells().get("C" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.Department));
		try {
			worksheet.getCells().get("D" + row)
					.putValue(contact.getDepartment());
		} catch (Exception e1) {
			worksheet.getCells().get("D" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.CompanyName));
		try {
			worksheet.getCells().get("E" + row)
					.putValue(contact.getCompanyName());
		} catch (Exception e1) {
			worksheet.getCells().get("E" + row).putValue("NA");
		}

		// MobilePhone is loaded through its own schema entry but read from the phone-number
		// collection by key. If that lookup throws, the cell gets NA, and the same holds for each
		// phone and fax column up to R.
		contact.load(new PropertySet(ContactSchema.MobilePhone));
		try {
			worksheet
					.getCells()
					.get("F" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.MobilePhone));
		} catch (Exception e1) {
			worksheet.getCells().get("F" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.BusinessPhone));
		try {
			worksheet
					.getCells()
					.get("G" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.BusinessPhone));
		} catch (Exception e1) {
			worksheet.getCells().get("G" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.BusinessPhone2));
		try {
			worksheet
					.getCells()
					.get("H" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.BusinessPhone2));
		} catch (Exception e1) {
			worksheet.getCells().get("H" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.HomePhone));
		try {
			worksheet
					.getCells()
					.get("I" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.HomePhone));
		} catch (Exception e1) {
			worksheet.getCells().get("I" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.HomePhone2));
		try {
			worksheet
					.getCells()
					.get("J" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.HomePhone2));
		} catch (Exception e1) {
			worksheet.getCells().get("J" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.OtherTelephone));
		try {
			worksheet
					.getCells()
					.get("K" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.OtherTelephone));
		} catch (Exception e1) {
			worksheet.getCells().get("K" + row).putValue("NA");
		}

		// The fax numbers come from the same phone-number collection, keyed by BusinessFax,
		// HomeFax and OtherFax.
		contact.load(new PropertySet(ContactSchema.BusinessFax));
		try {
			worksheet
					.getCells()
					.get("L" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.BusinessFax));
		} catch (Exception e1) {
			worksheet.getCells().get("L" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.HomeFax));
		try {
			worksheet
					.getCells()
					.get("M" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.HomeFax));
		} catch (Exception e1) {
			worksheet.getCells().get("M" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.OtherFax));
		try {
			worksheet
					.getCells()
					.get("N" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.OtherFax));
		} catch (Exception e1) {
			worksheet.getCells().get("N" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.Pager));
		try {
			worksheet
					.getCells()
					.get("O" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.Pager));
		} catch (Exception e1) {
			worksheet.getCells().get("O" + row).putValue("NA");
		}

		// PrimaryPhone, AssistantPhone and RadioPhone follow the same pattern, filling P, Q and R.
		contact.load(new PropertySet(ContactSchema.PrimaryPhone));
		try {
			worksheet
					.getCells()
					.get("P" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.PrimaryPhone));
		} catch (Exception e1) {
			worksheet.getCells().get("P" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.AssistantPhone));
		try {
			worksheet
					.getCells()
					.get("Q" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.AssistantPhone));
		} catch (Exception e1) {
			worksheet.getCells().get("Q" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.RadioPhone));
		try {
			worksheet
					.getCells()
					.get("R" + row)
					.putValue(
							contact.getPhoneNumbers().getPhoneNumber(
									PhoneNumberKey.RadioPhone));
		} catch (Exception e1) {
			worksheet.getCells().get("R" + row).putValue("NA");
		}

		// S to V have no source in this method and always get NA.
		worksheet.getCells().get("S" + row).putValue("NA");
		worksheet.getCells().get("T" + row).putValue("NA");
		worksheet.getCells().get("U" + row).putValue("NA");
		worksheet.getCells().get("V" + row).putValue("NA");

		// If the email lookup or getAddress throws, for example because the key's entry is null,
		// the cell gets NA. W, X and Y map to EmailAddress1 to 3.
		contact.load(new PropertySet(ContactSchema.EmailAddress1));
		try {
			worksheet
					.getCells()
					.get("W" + row)
					.putValue(
							contact.getEmailAddresses()
									.getEmailAddress(EmailAddressKey.EmailAddress1)
									.getAddress());
		} catch (Exception e) {
			worksheet.getCells().get("W" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.EmailAddress2));
		try {
			worksheet
					.getCells()
					.get("X" + row)
					.putValue(
							contact.getEmailAddresses()
									.getEmailAddress(EmailAddressKey.EmailAddress2)
									.getAddress());
		} catch (Exception e) {
			worksheet.getCells().get("X" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.EmailAddress3));
		try {
			worksheet
					.getCells()
					.get("Y" + row)
					.putValue(
							contact.getEmailAddresses()
									.getEmailAddress(EmailAddressKey.EmailAddress3)
									.getAddress());
		} catch (Exception e) {
			worksheet.getCells().get("Y" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.AssistantName));

		try {
			worksheet.getCells().get("Z" + row)
					.putValue(contact.getAssistantName());
		} catch (Exception e) {
			worksheet.getCells().get("Z" + row).putValue("NA");
		}
		// AA has no source here and always gets NA.
		worksheet.getCells().get("AA" + row).putValue("NA");
		contact.load(new PropertySet(ContactSchema.BusinessHomePage));
		try {
			worksheet.getCells().get("AB" + row)
					.putValue(contact.getBusinessHomePage());
		} catch (Exception e1) {
			worksheet.getCells().get("AB" + row).putValue("NA");
		}

		// Each address part is read through getPhysicalAddress with Business, Home or Other. A
		// failed street read here writes an empty string, while each other address column from AD
		// to AQ falls back to NA.
		contact.load(new PropertySet(ContactSchema.BusinessAddressStreet));
		try {
			worksheet
					.getCells()
					.get("AC" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(
											PhysicalAddressKey.Business)
									.getStreet());
		} catch (Exception e) {
			worksheet.getCells().get("AC" + row).putValue("");
		}

		contact.load(new PropertySet(ContactSchema.BusinessAddressCity));
		try {
			worksheet
					.getCells()
					.get("AD" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(
											PhysicalAddressKey.Business)
									.getCity());
		} catch (Exception e) {
			worksheet.getCells().get("AD" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.BusinessAddressState));
		try {
			worksheet
					.getCells()
					.get("AE" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(
											PhysicalAddressKey.Business)
									.getState());
		} catch (Exception e) {
			worksheet.getCells().get("AE" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.BusinessAddressPostalCode));
		try {
			worksheet
					.getCells()
					.get("AF" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(
											PhysicalAddressKey.Business)
									.getPostalCode());
		} catch (Exception e) {
			worksheet.getCells().get("AF" + row).putValue("NA");
		}

		contact.load(new PropertySet(
				ContactSchema.BusinessAddressCountryOrRegion));
		try {
			worksheet
					.getCells()
					.get("AG" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(
											PhysicalAddressKey.Business)
									.getCountryOrRegion());
		} catch (Exception e) {
			worksheet.getCells().get("AG" + row).putValue("NA");
		}

		// The home address fills AH to AL in the same street, city, state, post code and country
		// order as the business address.
		contact.load(new PropertySet(ContactSchema.HomeAddressStreet));
		try {
			worksheet
					.getCells()
					.get("AH" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Home)
									.getStreet());
		} catch (Exception e) {
			worksheet.getCells().get("AH" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.HomeAddressCity));
		try {
			worksheet
					.getCells()
					.get("AI" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Home)
									.getCity());
		} catch (Exception e) {
			worksheet.getCells().get("AI" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.HomeAddressState));
		try {
			worksheet
					.getCells()
					.get("AJ" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Home)
									.getState());
		} catch (Exception e) {
			worksheet.getCells().get("AJ" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.HomeAddressPostalCode));
		try {
			worksheet
					.getCells()
					.get("AK" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Home)
									.getPostalCode());
		} catch (Exception e) {
			worksheet.getCells().get("AK" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.HomeAddressCountryOrRegion));
		try {
			worksheet
					.getCells()
					.get("AL" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Home)
									.getCountryOrRegion());
		} catch (Exception e) {
			worksheet.getCells().get("AL" + row).putValue("NA");
		}

		// The other address fills AM to AQ in that same order.
		contact.load(new PropertySet(ContactSchema.OtherAddressStreet));
		try {
			worksheet
					.getCells()
					.get("AM" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Other)
									.getStreet());
		} catch (Exception e) {
			worksheet.getCells().get("AM" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.OtherAddressCity));
		try {
			worksheet
					.getCells()
					.get("AN" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Other)
									.getCity());
		} catch (Exception e) {
			worksheet.getCells().get("AN" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.OtherAddressState));
		try {
			worksheet
					.getCells()
					.get("AO" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Other)
									.getState());
		} catch (Exception e) {
			worksheet.getCells().get("AO" + row).putValue("NA");
		}
		contact.load(new PropertySet(ContactSchema.OtherAddressPostalCode));
		try {
			worksheet
					.getCells()
					.get("AP" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Other)
									.getPostalCode());
		} catch (Exception e) {
			worksheet.getCells().get("AP" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.OtherAddressCountryOrRegion));
		try {
			worksheet
					.getCells()
					.get("AQ" + row)
					.putValue(
							contact.getPhysicalAddresses()
									.getPhysicalAddress(PhysicalAddressKey.Other)
									.getCountryOrRegion());
		} catch (Exception e) {
			worksheet.getCells().get("AQ" + row).putValue("NA");
		}
		// MiddleName is read and written outside any try, so a failure here ends the method.
		contact.load(new PropertySet(ContactSchema.MiddleName));
		worksheet.getCells().get("AR" + row)
				.putValue(contact.getMiddleName());

		// AS and AU have no source and always get empty strings, as do AX and AY below.
		worksheet.getCells().get("AS" + row).putValue("");

		// The birthday value and the anniversary below go into the cell as returned, with NA if
		// the read throws.
		contact.load(new PropertySet(ContactSchema.Birthday));
		try {
			worksheet.getCells().get("AT" + row)
					.putValue(contact.getBirthday());
		} catch (Exception e) {
			worksheet.getCells().get("AT" + row).putValue("NA");
		}

		worksheet.getCells().get("AU" + row).putValue("");

		contact.load(new PropertySet(ContactSchema.WeddingAnniversary));
		try {
			worksheet.getCells().get("AV" + row)
					.putValue(contact.getWeddingAnniversary());
		} catch (Exception e) {
			worksheet.getCells().get("AV" + row).putValue("NA");
		}

		contact.load(new PropertySet(ContactSchema.SpouseName));
		try {
			worksheet.getCells().get("AW" + row)
					.putValue(contact.getSpouseName());
		} catch (Exception e) {
			worksheet.getCells().get("AW" + row).putValue("NA");
		}

		worksheet.getCells().get("AX" + row).putValue("");
		worksheet.getCells().get("AY" + row).putValue("");

		// JobTitle is loaded again for AZ, so AZ holds the same value as B.
		contact.load(new PropertySet(ContactSchema.JobTitle));

		try {
			worksheet.getCells().get("AZ" + row)
					.putValue(contact.getJobTitle());
		} catch (Exception e) {
			worksheet.getCells().get("AZ" + row).putValue("NA");
		}

		// BA has no source here and always gets NA.
		worksheet.getCells().get("BA" + row).putValue("NA");

		contact.load(new PropertySet(ContactSchema.NickName));

		try {
			worksheet.getCells().get("BB" + row)
					.putValue(contact.getNickName());
		} catch (Exception e) {
			worksheet.getCells().get("BB" + row).putValue("NA");
		}

		// first name

		contact.load(new PropertySet(ContactSchema.GivenName));
		// The given name is also the folder name for a long body, so it is cleaned like a subject:
		// null becomes Untitled, otherwise the illegal characters are removed and the result
		// trimmed. If anything in the try throws, BC gets NA and the folder name falls back to
		// Untitled.
		String Givenname = null;
		try {
			Givenname = contact.getGivenName();
			if (Givenname == null) {
				Givenname = "Untitled";
			} else {
				Givenname = getRidOfIllegalFileNameCharacters(Givenname).trim();
			}
			worksheet.getCells().get("BC" + row).putValue(Givenname);
		} catch (Exception e) {
			worksheet.getCells().get("BC" + row).putValue("NA");
			Givenname = "Untitled";
		}

		// last name
		try {
			// Unlike most contact fields, the Surname load is inside the try, so a failed load
			// gives NA instead of ending the method.
			contact.load(new PropertySet(ContactSchema.Surname));
			worksheet.getCells().get("BD" + row)
					.putValue(contact.getSurname());

		} catch (Exception e1) {
			worksheet.getCells().get("BD" + row).putValue("NA");
		}

		// The body is requested as plain text, and its 32000-character rule matches the other
		// writers.
		PropertySet BindPropSet = new PropertySet(
				BasePropertySet.FirstClassProperties, ContactSchema.Body);

		BindPropSet.setRequestedBodyType(BodyType.Text);
		contact.load(BindPropSet);
		String body = contact.getBody().toString();

		if (body.length() > 32000) {

			// The folder is built directly as Body/ plus the given name, with no numbered suffix,
			// and mkdirs runs only if it does not exist yet.
			File file = new File(pathForAttachment.getAbsolutePath()
					+ File.separator + "Body" + File.separator + Givenname);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileWriter fw = new FileWriter(file.getAbsolutePath()
					+ File.separator + "Message_body.txt");
			fw.write(body);
			fw.close();

			worksheet.getCells().get("BE" + row)
					.putValue(file.getAbsolutePath());
		} else

			worksheet.getCells().get("BE" + row).putValue(body);

	}

	/**
	 * Returns parent/name, or parent/"name (n)" with the first n from 2 whose folder does not
	 * exist yet, so items with the same name keep separate folders.
	 */
	private static File uniqueFolder(File parent, String name) {
		File folder = new File(parent, name);
		// Example: if Body/Report and Body/Report (2) both exist, the loop returns Body/Report
		// (3). It only checks whether a path exists and creates nothing, so the callers run mkdirs
		// on the result.
		for (int n = 2; folder.exists(); n++) {
			folder = new File(parent, name + " (" + n + ")");
		}
		return folder;
	}

	/**
	 * Returns the canonical path of fileName inside folder, or throws IOException when the name
	 * would land outside folder or on folder itself. The callers catch that exception per
	 * attachment, so a rejected name skips only that attachment.
	 */
	private static String resolveAttachmentPath(File folder, String fileName)
			throws IOException {
		// Canonical forms resolve . and .. segments on both sides, so a/../b.txt stays inside as
		// folder/b.txt while ../b.txt resolves to the parent and is rejected.
		File base = folder.getCanonicalFile();
		// String.valueOf turns a null name into the text null, so a nameless attachment is saved
		// as a file called null, or null.msg for an item attachment.
		File target = new File(base, String.valueOf(fileName))
				.getCanonicalFile();
		// Path.startsWith compares whole name elements, so a sibling folder such as Report2 does
		// not count as being inside Report. An empty name or . resolves to the folder itself and
		// is also rejected.
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IOException("Invalid attachment name: " + fileName);
		}
		return target.getPath();
	}

	/**
	 * Turns a subject or given name into a folder name. Colons become spaces, and backslash,
	 * question mark, slash, pipe, star, angle brackets, tab and double quote are removed. The
	 * callers check for null before calling and trim the result afterwards.
	 */
	private static String getRidOfIllegalFileNameCharacters(String strName) {

		String strLegalName = strName.replace(":", " ").replace("\\", "")
				.replace("?", "").replace("/", "").replace("|", "").
				replace("*", "").replace("<", "").replace(">", "")
				.replace("\t", "").replace("//s", "").replace("\"", "");
		// The name is cut to its first 80 chars, so a 95-char subject keeps 80 and an 80-char one
		// is unchanged. Trimming in the callers comes after the cut, so the final folder name can
		// be shorter than 80.
		if (strLegalName.length() >= 80) {
			strLegalName = strLegalName.substring(0, 80);
		}

		return strLegalName;
	}

	/**
	 * Returns the workbook stored by the last createCsvFor call, or null if none has run.
	 */
	public Workbook getWorkbook() {
		return workbook;
	}

	/**
	 * Returns the sheet stored by the last createCsvFor call. The addDataFor writers are not tied
	 * to it and write to whichever sheet they are given.
	 */
	public Worksheet getWorkSheet() {
		return worksheet;
	}
}
