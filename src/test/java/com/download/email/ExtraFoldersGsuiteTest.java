package com.download.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.email.MailMessage;
import com.main.MainFrame;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Gmail label rules and the body splitting the mail migration rests on. */
class ExtraFoldersGsuiteTest {

	@Test
	void labelsAreSkippedUnlessChosenAndRenamed() {
		assertFalse(ExtraFoldersGsuite.checkExtraFolder("SPAM"));
		assertTrue(ExtraFoldersGsuite.checkExtraFolder("Work"));
		MainFrame.skipFoldersList.add("SPAM");
		assertTrue(ExtraFoldersGsuite.checkExtraFolder("SPAM"));
		MainFrame.skipFoldersList.clear();
		assertEquals("Work/Unread", ExtraFoldersGsuite.renameFoldersName("Work/UNREAD"));
	}

	@Test
	void bodiesSplitIn1800CharacterPages(@TempDir Path dir) throws Exception {
		assertArrayEquals(new String[] { "short body" }, split(dir, "short body"));
		String[] pages = split(dir, "a".repeat(1800) + "b".repeat(1800) + "c".repeat(400));
		assertEquals(3, pages.length);
		assertEquals("c".repeat(400), pages[2].trim());
	}

	@Test
	void anEmptyBodyIsOneEmptyPage(@TempDir Path dir) throws Exception {
		assertArrayEquals(new String[] { "" }, split(dir, ""));
	}

	static String[] split(Path dir, String body) throws Exception {
		Path eml = Files.writeString(dir.resolve("m.eml"), "Subject: s\r\nContent-Type: text/plain\r\n\r\n" + body);
		return ExtraFoldersGsuite.splitMessageBody(MailMessage.load(eml.toString()));
	}
}
