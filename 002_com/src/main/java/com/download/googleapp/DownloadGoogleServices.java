package com.download.googleapp;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.main.MainFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves the Google files of one listed page into a folder, exported as in DriveToDriveBackup:
 * Docs, Sheets and Slides to Office files, Jamboard to PDF. Stops at the stop flag, and in the demo at
 * 15 files per job, counted across the pages of a job.
 */
public class DownloadGoogleServices {

	private static int saved;

	/** Starts the demo count afresh for a new job. */
	static void newJob() {
		saved = 0;
	}

	public static void downloadGoogleDocument(FileList result, File destination, Drive driveService) throws IOException {
		export(result, destination, driveService, "application/vnd.google-apps.document",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
	}

	public static void downloadGoogleSlides(FileList result, File destination, Drive driveService) throws IOException {
		export(result, destination, driveService, "application/vnd.google-apps.presentation",
				"application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
	}

	public static void downloadGoogleJamboard(FileList result, File destination, Drive driveService) throws IOException {
		export(result, destination, driveService, "application/vnd.google-apps.jam", "application/pdf", ".pdf");
	}

	public static void downloadGoogleSheets(FileList result, File destination, Drive driveService) throws IOException {
		export(result, destination, driveService, "application/vnd.google-apps.spreadsheet",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
	}

	private static void export(FileList result, File destination, Drive driveService, String googleType,
			String exportType, String extension) throws IOException {
		destination.mkdirs();
		for (com.google.api.services.drive.model.File file : result.getFiles()) {
			if (MainFrame.stop || (MainFrame.demo && saved >= 15)) {
				return;
			}
			if (!googleType.equals(file.getMimeType())) {
				continue;
			}
			String name = DriveToDriveBackup.validFileName(file.getName()) + extension;
			try (OutputStream out = new FileOutputStream(new File(destination, name))) {
				driveService.files().export(file.getId(), exportType).executeMediaAndDownloadTo(out);
			}
			saved++;
			MainFrame.downloadingFileName.setText(name);
			MainFrame.modelDownloading.setValueAt((Integer) MainFrame.modelDownloading.getValueAt(MainFrame.rownCount, 8) + 1,
					MainFrame.rownCount, 8);
		}
	}
}
