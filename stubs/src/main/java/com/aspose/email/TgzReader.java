// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// Walks a .tgz mail archive (over commons-compress): each .eml file in it is a message, and the
// folder it lies in (its path inside the archive, e.g. "Inbox/Projects") is the current directory.
package com.aspose.email;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class TgzReader {
    private final TarArchiveInputStream in;
    private String directory;
    private byte[] message;

    public TgzReader(String path) {
        try {
            in = new TarArchiveInputStream(new GzipCompressorInputStream(
                    new BufferedInputStream(Files.newInputStream(Path.of(path)))), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean readNextMessage() {
        try {
            for (TarArchiveEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                String name = e.getName().startsWith("./") ? e.getName().substring(2) : e.getName();
                if (!e.isFile() || !name.toLowerCase().endsWith(".eml"))
                    continue;
                directory = name.lastIndexOf('/') < 0 ? "" : name.substring(0, name.lastIndexOf('/'));
                message = in.readAllBytes();
                return true;
            }
            directory = null;
            message = null;
            return false;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCurrentDirectory() {
        return directory;
    }

    public MailMessage getCurrentMessage() {
        return MailMessage.parse(message);
    }

    public void dispose() {
        try {
            in.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
