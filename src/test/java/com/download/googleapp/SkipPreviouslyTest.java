package com.download.googleapp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.main.MainFrame;
import com.main.StandInFixture;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Skip-previously: a second run resumes at the last file the first run recorded. */
class SkipPreviouslyTest {

	@Test
	void resumedCopyStartsAtTheLastRecordedFile() throws Exception {
		MainFrame.stop = false;
		MainFrame.demo = true;
		MainFrame.modelDownloading.setRowCount(1);
		MainFrame.rownCount = 0;
		for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
			StandInFixture.put("drive/resume@corp.example/" + name, name);
		}
		MainFrame.chckbxSkipMigratePreviously.setSelected(false);
		copy("first@corp.example");
		StandInFixture.put("drive/resume@corp.example/d.txt", "d.txt");
		MainFrame.chckbxSkipMigratePreviously.setSelected(true);
		DriveToDriveBackup.checkDriveFiles = false;
		try {
			copy("second@corp.example");
		} finally {
			MainFrame.chckbxSkipMigratePreviously.setSelected(false);
		}
		try (var files = Files.list(StandInFixture.DATA.resolve("drive/second@corp.example"))) {
			assertEquals("[c.txt, d.txt]", files.map(Path::getFileName).map(Path::toString).sorted().toList().toString());
		}
	}

	private static void copy(String destination) throws Exception {
		DriveToDriveBackup drive = new DriveToDriveBackup();
		drive.googleCredentials("sa", "resume@corp.example", StandInFixture.KEY);
		drive.googleCredentialsOut("sa", destination, StandInFixture.KEY);
	}
}
