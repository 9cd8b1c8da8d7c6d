package com.brirelio.view;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * The suggested export name for a generated file: a timestamp starts the
 * name, so files sort chronologically, and the file type ends it.
 */
public final class ExportFileNames {

    /**
     * Fixed-width, zero-padded fifteen characters, so lexical order equals chronological order
     * within one time zone.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private ExportFileNames() {
    }

    /** The suggested name stamped with the current time. */
    public static String suggested(final boolean directDebit) {
        return suggested(directDebit, LocalDateTime.now());
    }

    /** As above with an epoch-millisecond stamp in the system time zone. */
    public static String suggested(final boolean directDebit, final long epochMillis) {
        // Uses the system default zone, so the same milliseconds can give different names on
        // machines in different zones.
        return suggested(directDebit,
                LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault()));
    }

    /** As above at an explicit stamp. */
    public static String suggested(final boolean directDebit, final LocalDateTime moment) {
        // The result is 27 characters. Two exports in the same second get the same name.
        return moment.format(STAMP) + (directDebit ? "_PAIN008.xml" : "_PAIN001.xml");
    }
}
