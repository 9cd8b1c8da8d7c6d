/*
 * Decides whether a mailbox item repeats one already seen, for mail, sticky notes, tasks,
 * contacts, contact groups and calendar items. Items are read either through Exchange Web Services
 * for Office 365 or from PST/OST files as Aspose MAPI objects. Two dispatchers pick a per-type
 * checker from the item's message class string. Each checker reads the fields that the Main_Frame
 * checkboxes select, upper-cases and trims them, joins them and takes an MD5 digest. That digest
 * is looked up in a per-type collection held statically on Main_Frame, so the first item with
 * given content is recorded and later ones report true. Which reading branch runs is chosen by
 * comboBox_FiletypeChooser, not by the object's class.
 */
package com.code;

import com.aspose.email.MapiCalendar;
import com.aspose.email.MapiContact;
import com.aspose.email.MapiContactElectronicAddressPropertySet;
import com.aspose.email.MapiDistributionList;
import com.aspose.email.MapiMessage;
import com.aspose.email.MapiTask;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.EmailAddressKey;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Contact;
import microsoft.exchange.webservices.data.core.service.item.ContactGroup;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.core.service.schema.AppointmentSchema;
import microsoft.exchange.webservices.data.core.service.schema.ContactGroupSchema;
import microsoft.exchange.webservices.data.core.service.schema.ContactSchema;
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.TaskSchema;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

/**
 * Holds only static methods; all memory of seen items lives in Main_Frame's static collections,
 * not in this class.
 */
public class RemoveDuplicacy 
{
	/**
	 * Returns true only when the selected mail fields hash to a value already in
	 * Main_Frame.duplicateMail; otherwise it may record this item's hash and returns false. The
	 * argument is an EWS EmailMessage or a MapiMessage, and the local for the other kind stays
	 * null. Because the combo box picks which local is read, a mismatch makes every field read
	 * fail into the literal "null".
	 */
	public static boolean removeDuplicateFromMailItem(Object message)
	{
		EmailMessage originalMessage = null; MapiMessage mailPst = null;
		if(message instanceof EmailMessage)
			originalMessage = (EmailMessage)message;
		else if(message instanceof MapiMessage)
			mailPst = (MapiMessage)message;
		String hashtext = null;
		String subject = "",body = "",from = "",To = "";
		// Hashing runs only when duplicate removal is on and at least one of the four mail field
		// boxes is ticked. The assembly below shows which field each box adds: chckbxNewCheckBox
		// adds subject, chckbxNewCheckBox_11 body, chckbxNewCheckBox_13 sender and
		// chckbxNewCheckBox_10 To recipients. Otherwise hashtext stays null.
		if(Main_Frame.chckbxRemoveDuplicacy.isSelected() && (Main_Frame.chckbxNewCheckBox.isSelected() || Main_Frame.chckbxNewCheckBox_11.isSelected() || Main_Frame.chckbxNewCheckBox_13.isSelected() || Main_Frame.chckbxNewCheckBox_10.isSelected())){
			try {
				// With "Office 365", each property is fetched by its own load call before its
				// getter is used. Each read has its own try, so one failing field becomes the text
				// "null" without losing the others. A selection other than these three sources
				// leaves all four fields empty.
				if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("Office 365"))
				{
					EmailAddressCollection collectionTo = null;
					try
					{
						originalMessage.load(new PropertySet(EmailMessageSchema.Subject));
						subject = originalMessage.getSubject().toUpperCase().trim();
					}catch(Exception ex){ subject = "null"; }
					try
					{
						PropertySet prop = new PropertySet(EmailMessageSchema.Body);
						// Requesting the text body type makes the server return the body without
						// HTML markup, so the compared body is plain text.
						prop.setRequestedBodyType(BodyType.Text);
						originalMessage.load(prop);
						body = MessageBody.getStringFromMessageBody(originalMessage.getBody()).toUpperCase().trim();
					}catch(Exception ex){ body = "null"; }
					try
					{
						originalMessage.load(new PropertySet(EmailMessageSchema.Sender));
						from = originalMessage.getSender().toString().toUpperCase().trim();
					}catch(Exception ex){ from = "null"; }
					try
					{
						originalMessage.load(new PropertySet(EmailMessageSchema.ToRecipients));
						collectionTo = originalMessage.getToRecipients();
						// Recipient addresses are appended with no separator, in the order the
						// collection yields them, so the same recipients listed in a different
						// order give a different string.
						for(EmailAddress ss : collectionTo){
							To += ss.getAddress().toUpperCase().trim();
						}
						
					}catch(Exception ex){ To = "null"; }
				}else if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("PST") || Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("OST"))
				{
					try
					{
						// PST/OST values come straight from the MapiMessage getters, with the same
						// upper-casing, trimming and per-field "null" fallback as the Office 365
						// branch.
						subject = mailPst.getSubject().toUpperCase().trim();
					}catch(Exception ex){ subject = "null"; }
					try
					{
						body = mailPst.getBody().toUpperCase().trim();
					}catch(Exception ex){ body = "null"; }
					try
					{
						from = mailPst.getSenderEmailAddress().toUpperCase().trim();
					}catch(Exception ex){ from = "null"; }
					try
					{
						// For PST/OST the To value is the message's display-To string, not the
						// per-recipient addresses joined in the Office 365 branch.
						To = mailPst.getDisplayTo().toUpperCase().trim();
					}catch(Exception ex){ To = "null"; }
				}
				// Selected fields are appended in a fixed order with no delimiter: subject, body,
				// sender, To. For example, with only subject and sender ticked, subject " Hello "
				// and sender "ann" give "HELLOANN". The boundary between fields is not part of the
				// hashed text.
				String text = "";
				if(Main_Frame.chckbxNewCheckBox.isSelected())
					text += subject;
				if(Main_Frame.chckbxNewCheckBox_11.isSelected())
					text += body;
				if(Main_Frame.chckbxNewCheckBox_13.isSelected())
					text += from;
				if(Main_Frame.chckbxNewCheckBox_10.isSelected())
					text += To;
				// The MD5 digest bytes are turned into a String with the platform default charset,
				// and that String is the key stored and looked up. text.getBytes() also uses the
				// default charset. Any exception here is printed and leaves hashtext null.
				MessageDigest md = MessageDigest.getInstance("MD5");
			    byte[] messageDigest = md.digest(text.getBytes());
			    hashtext = new String(messageDigest);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// A hit in Main_Frame.duplicateMail means an earlier call recorded the same hash, so this
		// item is reported as a duplicate. The lookup runs even when hashing was skipped above.
		boolean duplicate = false;
		if(Main_Frame.duplicateMail.contains(hashtext))
		{
			duplicate = true;
		}else{
			if(Main_Frame.chckbxRemoveDuplicacy.isSelected() && (Main_Frame.chckbxNewCheckBox.isSelected() || Main_Frame.chckbxNewCheckBox_11.isSelected() || Main_Frame.chckbxNewCheckBox_13.isSelected() || Main_Frame.chckbxNewCheckBox_10.isSelected()))
			{
				// An item is recorded only if every ticked field was read and is neither empty nor
				// the "null" marker. Items with a missing selected field are never stored, so they
				// cannot become the first copy that later items match. Either way a new item
				// returns false.
				boolean validation_remove_duplicacy = true;
				if(Main_Frame.chckbxNewCheckBox.isSelected() && (subject.length() == 0 || subject.equals("null")))
					validation_remove_duplicacy = false;
				if(Main_Frame.chckbxNewCheckBox_11.isSelected() && (body.length() == 0 || body.equals("null")))
					validation_remove_duplicacy = false;
				if(Main_Frame.chckbxNewCheckBox_13.isSelected() && (from.length() == 0 || from.equals("null")))
					validation_remove_duplicacy = false;
				if(Main_Frame.chckbxNewCheckBox_10.isSelected() && (To.length() == 0 || To.equals("null")))
					validation_remove_duplicacy = false;
				if(validation_remove_duplicacy && (Main_Frame.chckbxNewCheckBox.isSelected() || Main_Frame.chckbxNewCheckBox_11.isSelected() || Main_Frame.chckbxNewCheckBox_13.isSelected() || Main_Frame.chckbxNewCheckBox_10.isSelected())){
					// Recording happens after the lookup, so the first item with given valid
					// content returns false and only later copies return true.
					Main_Frame.duplicateMail.add(hashtext);
					duplicate = false;
				}
			}
		}
		return duplicate;
	}
	
	/**
	 * Calendar counterpart of the mail check, keyed on subject (chckbxNewCheckBox_1), start date
	 * (chckbxNewCheckBox_15) and end date (chckbxNewCheckBox_16), and stored in
	 * Main_Frame.duplicateCalender. It accepts an EWS Appointment, or a MapiMessage whose
	 * converted item is a MapiCalendar.
	 */
	public static boolean removeDuplicateFromAppointmentItem(Object originalMessageObject)
	{
		Appointment originalMessage = null; MapiCalendar calendarPst = null;
		if(originalMessageObject instanceof Appointment)
			originalMessage = (Appointment)originalMessageObject;
		else if(originalMessageObject instanceof MapiMessage)
		{
			MapiMessage mapiMessage = (MapiMessage) originalMessageObject;
			// Any class not matched earlier comes here; an item that is no calendar leaves its fields
			// unread, so it is never counted as a duplicate.
			if (mapiMessage.toMapiMessageItem() instanceof MapiCalendar)
				calendarPst = (MapiCalendar)mapiMessage.toMapiMessageItem();
		}
		String hashtext = null;
		String StartDate = "",EndDate = "",Subject = "";
		if(Main_Frame.chckbxRemoveDuplicacy.isSelected() && (Main_Frame.chckbxNewCheckBox_1.isSelected() || Main_Frame.chckbxNewCheckBox_15.isSelected() || Main_Frame.chckbxNewCheckBox_16.isSelected())){
			try {
				if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("Office 365"))
				{
					try
					{
						originalMessage.load(new PropertySet(AppointmentSchema.Start));
						// The dd/MMM/yyyy pattern keeps only the day, so start times that differ
						// only within a day compare equal. The month abbreviation follows the
						// default locale and is then upper-cased. Both branches format dates with
						// the same pattern.
						SimpleDateFormat dt2_for_date = new SimpleDateFormat("dd/MMM/yyyy");
						String dateOnly = dt2_for_date.format(originalMessage.getStart());
						StartDate = dateOnly.toUpperCase().trim();
					}catch(Exception ex){ StartDate = "null"; }
					try
					{
						originalMessage.load(new PropertySet(AppointmentSchema.End));
						SimpleDateFormat dt2_for_date = new SimpleDateFormat("dd/MMM/yyyy");
						String dateOnly = dt2_for_date.format(originalMessage.getEnd());
						EndDate = dateOnly.toUpperCase().trim();
					}catch(Exception ex){ EndDate = "null"; }
					try
					{
						originalMessage.load(new PropertySet(AppointmentSchema.Subject));
						Subject = originalMessage.getSubject().toUpperCase().trim();
					}catch(Exception ex){ Subject = "null"; }
				}else if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("PST") || Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("OST"))
				{
					try
					{
						SimpleDateFormat dt2_for_date = new SimpleDateFormat("dd/MMM/yyyy");
						String dateOnly = dt2_for_date.format(calendarPst.getStartDate());
						StartDate = dateOnly.toUpperCase().trim();
					}catch(Exception ex){ StartDate = "null"; }
					try
					{
						SimpleDateFormat dt2_for_date = new SimpleDateFormat("dd/MMM/yyyy");
						String dateOnly = dt2_for_date.format(calendarPst.getEndDate());
						EndDate = dateOnly.toUpperCase().trim();
					}catch(Exception ex){ EndDate = "null"; }
					try
					{
						Subject = calendarPst.getSubject().toUpperCase().trim();
					}catch(Exception ex){ Subject = "null"; }
				}
				String text = "";
				// Order is subject, start, end, joined without separators, then hashed exactly as
				// in the mail check.
				if(Main_Frame.chckbxNewCheckBox_1.isSelected())
					text += Subject;
				if(Main_Frame.chckbxNewCheckBox_15.isSelected())
					text += StartDate;
				if(Main_Frame.chckbxNewCheckBox_16.isSelected())
					text += EndDate;
				MessageDigest md = MessageDigest.getInstance("MD5");
			    byte[] messageDigest = md.digest(text.getBytes());
			    hashtext = new String(messageDigest);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		boolean duplicate = false;
		if(Main_Frame.duplicateCalender.contains(hashtext))
		{
			duplicate = true;
		}else{
			if(Main_Frame.chckbxRemoveDuplicacy.isSelected() && (Main_Frame.chckbxNewCheckBox_1.isSelected() || Main_Frame.chckbxNewCheckBox_15.isSelected() || Main_Frame.chckbxNewCheckBox_16.isSelected()))
			{
				boolean validation_remove_duplicacy = true;
				// As for mail, every ticked field must have been read. A date read or format that
				// throws turns that field into "null" and keeps the appointment out of the
				// collection.
				if(Main_Frame.chckbxNewCheckBox_1.isSelected() && (Subject.length() == 0 || Subject.equals("null")))
					validation_remove_duplicacy = false;
				if(Main_Frame.chckbxNewCheckBox_15.isSelected() && (StartDate.length() == 0 || StartDate.equals("null")))
					validation_remove_duplicacy = false;
				if(Main_Frame.chckbxNewCheckBox_16.isSelected() && (EndDate.length() == 0 || EndDate.equals("null")))
					validation_remove_duplicacy = false;
				if(validation_remove_duplicacy && (Main_Frame.chckbxNewCheckBox_16.isSelected() || Main_Frame.chckbxNewCheckBox_15.isSelected() || Main_Frame.chckbxNewCheckBox_1.isSelected())){
					Main_Frame.duplicateCalender.add(hashtext);
					duplicate = false;
				}
			}
		}
		return duplicate;
	}
	
	/**
	 * Contact check keyed on company (chckbxNewCheckBox_17), the three email slots
	 * (chckbxNewCheckBox_20) and display name (chckbxNewCheckBox_21), and stored in
	 * Main_Frame.duplicateContact. A MapiMessage argument is converted with toMapiMessageItem and
	 * cast to MapiContact.
	 */
	public static boolean removeDuplicateFromContactItem(Object contactObject)
	{
		Contact contact = null; MapiContact contactPst = null;
		if(contactObject instanceof Contact)
			contact = (Contact)contactObject;
		else if(contactObject instanceof MapiMessage)
		{
			MapiMessage mapiMessage = (MapiMessage) contactObject;
			contactPst = (MapiContact)mapiMessage.toMapiMessageItem();
		}
		String hashtext = null;
		String Company = "",EmailAddresses = "",DisplayName = "";
		if(Main_Frame.chckbxRemoveDuplicacy.isSelected() && (Main_Frame.chckbxNewCheckBox_17.isSelected() || Main_Frame.chckbxNewCheckBox_20.isSelected() || Main_Frame.chckbxNewCheckBox_21.isSelected())){
			try {
				String text = "";
				if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("Office 365"))
				{
					try
					{
						contact.load(new PropertySet(ContactSchema.CompanyName));
						Company = contact.getCompanyName().toUpperCase().trim();
					}catch(Exception ex){ Company = "null"; }
					try
					{
						// The three address slots are loaded one by one and appended without
						// separators. A missing slot contributes the text "null" instead of
						// failing the whole field. For example, a contact with only a first
						// address "x" gives "Xnullnull".
						contact.load(new PropertySet(ContactSchema.EmailAddress1));
						try{
							EmailAddress email = contact.getEmailAddresses().getEmailAddress(EmailAddressKey.EmailAddress1);
							EmailAddresses += email.getAddress().toUpperCase().trim();
						}catch(Exception ex) { EmailAddresses += "null"; }
						
						contact.load(new PropertySet(ContactSchema.EmailAddress2));
						try{
							EmailAddress email = contact.getEmailAddresses().getEmailAddress(EmailAddressKey.EmailAddress2);
							EmailAddresses += email.getAddress().toUpperCase().trim();
						}catch(Exception ex) { EmailAddresses += "null"; }
						
						contact.load(new PropertySet(ContactSchema.EmailAddress3));
						try{
							EmailAddress email = contact.getEmailAddresses().getEmailAddress(EmailAddressKey.EmailAddress3);
							EmailAddresses += email.getAddress().toUpperCase().trim();
						}catch(Exception ex) { EmailAddresses += "null"; }
					
					}catch(Exception ex){ ex.printStackTrace() ; EmailAddresses = "null"; }
					try
					{
						contact.load(new PropertySet(ContactSchema.DisplayName));
						DisplayName = contact.getDisplayName().toUpperCase().trim();
					}catch(Exception ex){ DisplayName = "null"; }
				}else if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("PST") || Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("OST"))
				{
					try
					{
						Company = contactPst.getProfessionalInfo().getCompanyName().toUpperCase().trim();
					}catch(Exception ex){ Company = "null"; }
					try
					{
						MapiContactElectronicAddressPropertySet mapiContactElectronicAddressPropertySet = contactPst.getElectronicAddresses();
						try{
							// Same per-slot fallback as the Office 365 branch, reading Email1 to
							// Email3 from the contact's electronic address set.
							EmailAddresses += mapiContactElectronicAddressPropertySet.getEmail1().getEmailAddress().toUpperCase().trim();
						}catch(Exception ex) { EmailAddresses += "null"; }
						
						try{
							EmailAddresses += mapiContactElectronicAddressPropertySet.getEmail2().getEmailAddress().toUpperCase().trim();
						}catch(Exception ex) { EmailAddresses += "null"; }
						
						try{
							EmailAddresses += mapiContactElectronicAddressPropertySet.getEmail3().getEmailAddress().toUpperCase().trim();
						}catch(Exception ex) { EmailAddresses += "null"; }
					
					}catch(Exception ex){ ex.printStackTrace() ; EmailAddresses = "null"; }
					try
					{
						DisplayName = contactPst.getNameInfo().getDisplayName().toUpperCase().trim();
					}catch(Exception ex){ DisplayName = "null"; }
				}
				if(Main_Frame.chckbxNewCheckBox_17.isSelected())
					text += Company;
				// Each field value is printed to standard output whether or not its box is ticked.
				System.out.println("Company :" + Company);
				if(Main_Frame.chckbxNewCheckBox_20.isSelected())
					text += EmailAddresses;
				System.out.println("EmailAddresses :" + EmailAddresses);
				if(Main_Frame.chckbxNewCheckBox_21.isSelected())
					text += DisplayName;
				System.out.println("DisplayName :" + DisplayName);
				MessageDigest md = MessageDigest.getInstance("MD5");
			    byte[] messageDigest = md.digest(text.getBytes());
			    hashtext = new String(messageDigest);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		boolean duplicate = false;
		if(Main_Frame.duplicateContact.contains(hashtext))
		{
			duplicate = true;
		}else{
			if(Main_Frame.chckbxRemoveDuplicacy.isSelected() && (Main_Frame.chckbxNewCheckBox_17.isSelected() || Main_Frame.chckbxNewCheckBox_20.isSelected() || Main_Frame.chckbxNewCheckBox_21.isSelected()))
			{
				boolean validation_remove_duplicacy = true;
				if(Main_Frame.chckbxNewCheckBox_17.isSelected() && (Company.length() == 0 || Company.equals("null")))
					validation_remove_duplicacy = false;
				if(Main_Frame.chckbxNewCheckBox_20.isSelected() && (EmailAddresses.length() == 0 || EmailAddresses.equals("null")))
					validation_remove_duplicacy = false;
				if(Main_Frame.chckbxNewCheckBox_21.isSelected() && (DisplayName.length() == 0 || DisplayName.equals("null")))
					validation_remove_duplicacy = false;
				if(validation_remove_duplicacy){
					// The email text equals "null" only when the outer catch replaced it. A
					// contact whose three slots were all missing gives "nullnullnull", which
					// passes the first gate and is stopped here. For example, ticking emails on a
					// contact with no addresses sets temp_for_null false, records nothing and
					// returns false.
					boolean temp_for_null = true;
					if(Main_Frame.chckbxNewCheckBox_17.isSelected() && Company.equals("null"))
						temp_for_null = false;
					if(Main_Frame.chckbxNewCheckBox_20.isSelected() && EmailAddresses.equals("nullnullnull"))
						temp_for_null = false;
					if(Main_Frame.chckbxNewCheckBox_21.isSelected() && DisplayName.equals("null"))
						temp_for_null = false;
					if(temp_for_null && (Main_Frame.chckbxNewCheckBox_21.isSelected() || Main_Frame.chckbxNewCheckBox_20.isSelected() || Main_Frame.chckbxNewCheckBox_17.isSelected())){
						Main_Frame.duplicateContact.add(hashtext);
						duplicate = false;
					}
				}
			}
		}
		return duplicate;
	}
	
	/**
	 * Sticky-note check on the body alone (chckbxNewCheckBox_5), stored in
	 * Main_Frame.duplicateNotes. For Office 365 it reads the item as an EmailMessage and takes the
	 * body object's toString. Unlike the mail check, it does not request a text body type.
	 */
	public static boolean removeDuplicateFromStickyNotesItem(Object stickyNote)
	{
		EmailMessage originalMessage = null; MapiMessage mailPst = null;
		if(stickyNote instanceof EmailMessage)
			originalMessage = (EmailMessage)stickyNote;
		else if(stickyNote instanceof MapiMessage)
			mailPst = (MapiMessage)stickyNote;
		
		String hashtext = null;
		String Body = "";
		if(Main_Frame.chckbxRemoveDuplicacy.isSelected() && Main_Frame.chckbxNewCheckBox_5.isSelected()){
			try {
				if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("Office 365"))
				{
					try
					{
						originalMessage.load(new PropertySet(EmailMessageSchema.Body));
						Body = originalMessage.getBody().toString().toUpperCase().trim();
					}catch(Exception ex){ Body = "null"; }
				}else if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("PST") || Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("OST"))
				{
					try
					{
						Body = mailPst.getBody().toUpperCase().trim();
					}catch(Exception ex){ Body = "null"; }
				}
				String text = "";
				if(Main_Frame.chckbxNewCheckBox_5.isSelected())
					text += Body;
				MessageDigest md = MessageDigest.getInstance("MD5");
			    byte[] messageDigest = md.digest(text.getBytes());
			    hashtext = new String(messageDigest);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		boolean duplicate = false;
		if(Main_Frame.duplicateNotes.contains(hashtext))
		{
			System.out.println("Sticky Note duplicate");
			duplicate = true;
		}else{
			if(Main_Frame.chckbxRemoveDuplicacy.isSelected())
			{
				boolean validation_remove_duplicacy = true;
				// Recording needs chckbxNewCheckBox_5 ticked and a body that is neither empty nor
				// the "null" marker; the temp_for_null test repeats the "null" check.
				if(Main_Frame.chckbxNewCheckBox_5.isSelected() && (Body.length() == 0 || Body.equals("null")))
					validation_remove_duplicacy = false;
				if(validation_remove_duplicacy){
					boolean temp_for_null = true;
					if(Main_Frame.chckbxNewCheckBox_5.isSelected() && Body.equals("null"))
						temp_for_null = false;
					if(temp_for_null && Main_Frame.chckbxNewCheckBox_5.isSelected()){
						Main_Frame.duplicateNotes.add(hashtext);
						duplicate = false;
					}
				}
			}
		}
		return duplicate;
	}
	
	/**
	 * Contact-group check on the display name only, ticked by chckbxNewCheckBox_2, and stored in
	 * Main_Frame.duplicateContactGroup. PST/OST groups come from the MapiMessage converted to a
	 * MapiDistributionList.
	 */
	public static boolean removeDuplicateFromContactGroupItem(Object srcContactGrp)
	{
		ContactGroup srcContactGroup = null; MapiDistributionList contact = null;
		if(srcContactGrp instanceof ContactGroup)
			srcContactGroup = (ContactGroup)srcContactGrp;
		else if(srcContactGrp instanceof MapiMessage)
		{
			/*extract the original item from the MAPI message */
			MapiMessage mapiMessage = (MapiMessage) srcContactGrp;
			contact = (MapiDistributionList)mapiMessage.toMapiMessageItem();
		}
		String hashtext = null;
		String text = "";
		String DisplayName = "";
		// Hashing runs whenever duplicate removal is on, unlike the mail, calendar and contact
		// checks. With chckbxNewCheckBox_2 clear the hashed text is empty. The add below also
		// requires that box, so such hashes are only looked up, never stored.
		if(Main_Frame.chckbxRemoveDuplicacy.isSelected())
		{
			try {
				if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("Office 365"))
				{
					try
					{
						srcContactGroup.load(new PropertySet(ContactGroupSchema.DisplayName));
						DisplayName = srcContactGroup.getDisplayName().toUpperCase().trim();
					}catch(Exception ex){ DisplayName = "null"; }
				}else if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("PST") || Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("OST"))
				{
					try
					{
						DisplayName = contact.getDisplayName().toUpperCase().trim();
					}catch(Exception ex){ DisplayName = "null"; }
				}
				if(Main_Frame.chckbxNewCheckBox_2.isSelected())
					text += DisplayName;
				MessageDigest md = MessageDigest.getInstance("MD5");
			    byte[] messageDigest = md.digest(text.getBytes());
			    hashtext = new String(messageDigest);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		boolean duplicate = false;
		if(Main_Frame.duplicateContactGroup.contains(hashtext))
		{
			duplicate = true;
		}else{
			if(Main_Frame.chckbxRemoveDuplicacy.isSelected())
			{
				boolean validation_remove_duplicacy = true;
				if(Main_Frame.chckbxNewCheckBox_2.isSelected() && (DisplayName.length() == 0 || DisplayName.equals("null")))
					validation_remove_duplicacy = false;
				if(validation_remove_duplicacy && Main_Frame.chckbxNewCheckBox_2.isSelected()){
					Main_Frame.duplicateContactGroup.add(hashtext);
					duplicate = false;
				}
			}
		}
		return duplicate;
	}
	
	/**
	 * Task check keyed on start date (chckbxNewCheckBox_24), due date (chckbxNewCheckBox_28) and
	 * subject (chckbxNewCheckBox_25), stored in Main_Frame.duplicateTask. As in the group check,
	 * hashing runs whenever duplicate removal is on.
	 */
	public static boolean removeDuplicateFromTask(Object task)
	{
		Task originalMessage = null; MapiTask mapiTask = null;
		if(task instanceof Task)
			originalMessage = (Task)task;
		else if(task instanceof MapiMessage)
		{
			MapiMessage mapiMessage = (MapiMessage) task;
			mapiTask = (MapiTask)mapiMessage.toMapiMessageItem();
		}
		String hashtext = null;
		String StartDate = "",DueDate = "",Subject = "";
		if(Main_Frame.chckbxRemoveDuplicacy.isSelected()){
			try {
				if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("Office 365"))
				{
					try
					{
						originalMessage.load(new PropertySet(TaskSchema.StartDate));
						// Task dates use Date.toString, which includes time of day to the second
						// and the time zone. So unlike appointments, two tasks match on a date
						// only if it agrees to the second.
						StartDate = originalMessage.getStartDate().toString().toUpperCase().trim();
					}catch(Exception ex){ StartDate = "null"; }
					try
					{
						originalMessage.load(new PropertySet(TaskSchema.DueDate));
						DueDate = originalMessage.getDueDate().toString().toUpperCase().trim();
					}catch(Exception ex){ DueDate = "null"; }
					System.out.println("Due Date :" + DueDate);
					try
					{
						originalMessage.load(new PropertySet(TaskSchema.Subject));
						Subject = originalMessage.getSubject().toUpperCase().trim();
					}catch(Exception ex){ Subject = "null"; }
				}else if(Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("PST") || Main_Frame.comboBox_FiletypeChooser.getSelectedItem().toString().equals("OST"))
				{
					try
					{
						StartDate = mapiTask.getStartDate().toString().toUpperCase().trim();
					}catch(Exception ex){ StartDate = "null"; }
					try
					{
						DueDate = mapiTask.getDueDate().toString().toUpperCase().trim();
					}catch(Exception ex){ DueDate = "null"; }
					try
					{
						Subject = mapiTask.getSubject().toUpperCase().trim();
					}catch(Exception ex){ Subject = "null"; }
				}
				String text = "";
				// Order here is start, due, subject, joined without separators.
				if(Main_Frame.chckbxNewCheckBox_24.isSelected())
					text += StartDate;
				if(Main_Frame.chckbxNewCheckBox_28.isSelected())
					text += DueDate;
				if(Main_Frame.chckbxNewCheckBox_25.isSelected())
					text += Subject;
				MessageDigest md = MessageDigest.getInstance("MD5");
			    byte[] messageDigest = md.digest(text.getBytes());
			    hashtext = new String(messageDigest);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		boolean duplicate = false;
		if(Main_Frame.duplicateTask.contains(hashtext))
		{
			System.out.println("already contains");
			duplicate = true;
		}else{
			if(Main_Frame.chckbxRemoveDuplicacy.isSelected())
			{
				boolean validation_remove_duplicacy = true;
				if(Main_Frame.chckbxNewCheckBox_24.isSelected() && (StartDate.length() == 0 || StartDate.equals("null")))
					validation_remove_duplicacy = false;
				if(Main_Frame.chckbxNewCheckBox_28.isSelected() && (DueDate.length() == 0 || DueDate.equals("null")))
					validation_remove_duplicacy = false;
				if(Main_Frame.chckbxNewCheckBox_25.isSelected() && (Subject.length() == 0 || Subject.equals("null")))
					validation_remove_duplicacy = false;
				// Recording needs every ticked field read and non-empty, plus at least one of the
				// three boxes ticked. With none ticked, the hash of empty text is still computed
				// and looked up but never stored.
				if(validation_remove_duplicacy){
					boolean temp_for_null = true;
					if(Main_Frame.chckbxNewCheckBox_25.isSelected() && Subject.equals("null"))
						temp_for_null = false;
					if(Main_Frame.chckbxNewCheckBox_28.isSelected() && DueDate.equals("null"))
						temp_for_null = false;
					if(Main_Frame.chckbxNewCheckBox_24.isSelected() && StartDate.equals("null"))
						temp_for_null = false;
					if(temp_for_null && (Main_Frame.chckbxNewCheckBox_25.isSelected() || Main_Frame.chckbxNewCheckBox_28.isSelected() || Main_Frame.chckbxNewCheckBox_24.isSelected())){
						Main_Frame.duplicateTask.add(hashtext);
						duplicate = false;
					}
				}
			}
		}
		return duplicate;
	}
	
	// Dispatches to the duplicate check matching the item's message class
	public static boolean removeDuplicateItem(String mailtype,EmailMessage mail, Task task,Contact contact,ContactGroup contactGroup,Appointment originalMessage)
	{
		boolean duplicate = false;
		
		// Classes are tested in this order by substring match. Any class not matched, not only
		// appointments, falls through to the appointment check. For Office 365, only the typed
		// argument for the matched kind is passed on.
		if(mailtype.contains("IPM.Note"))
			duplicate = removeDuplicateFromMailItem(mail);
		else if(mailtype.contains("IPM.StickyNote"))
			duplicate = removeDuplicateFromStickyNotesItem(mail);
		else if(mailtype.contains("IPM.Task"))
			duplicate = removeDuplicateFromTask(task);
		else if(mailtype.contains("IPM.Contact"))
			duplicate = removeDuplicateFromContactItem(contact);
		else if(mailtype.contains("IPM.DistList"))
			duplicate = removeDuplicateFromContactGroupItem(contactGroup);
		else
			duplicate = removeDuplicateFromAppointmentItem(originalMessage);
		
		return duplicate;
	}
	/**
	 * PST/OST counterpart with the same class-string order. Here every check receives the one
	 * MapiMessage and converts it to the specific MAPI item itself.
	 */
	public static boolean removeDuplicateItemForPST(String mailtype,MapiMessage mail, Task task,Contact contact,ContactGroup contactGroup,Appointment originalMessage)
	{
		boolean duplicate = false;
		
		if(mailtype.contains("IPM.Note"))
			duplicate = removeDuplicateFromMailItem(mail);
		else if(mailtype.contains("IPM.StickyNote"))
			duplicate = removeDuplicateFromStickyNotesItem(mail);
		else if(mailtype.contains("IPM.Task"))
			duplicate = removeDuplicateFromTask(mail);
		else if(mailtype.contains("IPM.Contact"))
			duplicate = removeDuplicateFromContactItem(mail);
		else if(mailtype.contains("IPM.DistList"))
			duplicate = removeDuplicateFromContactGroupItem(mail);
		else
			duplicate = removeDuplicateFromAppointmentItem(mail);
		
		return duplicate;
	}
}
