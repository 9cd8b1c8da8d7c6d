package com.code;

import com.ErrorLogs.ErrorLogs;
import com.aspose.email.FolderInfo;
import com.aspose.email.MailConversionOptions;
import com.aspose.email.MailMessage;
import com.aspose.email.MapiConversionOptions;
import com.aspose.email.MapiMessage;
import com.aspose.email.MessageInfo;
import com.aspose.email.MessageInfoCollection;
import com.aspose.email.PersonalStorage;
import com.aspose.email.TgzReader;
import com.toedter.calendar.JDateChooser;

import java.io.File;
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

public class PST_Convertions {
	String Folder;
	FolderInfo info = new FolderInfo();
	MessageInfoCollection messages;
	HashMap<String, Integer> mapForReportFile = new HashMap<String, Integer>();
	
	HashMap<String,String>mapForSplitPST=new HashMap<String,String>();
	int pstindex=1;
	
	public void convertInPst(HashMap<String, String> mapForPSTFolderList,String fileType,boolean dateFilter,boolean duplicacyFilter,boolean customFolderName, String destinationPath, String customFolder,JDateChooser startDateChooser,JDateChooser endDateChooser,JLabel loadingImage,JLabel messageSavingStatus,JLabel currentStatus,MainApp mainApp, Long maxsize, Logger logger,JCheckBox saveEmailWithoutAttachments){
		loadingImage.setVisible(true);
		messageSavingStatus.setVisible(true);
		currentStatus.setVisible(true);
		
		long mailCount = 0;
		File destinationFolder=new File(destinationPath+File.separator+(customFolderName?MainApp.getRemoveIllegalNameCharacters(customFolder):SoftwareInfo.BRAND+"_"+MainApp.getRemoveIllegalNameCharacters(Calendar.getInstance().getTime().toString())));
		destinationFolder.mkdirs();
		ArrayList<String> checkDuplicateMailList = new ArrayList<String>();
		for (Map.Entry<String, String> entry : mapForPSTFolderList.entrySet()) {
			try {
				if(mainApp.stop)
					break;
				
				int tempMailCount=0;
				String key=entry.getKey().replace(entry.getValue(), new File(entry.getValue()).getName());
				String [] pstPath = key.split("/");
				currentStatus.setText("Creating Folder...     Message count:"+mailCount);
	            String pstFilePath=null;
	            String currentPstFileName=new File(key.split("/")[1]).getName().replaceAll("."+SoftwareInfo.Extention,".pst");
	            if(mapForSplitPST.containsKey(currentPstFileName))
	            	pstFilePath=mapForSplitPST.get(currentPstFileName);
	            else
	            	pstFilePath = destinationFolder.getAbsolutePath()+File.separator+currentPstFileName;
	            
			    PersonalStorage pstOutput =null;
			    File pstFile=new File(pstFilePath);
			    if(pstFile.exists())
			    	pstOutput= PersonalStorage.fromFile(pstFilePath, true);
			    else
			    	pstOutput = PersonalStorage.create(pstFilePath, 0);
	            
	            FolderInfo newFolder = ensureFolderHierarchy(pstOutput, key,messageSavingStatus,mainApp,mapForPSTFolderList);

				mapForReportFile.put(pstPath[1], mapForReportFile.get(pstPath[1]) == null ? 0 : mapForReportFile.get(pstPath[1]) + tempMailCount);
				TgzReader reader = new TgzReader(entry.getValue());

				int demo_count = 0;
				while (reader.readNextMessage()) {
	                MailMessage msg;
						if (("Zimbra/" + entry.getValue() + "/" + reader.getCurrentDirectory()).equals(entry.getKey())) {

							msg =reader.getCurrentMessage();
							MapiMessage mapiMessagae;
							mapiMessagae = MapiMessage.fromMailMessage(msg);
							if(saveEmailWithoutAttachments.isSelected()){
								msg.getAttachments().clear();
								mapiMessagae.getAttachments().clear();
							}
							
							boolean FilterMail=true;
							if(dateFilter)
								FilterMail=fetchMailFromZimbraDateRange(mapiMessagae,startDateChooser,endDateChooser);
								
							if(FilterMail){
								if (SoftwareInfo.demo_count != demo_count || ActivateSoftware.activated) {
									if(mainApp.stop)
										break;
									if(duplicacyFilter){
										String uniqueMail = checkDuplicacy(mapiMessagae);
										
								          if (checkDuplicateMailList.contains(uniqueMail)) {
								              continue;
								          } else {
								              checkDuplicateMailList.add(uniqueMail);
								          }
									}
									
									String subject;
						            try {
						                 subject = getRemoveIllegalNameCharacters(mapiMessagae.getSubject().trim().replace(".", ""));
						            } catch (Exception e) {
						                subject = "NULL";
						            }

						            messageSavingStatus.setText("<html>" + subject);
									newFolder.addMessage(mapiMessagae);
									currentStatus.setText("Saving messages....     Message count:" + (mailCount+=1));
									tempMailCount++;
									if(mainApp.splitpstCheckBox.isSelected()) {
										File tempPSTVariable=new File(pstFilePath);
										if(tempPSTVariable.length()>=maxsize) {
											System.out.println(tempPSTVariable.length()+" "+maxsize+"  "+(tempPSTVariable.length()>=maxsize));
											pstOutput.dispose();
											String tempPSTName=currentPstFileName;
					    					while(new File(tempPSTVariable.getParentFile().getAbsolutePath()+File.separator+tempPSTName).exists()) {
					    						tempPSTName=currentPstFileName.replace(".pst", "")+"("+pstindex+").pst";
					    						pstFilePath=tempPSTVariable.getParentFile().getAbsolutePath()+File.separator+tempPSTName;
					    						pstindex++;
					    					}
					    					pstOutput=PersonalStorage.create(pstFilePath, 0);
					    					newFolder=ensureFolderHierarchy(pstOutput, key, messageSavingStatus, mainApp, mapForPSTFolderList);
											
											mapForSplitPST.put(currentPstFileName,pstFilePath);
										}
									}
									demo_count++;
								} 
								else break;
							}
						}
				}

				mapForReportFile.put(pstPath[1], mapForReportFile.get(pstPath[1]) + tempMailCount);
				if(pstOutput!=null)
					pstOutput.dispose();
			
			
			} catch (Exception | Error e) {
				ErrorLogs.exception(logger, e);
			}
		}
		
		JOptionPane.showMessageDialog(null, "Conversion Process has been Completed.");
		currentStatus.setText("");
		messageSavingStatus.setText("");
		loadingImage.setVisible(false);
	}
	
	public boolean fetchMailFromZimbraDateRange(MapiMessage message1, JDateChooser StartdateChooser, JDateChooser enddateChooser) {
		Calendar calendarstartdate = StartdateChooser.getCalendar();
		calendarstartdate.set(Calendar.HOUR_OF_DAY, 00);
		calendarstartdate.set(Calendar.MINUTE, 00);
		calendarstartdate.set(Calendar.SECOND, 00);
		Date startDate = calendarstartdate.getTime();

		Calendar calendarenddate = enddateChooser.getCalendar();
		calendarenddate.set(Calendar.HOUR_OF_DAY, 23);
		calendarenddate.set(Calendar.MINUTE, 59);
		calendarenddate.set(Calendar.SECOND, 59);
		Date endDate = calendarenddate.getTime();

		Long emailMilliseconds = message1.getDeliveryTime().getTime();

		if (emailMilliseconds >= startDate.getTime() && emailMilliseconds <= endDate.getTime())
			return true;
		else
			return false;
	}
	
	
	 String checkDuplicacy(MapiMessage mapimessage) {
	  MapiMessage message = MapiMessage.fromMailMessage(mapimessage.toMailMessage(new MailConversionOptions()), MapiConversionOptions.getASCIIFormat());
	  String frm;
	  try {
	   frm = mapimessage.getSenderEmailAddress();
	  } catch (Exception ep) {
	   frm = "";
	  }
	  if (frm == null) frm = "";
	  String to;
	  try {
	   to = mapimessage.getDisplayTo();
	  } catch (Exception e) {
	   to = "";
	  }
	  if (to == null) to = "";
	  String sub;
	  try {
	   sub = mapimessage.getSubject();
	  } catch (Exception ep) {
	   sub = "";
	  }
	  if (sub == null) sub = "";
	  String body;
	  try {
	   body = message.getBody();
	  } catch (Exception ep) {
	   body = "";
	  }
	  if (body != null) try {
	   body = body.substring(0, 1000);
	  } catch (Exception e) {
	  } else body = "";
	  String bcc;
	  try {
	   bcc = mapimessage.getDisplayBcc();
	  } catch (Exception ep) {
	   bcc = "";
	  }
	  if (bcc == null) bcc = "";
	  String value = sub + frm + body + to + bcc;

	  String input = value.replace(" ", "");
	  MessageDigest md = null;
	  try {
	   md = MessageDigest.getInstance("MD5");
	  } catch (NoSuchAlgorithmException e1) {
	   e1.printStackTrace();
	  }
	  byte[] messageDigest = md.digest(input.getBytes());
	  BigInteger no = new BigInteger(1, messageDigest);
	  String hashtext = no.toString(16);

	  while (hashtext.length() < 32) {
	   hashtext = "0" + hashtext;
	  }

	  return hashtext;
	}
	 
	 public MessageInfoCollection fetchMailFromPSTDateRange(MessageInfoCollection messageInfoCollection,PersonalStorage pst, JDateChooser StartdateChooser,JDateChooser enddateChooser) {
	        MessageInfoCollection messageInfoCollectionForDateFilter = new MessageInfoCollection();
	        Calendar calendarstartdate = StartdateChooser.getCalendar();
	         calendarstartdate.set(Calendar.HOUR_OF_DAY, 00);
	         calendarstartdate.set(Calendar.MINUTE, 00);
	         calendarstartdate.set(Calendar.SECOND, 00);
	        Date startDate  = calendarstartdate.getTime();

	       Calendar calendarenddate = enddateChooser.getCalendar();
	      	 calendarenddate.set(Calendar.HOUR_OF_DAY, 23);
	      	 calendarenddate.set(Calendar.MINUTE, 59);
	      	 calendarenddate.set(Calendar.SECOND, 59);
	        Date endDate = calendarenddate.getTime();
	        int count=0;
	        int skipCount=0;
	        for (MessageInfo message : messageInfoCollection) {
	            MapiMessage message1 = pst.extractMessage(message);
	            Long emailMilliseconds = message1.getDeliveryTime().getTime();

	            if(emailMilliseconds>=startDate.getTime() && emailMilliseconds<=endDate.getTime()){
	                count++;
	                messageInfoCollectionForDateFilter.add(message);
	            }
	            else
	                skipCount++;
	        }

	        return messageInfoCollectionForDateFilter;
	    }
	 
	 private FolderInfo ensureFolderHierarchy(PersonalStorage pstOutput, String key,JLabel messagesavingstatus,MainApp mainApp,HashMap<String, String> mapForPSTFolderList){
		    String[] paths = key.split("/");
		    FolderInfo currentFolder = pstOutput.getRootFolder();
		    String tempPath="";
		    for (int i = 2; i < paths.length; i++) {
		    	if(mainApp.stop)
		    		break;
		        
		        messagesavingstatus.setText("<html>" + getRemoveIllegalNameCharacters(paths[i].trim().replace(".", "")));

		        try{

					tempPath=tempPath+"/"+ paths[i];
					String folderType="IPF.Note";
		            currentFolder = currentFolder.addSubFolder(getRemoveIllegalNameCharacters(paths[i].trim().replace(".", "")),folderType);
		        }catch(Exception e){
		            // folder already exists, reuse it
		            currentFolder = currentFolder.getSubFolder(getRemoveIllegalNameCharacters(paths[i].trim().replace(".", "")));
		        }
		    }
	        return currentFolder;
	    }

	public String getRemoveIllegalNameCharacters(String name) {
		String strLegalName = name;
		if (strLegalName.length() >= 80) {
			strLegalName = strLegalName.substring(0, 80);
		}
		strLegalName = name.replace(":", " ").replace("\\", "").replace("?", "").replace("/", "").replace("|", "")
				.replace("*", "").replace("<", "").replace(">", "").replace("\t", "").replace("\"", "").replace(",", "")
				.replace("\u0001", "");

		if (strLegalName.length() >= 100) {
			strLegalName = strLegalName.substring(0, 100);
		}

		return strLegalName;
	}
}
