package com.brirelio.pro.mapping;

import com.brirelio.service.CsvSourceReader;
import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presents a mapped source file by rewriting only its header record to the
 * canonical headers. The mapping is validated before the header is read, and
 * the data rows flow through untouched.
 *
 * <p>The returned reader is a stream: the rewritten header is served first and
 * reading then continues against the wrapped source. It is not replayable.
 *
 * <p>Columns the mapping does not route get unique placeholder names made of
 * {@link #UNMAPPED_PREFIX} and the column's position.
 */
public final class HeaderMappingReader {

    /** Prefix marking a column that no canonical field consumes. */
    public static final String UNMAPPED_PREFIX = "_unmapped_";

    private HeaderMappingReader() {
    }

    /**
     * @param csvFile file whose header row is in the source application's own
     *                naming
     * @param mapping mapping from targets to source columns
     * @return CSV reader with a canonical header whose data rows are streamed untouched
     */
    public static Reader open(Path csvFile, ImportMapping mapping) throws IOException {
        // When wrap fails the source is closed here. On success the returned reader owns it and
        // closes it.
        Reader source = CsvSourceReader.open(csvFile);
        try {
            return wrap(source, mapping);
        } catch (IOException e) {
            closeQuietly(source);
            throw e;
        } catch (RuntimeException e) {
            closeQuietly(source);
            throw e;
        }
    }

    /**
     * Validates the mapping and the file's header, then returns a streaming
     * reader (see class doc).
     */
    public static Reader wrap(Reader source, ImportMapping mapping) throws IOException {
        // Checked before anything is read, so an incoherent mapping fails without consuming the
        // source.
        List<String> definitionProblems = MappingCompatibility.definitionProblems(mapping);
        if (!definitionProblems.isEmpty()) {
            throw new IllegalArgumentException(
                    ServiceText.t("mapping.invalidMapping", mapping.getName())
                            + "\n" + join(definitionProblems, "\n"));
        }
        // One character of pushback is enough: the BOM check and the lookahead after '\r' each
        // unread at most one.
        PushbackReader reader = new PushbackReader(source, 1);
        stripBom(reader);
        HeaderRecord header = readHeaderRecord(reader);
        List<String> headers = SourceHeaders.parseRecordString(header.rawRecord);
        MappingCompatibility.Result compatibility = MappingCompatibility.check(mapping, headers);
        if (!compatibility.isUsable()) {
            throw new IllegalArgumentException(compatibility.describeProblems(mapping.getName()));
        }
        // The original line ending is kept, so the data rows that follow keep their layout.
        String translated = translate(headers, mapping) + header.terminator;
        return new ConcatReader(translated, reader);
    }

    /**
     * Every target resolves here, because wrap rejected unknown targets earlier. Columns match
     * after normalization. Example: headers [Date, Amt, Memo] with one target mapped to "Amt" give
     * "_unmapped_1,<canonical>,_unmapped_3".
     */
    private static String translate(List<String> headers, ImportMapping mapping) {
        Map<String, String> canonicalBySource = new HashMap<>();
        for (Map.Entry<String, String> column : mapping.getColumns().entrySet()) {
            TargetField target = MappingTargets.byId(mapping.getKind(), column.getKey());
            canonicalBySource.put(SourceHeaders.normalize(column.getValue()), target.getCanonicalHeader());
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < headers.size(); i++) {
            if (i > 0) {
                line.append(',');
            }
            String canonical = canonicalBySource.get(SourceHeaders.normalize(headers.get(i)));
            // Unrouted columns are named by 1-based position, so names stay unique even for
            // duplicate or blank headers.
            line.append(canonical != null ? canonical : UNMAPPED_PREFIX + (i + 1));
        }
        return line.toString();
    }

    private static void stripBom(PushbackReader reader) throws IOException {
        int first = reader.read();
        // Only a leading U+FEFF is dropped; any other first character goes back.
        if (first != -1 && first != 0xFEFF) {
            reader.unread(first);
        }
    }

    /**
     * Reads only the first record, quoting-aware so a newline inside a quoted
     * value does not end the header.
     */
    private static HeaderRecord readHeaderRecord(PushbackReader reader) throws IOException {
        StringBuilder record = new StringBuilder();
        boolean inQuotes = false;
        int c;
        while ((c = reader.read()) != -1) {
            // A doubled quote toggles twice and leaves the state unchanged, so escaped quotes
            // inside a value are handled.
            if (c == '"') {
                inQuotes = !inQuotes;
                record.append((char) c);
                continue;
            }
            if (!inQuotes && (c == '\n' || c == '\r')) {
                String terminator = String.valueOf((char) c);
                // Recognises "\r\n", "\r" or "\n" as the ending; the character after a lone '\r'
                // is pushed back for the data rows.
                if (c == '\r') {
                    int next = reader.read();
                    if (next == '\n') {
                        terminator = "\r\n";
                    } else if (next != -1) {
                        reader.unread(next);
                    }
                }
                return new HeaderRecord(record.toString(), terminator);
            }
            record.append((char) c);
        }
        // Only an input with no characters at all raises. A header without a line break is
        // returned with an empty terminator.
        if (record.length() == 0) {
            throw new IOException(ServiceText.t("mapping.noHeaderRow"));
        }
        return new HeaderRecord(record.toString(), "");
    }

    private static void closeQuietly(Reader reader) {
        // The first failure is the one reported.
        try {
            reader.close();
        } catch (IOException ignored) {
            // best effort; the original failure is the one worth reporting
        }
    }

    private static String join(List<String> values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(v);
        }
        return sb.toString();
    }

    private static final class HeaderRecord {
        final String rawRecord;
        final String terminator;

        HeaderRecord(String rawRecord, String terminator) {
            this.rawRecord = rawRecord;
            this.terminator = terminator;
        }
    }

    /** Serves the already-translated header first, then the untouched source. */
    private static final class ConcatReader extends Reader {

        private final String prefix;
        private final Reader rest;
        private int position;

        ConcatReader(String prefix, Reader rest) {
            this.prefix = prefix;
            this.rest = rest;
        }

        @Override
        public int read(char[] buffer, int offset, int length) throws IOException {
            // Per the Reader contract, a zero-length request returns 0, not end of stream.
            if (length == 0) {
                return 0;
            }
            // A read never mixes header and source characters; it returns early once the header is
            // served. End of stream comes only from the source.
            if (position < prefix.length()) {
                int count = Math.min(length, prefix.length() - position);
                prefix.getChars(position, position + count, buffer, offset);
                position += count;
                return count;
            }
            return rest.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            // Closing the pushback wrapper also closes the underlying source.
            rest.close();
        }
    }
}
