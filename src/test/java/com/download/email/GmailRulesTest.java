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

/** The Gmail label rules and the body splitting the mail jobs rest on. */
class GmailRulesTest {

	@Test
	void labelsAreRenamedAndSystemLabelsSkippedUnlessChosen() {
		assertEquals("[Gmail]/Sent", ExtraFoldersGsuite.renameFoldersName("[Gmail]/SENT"));
		assertEquals("Category_Social", ExtraFoldersGsuite.renameFoldersName("CATEGORY_SOCIAL"));
		assertEquals("Projects", ExtraFoldersGsuite.renameFoldersName("Projects"));
		assertFalse(ExtraFoldersGsuite.checkExtraFolder("SPAM"));
		assertTrue(ExtraFoldersGsuite.checkExtraFolder("Projects"));
		MainFrame.skipFoldersList.add("SPAM");
		try {
			assertTrue(ExtraFoldersGsuite.checkExtraFolder("SPAM"));
		} finally {
			MainFrame.skipFoldersList.remove("SPAM");
		}
	}

	@Test
	void bodiesSplitInto1800CharacterPages() {
		assertArrayEquals(new String[] { "short body" }, ExtraFoldersGsuite.splitMessageBody(message("short body")));
		String body = "a".repeat(1800) + "b".repeat(1800) + "c".repeat(400);
		String[] pages = ExtraFoldersGsuite.splitMessageBody(message(body));
		assertArrayEquals(new String[] { "a".repeat(1800), "b".repeat(1800), "c".repeat(400) }, pages);
	}

	@TempDir
	Path dir;

	private MailMessage message(String body) {
		try {
			Path eml = Files.writeString(dir.resolve("m.eml"), "Subject: s\r\nContent-Type: text/plain\r\n\r\n" + body);
			return MailMessage.load(eml.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
