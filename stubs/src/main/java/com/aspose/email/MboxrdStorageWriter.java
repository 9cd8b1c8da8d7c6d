// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// Writes messages into one mbox file in the mboxrd form: a "From " line before each message, and
// ">" put before every line of it that starts with ">*From ".
package com.aspose.email;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MboxrdStorageWriter {
    private final OutputStream out;

    /** The flag is the callers' second argument; the stand-in always starts a new file. */
    public MboxrdStorageWriter(String path, boolean flag) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeMessage(MailMessage message) {
        MailAddress from = message.getFrom();
        Date date = message.getDate() == null ? new Date() : message.getDate();
        StringBuilder b = new StringBuilder("From ").append(from == null ? "MAILER-DAEMON" : from.getAddress())
                .append(' ').append(new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US).format(date)).append('\n');
        // ISO-8859-1 keeps every byte as one char, so the message's bytes pass through unchanged
        String text = new String(message.bytes(), StandardCharsets.ISO_8859_1);
        for (String line : text.split("\r?\n", -1)) {
            if (line.matches(">*From .*"))
                b.append('>');
            b.append(line).append('\n');
        }
        if (!text.endsWith("\n"))
            b.append('\n');
        try {
            out.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
