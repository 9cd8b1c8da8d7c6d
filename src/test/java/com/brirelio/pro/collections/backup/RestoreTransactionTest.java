package com.brirelio.pro.collections.backup;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class RestoreTransactionTest {

    @TempDir
    Path dir;

    @Test
    void interruptedRestoreIsFinishedBeforeTheWorkspaceIsRead() throws Exception {
        Path workspace = dir.resolve("workspace.json");
        Files.writeString(workspace, "old");
        Files.createDirectories(dir.resolve("archive"));
        Files.writeString(dir.resolve("archive/a.xml"), "old archive");
        List<RestoreTransaction.Item> items = List.of(
                RestoreTransaction.Item.file(workspace, "new".getBytes(StandardCharsets.UTF_8)),
                RestoreTransaction.Item.directory(dir.resolve("archive"),
                        Map.of("b.xml", "new archive".getBytes(StandardCharsets.UTF_8))));
        RestoreTransaction.Hook crash = step -> {
            if (!step.equals("journal")) {
                throw new IOException("power cut");
            }
        };
        assertThrows(IOException.class, () -> RestoreTransaction.apply(dir, dir.resolve("retain"), items, crash));
        assertTrue(RestoreRecovery.restorePending(dir));

        RestoreRecovery.recover(dir);
        assertFalse(RestoreRecovery.restorePending(dir));
        assertEquals("new", Files.readString(workspace));
        assertEquals("new archive", Files.readString(dir.resolve("archive/b.xml")));
        assertFalse(Files.exists(dir.resolve("archive/a.xml")));
        assertEquals("old", Files.readString(dir.resolve("retain/0-workspace.json")));
    }
}
