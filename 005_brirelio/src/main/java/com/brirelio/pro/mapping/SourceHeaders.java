package com.brirelio.pro.mapping;

import com.opencsv.CSVReader;
import com.brirelio.service.CsvSourceReader;
import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Source-header reading.
 *
 * <p>The CSV lexical layer of the service is reused ({@code
 * CsvSourceReader} then {@code opencsv}) rather than re-implementing the
 * parsing of quotes and separators: the header row is the first CSV record.</p>
 */
public final class SourceHeaders {

    private SourceHeaders() {
    }

    /**
     * Reads the header row of a CSV file, opened via the source reader of the
     * service.
     */
    public static List<String> read(Path csvFile) throws IOException {
        // Closed in finally so the file is released even when the header row cannot be parsed.
        Reader reader = CsvSourceReader.open(csvFile);
        try {
            return read(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Reads the header row from a character reader.
     *
     * <ul>
     *   <li>quoting is handled by the CSV parser: a quoted field transmits its
     *       separators and its line breaks;</li>
     *   <li>a null record (completely empty input) is rejected;</li>
     *   <li>a leading BOM on the first column is stripped;</li>
     *   <li>columns are trimmed;</li>
     *   <li>the column names are NOT normalized nor deduplicated here (see
     *       {@link #duplicateHeaders}).</li>
     * </ul>
     */
    public static List<String> read(Reader reader) throws IOException {
        return parseRecord(reader);
    }

    /** Lexical parsing of the header record, from the first record of the reader. */
    static List<String> parseRecord(Reader reader) throws IOException {
        // Uses default opencsv settings: comma separator and double-quote quoting. Only the first
        // record is read, and the reader remains the caller's to close.
        CSVReader csvReader = new CSVReader(reader);
        String[] record;
        try {
            record = csvReader.readNext();
        } catch (Exception e) {
            throw new IOException(ServiceText.t("mapping.headerRowUnreadable", e.getMessage()), e);
        }
        if (record == null) {
            throw new IOException(ServiceText.t("mapping.noHeaderRow"));
        }
        List<String> headers = new ArrayList<>(record.length);
        for (int i = 0; i < record.length; i++) {
            // Null cells become empty names, which duplicateHeaders ignores.
            String value = record[i] == null ? "" : record[i];
            if (i == 0) {
                // Only the first column can carry the byte-order mark.
                value = stripBom(value);
            }
            headers.add(value.trim());
        }
        return headers;
    }

    /** Lexical parsing of a header record given as a string. */
    static List<String> parseRecordString(String rawRecord) throws IOException {
        return parseRecord(new StringReader(rawRecord));
    }

    /**
     * The repeated column names (normalized comparison), trimmed, in the order
     * of first repetition.
     */
    public static List<String> duplicateHeaders(List<String> headers) {
        Set<String> seen = new HashSet<>();
        Set<String> duplicates = new LinkedHashSet<>();
        for (String header : headers) {
            String normalized = normalize(header);
            if (normalized.isEmpty()) {
                continue; // empty names are never reported as duplicates
            }
            if (!seen.add(normalized)) {
                // The reported spelling is that of the repeating occurrence, trimmed. Distinct
                // spellings are kept apart, so IBAN, iban, Iban gives [iban, Iban].
                duplicates.add(header.trim());
            }
        }
        return new ArrayList<>(duplicates);
    }

    /** Normalized comparison of header names: trimmed, case-insensitive. */
    static String normalize(String header) {
        // The root locale keeps lower-casing independent of the user's locale. A null header
        // normalizes to the empty string.
        return header == null ? "" : header.trim().toLowerCase(Locale.ROOT);
    }

    /** Strips an initial {@code U+FEFF}. */
    static String stripBom(String value) {
        // Only one leading mark is removed.
        return value.startsWith("\uFEFF") ? value.substring(1) : value;
    }
}
