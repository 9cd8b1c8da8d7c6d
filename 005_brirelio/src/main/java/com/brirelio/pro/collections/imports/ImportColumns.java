package com.brirelio.pro.collections.imports;

import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.service.i18n.ServiceText;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The column-mapping rules shared by every import: header recognition, templates, problems. */
public final class ImportColumns {

    private ImportColumns() {
    }

    /**
     * Whether the header is one of the synonyms, ignoring case, accents, surrounding spaces and
     * the separators "_", "-" and ".".
     */
    public static boolean recognizes(List<String> synonyms, String header) {
        String wanted = key(header);
        if (wanted.isEmpty()) {
            return false;
        }
        for (String synonym : synonyms) {
            if (key(synonym).equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static String key(String text) {
        if (text == null) {
            return "";
        }
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("[_\\-.\\s\\u00a0\\ufeff]+", " ").trim();
    }

    /** The template headers of the fields, in the order given. */
    public static <F extends Enum<F> & ImportColumn> List<String> templateHeaders(F[] fields) {
        List<String> headers = new ArrayList<>();
        for (F field : fields) {
            headers.add(field.getTemplateHeader());
        }
        return headers;
    }

    /** A UTF-8 CSV file holding only the header line. */
    public static byte[] headerOnlyCsv(List<String> headers) {
        StringBuilder line = new StringBuilder();
        for (String header : headers) {
            if (line.length() > 0) {
                line.append(',');
            }
            boolean quote = header.contains(",") || header.contains("\"");
            line.append(quote ? '"' + header.replace("\"", "\"\"") + '"' : header);
        }
        return line.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The mapping without its blank entries. */
    public static <F extends Enum<F> & ImportColumn> Map<F, String> normalize(Class<F> type,
                                                                          Map<F, String> columns) {
        Map<F, String> normalized = new EnumMap<>(type);
        if (columns != null) {
            for (Map.Entry<F, String> entry : columns.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().trim().isEmpty()) {
                    normalized.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return normalized;
    }

    /** Each field mapped to the first header that names it and that no earlier field took. */
    public static <F extends Enum<F> & ImportColumn> Map<F, String> suggest(Class<F> type,
                                                                        List<String> headers) {
        Map<F, String> suggested = new EnumMap<>(type);
        for (F field : type.getEnumConstants()) {
            for (String header : headers) {
                if (field.recognizes(header) && !suggested.containsValue(header)) {
                    suggested.put(field, header);
                    break;
                }
            }
        }
        return suggested;
    }

    /**
     * Required fields left unmapped and mapped columns the file does not have, each tagged with
     * the field's name. The list is modifiable.
     */
    public static <F extends Enum<F> & ImportColumn> List<CollectionIssue> problems(
            Class<F> type, Map<F, String> columns, List<String> headers) {
        List<CollectionIssue> problems = new ArrayList<>();
        for (F field : type.getEnumConstants()) {
            String column = columns.get(field);
            if (column == null) {
                if (field.isRequired()) {
                    problems.add(new CollectionIssue(null, field.name(),
                            ServiceText.t("imports.mapping.required", field.getLabel())));
                }
            } else if (!headers.contains(column)) {
                problems.add(new CollectionIssue(null, field.name(),
                        ServiceText.t("imports.mapping.columnMissing", field.getLabel(), column)));
            }
        }
        return problems;
    }
}
