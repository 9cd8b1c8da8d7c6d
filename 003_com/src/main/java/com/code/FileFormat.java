package com.code;

import com.ErrorLogs.ErrorLogs;
import com.aspose.cells.Cells;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.email.MailAddress;
import com.aspose.email.MailAddressCollection;
import com.aspose.email.MailConversionOptions;
import com.aspose.email.MailMessage;
import com.aspose.email.MapiConversionOptions;
import com.aspose.email.MapiMessage;
import com.aspose.email.MboxrdStorageWriter;
import com.aspose.email.MessageInfo;
import com.aspose.email.MessageInfoCollection;
import com.aspose.email.PersonalStorage;
import com.aspose.email.SaveOptions;
import com.aspose.email.TgzReader;
import com.aspose.words.Document;
import com.aspose.words.LoadFormat;
import com.aspose.words.LoadOptions;
import com.aspose.words.SaveFormat;
import com.toedter.calendar.JDateChooser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class FileFormat {
	HashMap<String, Integer> mapForReportFile=new HashMap<>();
		
	public void convertFiles(HashMap<String, String> mapForPSTFolderList, String fileType, boolean dateFilter,
			boolean duplicacyFilter, boolean customeFolderName, String DestinationPath, String customeFolder,
			JDateChooser StartdateChooser, JDateChooser enddateChooser, JLabel loadingimage,
			JLabel messagesavingstatus, JLabel currentStatus,MainApp mainapp,Logger logger, JCheckBox saveEmailWithoutAttachments) {
		loadingimage.setVisible(true);

		messagesavingstatus.setVisible(true);
		currentStatus.setVisible(true);
		long mailCount = 0;
		
		File destinationFolder = null;
		
		if (customeFolderName) {
			destinationFolder = new File(DestinationPath + File.separator
					+ getRemoveIllegalNameCharacters(customeFolder));
		} else {
			destinationFolder = new File(DestinationPath + File.separator + SoftwareInfo.BRAND+"_"+ getRemoveIllegalNameCharacters(Calendar.getInstance().getTime().toString()));

			}
		destinationFolder.mkdirs();
		ArrayList<String> checkDuplicateMailList=new ArrayList<>();
		for (Map.Entry<String, String> selectedFolderOfPST : mapForPSTFolderList.entrySet()) {
			try {
				if (mainapp.stop)
					break;
				int tempMailCount=0;

				String pstPath[] = selectedFolderOfPST.getKey().replace(selectedFolderOfPST.getValue(),
						new File(selectedFolderOfPST.getValue()).getName()).split("/");
				String savingPath = "";
				if (pstPath.length < 3)
					continue;
				File destinationPstFolderPath = new File(
						destinationFolder.getAbsolutePath() + File.separator + new File((pstPath[1])).getName());
				destinationPstFolderPath.mkdir();
				
				mapForReportFile.put(pstPath[1], mapForReportFile.get(pstPath[1])==null? 0 : mapForReportFile.get(pstPath[1])+tempMailCount);
				
				currentStatus.setText("Creating Folder...     Message count:" + mailCount);
				for (int i = 2; i < pstPath.length&&!mainapp.stop; i++) {
					messagesavingstatus.setText("<html>" + savingPath);
					savingPath += File.separator + getRemoveIllegalNameCharacters(pstPath[i].trim().replace(".", ""));
				}

				File subFolder = new File(destinationPstFolderPath.getAbsolutePath() + savingPath);
				subFolder.mkdirs();
				TgzReader reader = new TgzReader(selectedFolderOfPST.getValue());

				int demo_count = 0;

				MboxrdStorageWriter mboxrdStorageWriter = null;
				Workbook workbook = null;
				Worksheet worksheet = null;
				Cells cells = null;
				int csvCell = 2;
				if (fileType.equals("MBOX")) {
					mboxrdStorageWriter = new MboxrdStorageWriter(
							subFolder.getAbsolutePath() + File.separator + subFolder.getName() + ".mbx", false);
				} else if (fileType.equals("CSV")) {
					workbook = new Workbook();
					worksheet = workbook.getWorksheets().get(0);
					cells = worksheet.getCells();
					cells.get("A1").setValue("Received Date");
					cells.get("B1").setValue("Email Subject");
					cells.get("C1").setValue("Email Body");
					cells.get("D1").setValue("Sender");
					cells.get("E1").setValue("Recipients");
					cells.get("F1").setValue("CC Recipients");
					cells.get("G1").setValue("BCC Recipients");
					cells.get("H1").setValue("Attached Files");
				}
				while (reader.readNextMessage()) {

					if (("Zimbra/"+selectedFolderOfPST.getValue() + "/" + reader.getCurrentDirectory()).equals(selectedFolderOfPST.getKey())) {
						
						MailMessage msg = reader.getCurrentMessage();
						MapiMessage mapiMessagae = MapiMessage.fromMailMessage(msg);
						boolean FilterMail=true;
						
						if (saveEmailWithoutAttachments.isSelected()) {
							msg.getAttachments().clear();
							mapiMessagae.getAttachments().clear();
						}
						if(dateFilter)
						{
							FilterMail=fetchMailFromZimbraDateRange(mapiMessagae,StartdateChooser,enddateChooser);
						}
						if(!FilterMail)
							continue;
						if ((SoftwareInfo.demo_count == demo_count && !ActivateSoftware.activated)||mainapp.stop)
							break;

						try {
						ByteArrayOutputStream emlStream = new ByteArrayOutputStream();
						
							if (duplicacyFilter) {
								String uniqueMail=checkDuplicacy(mapiMessagae);
								if (checkDuplicateMailList.contains(uniqueMail))
									continue;
								checkDuplicateMailList.add(uniqueMail);
							}
							String subject = "";
							try {
								subject = getRemoveIllegalNameCharacters(mapiMessagae.getSubject().trim().replace(".", ""));
							} catch (Exception e) {
								subject="NULL";
							}
							messagesavingstatus.setText("<html>" + subject);


							if (fileType.equals("EML")) {
								File checkIfExist = new File(subFolder.getAbsolutePath() + File.separator + subject + ".eml");

								int cout = 1;
								while (checkIfExist.exists()) {
									checkIfExist = new File(subFolder.getAbsolutePath() + File.separator + subject + "(" + cout + ").eml");
									cout++;
								}
								mapiMessagae.save(checkIfExist.getAbsolutePath(), SaveOptions.getDefaultEml());
							} else if (fileType.equals("MSG")) {
								File checkIfExist = new File(
										subFolder.getAbsolutePath() + File.separator + subject + ".msg");

								int count = 1;
								while (checkIfExist.exists()) {
									checkIfExist = new File(subFolder.getAbsolutePath() + File.separator + subject
											+ "(" + count + ").msg");
									count++;
								}
								mapiMessagae.save(checkIfExist.getAbsolutePath(), SaveOptions.getDefaultMsg());
							} else if (fileType.equals("HTML")) {

								File checkIfExist = new File(
										subFolder.getAbsolutePath() + File.separator + subject + ".html");

								int count = 1;
								while (checkIfExist.exists()) {
									checkIfExist = new File(subFolder.getAbsolutePath() + File.separator + subject
											+ "(" + count + ").html");
									count++;
								}

								mapiMessagae.save(checkIfExist.getAbsolutePath(), SaveOptions.getDefaultHtml());

							} else if (fileType.equals("RTF")) {

								ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

								msg.save(byteArrayOutputStream, SaveOptions.getDefaultHtml());

								InputStream htmlInputStream = new ByteArrayInputStream(
										byteArrayOutputStream.toByteArray());

								Document document = new Document(htmlInputStream);

								File checkIfExist = new File(
										subFolder.getAbsolutePath() + File.separator + subject + ".rtf");
								int count = 1;
								while (checkIfExist.exists()) {
									checkIfExist = new File(subFolder.getAbsolutePath() + File.separator + subject
											+ "(" + count + ").rtf");
									count++;
								}
								document.save(checkIfExist.getAbsolutePath(), SaveFormat.RTF);
								document.cleanup();
							} else if (fileType.equals("PDF")) {

								mapiMessagae.save(emlStream, SaveOptions.getDefaultMhtml());
								LoadOptions lo = new LoadOptions();
								lo.setLoadFormat(LoadFormat.MHTML);
								try {
									Document doc = new Document(new ByteArrayInputStream(emlStream.toByteArray()), lo);
									File checkIfExist = new File(
											subFolder.getAbsolutePath() + File.separator + subject + ".pdf");
									int cout = 1;
									while (checkIfExist.exists()) {
										checkIfExist = new File(subFolder.getAbsolutePath() + File.separator + subject
												+ "(" + cout + ").pdf");
										cout++;
									}
									doc.save(checkIfExist.getAbsolutePath(), SaveFormat.PDF);
								} catch (Exception | Error e) {
									ErrorLogs.exception(logger, e);
								}
							} else if (fileType.equals("MBOX")) {
								mboxrdStorageWriter.writeMessage(msg);
							} else if (fileType.equals("CSV")) {
								String date = msg.getDate().toString();
								String body = msg.getBody().replace("\"", "'");
								String from = msg.getFrom().toString();

								String to = "";
								MailAddressCollection toCollection = msg.getTo();
								for (MailAddress mail : toCollection) {
									to += mail.getAddress() + ", ";
								}
								String cc = msg.getCC().toString();
								String bcc = msg.getBcc().toString();

								cells.get("A" + csvCell).setValue(date);
								cells.get("B" + csvCell).setValue(subject);
								cells.get("C" + csvCell).setValue(body);
								cells.get("D" + csvCell).setValue(from);
								cells.get("E" + csvCell).setValue(to);
								cells.get("F" + csvCell).setValue(cc);
								cells.get("G" + csvCell).setValue(bcc);
								cells.get("H" + csvCell).setValue("Attachment");
								csvCell = csvCell + 1;
							}

							tempMailCount++;
							currentStatus.setText("Saving messages....     Message count:" + (++mailCount));
						} catch (Exception | Error e) {
							ErrorLogs.exception(logger, e);
						}
						demo_count++;
					}
				}
				
				mapForReportFile.put(pstPath[1], mapForReportFile.get(pstPath[1])+tempMailCount);
				if (mboxrdStorageWriter != null) {
					mboxrdStorageWriter.close();
				}
				if (workbook != null) {
					workbook.save(
							subFolder.getAbsolutePath() + File.separator + subFolder.getName() + ".csv", 1);
				}	
				
				checkDuplicateMailList.clear();
				
			} catch (Exception | Error e) {
				ErrorLogs.exception(logger, e);
			}
			
		}

		

		JOptionPane.showMessageDialog(null, "Conversion Process has been Done.");
		currentStatus.setText("");
		messagesavingstatus.setText("");
		loadingimage.setVisible(false);
	}

	public String getRemoveIllegalNameCharacters(String name) {
		String strLegalName = name;
		if (strLegalName.length() >= 80)
			strLegalName = strLegalName.substring(0, 80);
		strLegalName = name.replace(":", " ").replace("\\", "").replace("?", "").replace("/", "").replace("|", "")
				.replace("*", "").replace("<", "").replace(">", "").replace("\t", "").replace("\"", "").replace(",", "")
				.replace("\u0001", "");
		if (strLegalName.length() >= 100)
			strLegalName = strLegalName.substring(0, 100);
		return strLegalName;
	}

	String checkDuplicacy(MapiMessage mapimessage) {

		MapiMessage message = MapiMessage.fromMailMessage(mapimessage.toMailMessage(new MailConversionOptions()),
				MapiConversionOptions.getASCIIFormat());
		String frm;
		try {
			frm = mapimessage.getSenderEmailAddress();
		} catch (Exception ep) {
			frm = "";
		}
		frm = frm == null ? "" : frm;
		String to;
		try {
			to = mapimessage.getDisplayTo();
		} catch (Exception e) {
			to = "";
		}
		to = to == null ? "" : to;
		String sub;
		try {
			sub = mapimessage.getSubject();
		} catch (Exception ep) {
			sub = "";
		}
		sub = sub == null ? "" : sub;
		String body;
		try {
			body = message.getBody();
		} catch (Exception ep) {
			body = "";
		}
		try {
			if (body != null)
				body = body.substring(0, 1000);
			else
				body = "";
		} catch (Exception e) {
		}
		String bcc;
		try {
			bcc = mapimessage.getDisplayBcc();
		} catch (Exception ep) {
			bcc = "";
		}
		bcc = bcc == null ? "" : bcc;
		String value = sub + frm + body + to + bcc;
		String input = value.replace(" ", "");
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		byte[] messageDigest = md.digest(input.getBytes());
		BigInteger no = new BigInteger(1, messageDigest);
		String hashtext = no.toString(16);

		while (hashtext.length() < 32) {
			hashtext = "0" + hashtext;
		}
		return hashtext;

	}
	public boolean  fetchMailFromZimbraDateRange(MapiMessage message1,JDateChooser StartdateChooser,JDateChooser enddateChooser) {
		Calendar calendarstartdate=StartdateChooser.getCalendar();
		calendarstartdate.set(Calendar.HOUR_OF_DAY, 0);
		calendarstartdate.set(Calendar.MINUTE, 0);
		calendarstartdate.set(Calendar.SECOND, 0);
		Date startDate = calendarstartdate.getTime();
		Calendar calendarenddate=enddateChooser.getCalendar();
		calendarenddate.set(Calendar.HOUR_OF_DAY, 23);
		calendarenddate.set(Calendar.MINUTE, 59);
		calendarenddate.set(Calendar.SECOND, 59);
		Date endDate = calendarenddate.getTime();
		Long emailMilliseconds = message1.getDeliveryTime().getTime();
		if ((emailMilliseconds) >= (startDate.getTime()) && (emailMilliseconds) <= (endDate.getTime())) {
				return true;
		}
		return false;
	}

	public MessageInfoCollection fetchMailFromPSTDateRange(MessageInfoCollection messageInfoCollection,
			PersonalStorage pst, JDateChooser StartdateChooser, JDateChooser enddateChooser) {
		MessageInfoCollection messageInfoCollectionForDateFilter = new MessageInfoCollection();
		Calendar calendarstartdate = StartdateChooser.getCalendar();
		calendarstartdate.set(Calendar.HOUR_OF_DAY, 0);

		calendarstartdate.set(Calendar.MINUTE, 0);
		calendarstartdate.set(Calendar.SECOND, 0);
		Date startDate = calendarstartdate.getTime();
		Calendar calendarenddate = enddateChooser.getCalendar();
		calendarenddate.set(Calendar.HOUR_OF_DAY, 23);

		calendarenddate.set(Calendar.MINUTE, 59);
		calendarenddate.set(Calendar.SECOND, 59);
		Date endDate = calendarenddate.getTime();
		int count = 0, skipCount = 0;
		for (MessageInfo message : messageInfoCollection) {
			MapiMessage message1 = pst.extractMessage(message);

			Long emailMilliseconds = message1.getDeliveryTime().getTime();
			if ((emailMilliseconds) >= (startDate.getTime()) && (emailMilliseconds) <= (endDate.getTime())) {
				count++;
				messageInfoCollectionForDateFilter.add(message);

			} else {
				skipCount++;
			}
		}
		return messageInfoCollectionForDateFilter;
	}

}
