package com.brirelio.service;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Opens an input CSV as the comma-separated text the bean readers expect: a UTF-8 byte order mark
 * is dropped, a file that is not valid UTF-8 is read as Windows-1252 (spreadsheet exports), and a
 * semicolon- or tab-separated file (header with no comma) is rewritten with commas.
 */
public final class CsvSourceReader {

    private CsvSourceReader() {
    }

    public static Reader open(File file) throws IOException {
        return open(file.toPath());
    }

    public static Reader open(Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        String text = decode(bytes);
        if (!text.isEmpty() && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        int end = text.indexOf('\n');
        String header = end < 0 ? text : text.substring(0, end);
        char delimiter = header.indexOf(',') >= 0 ? ',' : header.indexOf(';') >= 0 ? ';' : header.indexOf('\t') >= 0 ? '\t' : ',';
        if (delimiter == ',') {
            return new StringReader(text);
        }
        StringWriter out = new StringWriter();
        try (CSVParser parser = CSVFormat.DEFAULT.builder().setDelimiter(delimiter).build().parse(new StringReader(text));
             CSVWriter writer = new CSVWriter(out)) {
            for (CSVRecord record : parser) {
                writer.writeNext(record.values(), false);
            }
        }
        return new StringReader(out.toString());
    }

    private static String decode(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("windows-1252"));
        }
    }
}
