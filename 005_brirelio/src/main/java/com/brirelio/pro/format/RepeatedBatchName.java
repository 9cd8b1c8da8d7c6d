/*
 * Rewrites a batch name for a new month by finding "month year" phrases in it, swapping the month
 * word for the target month in the same language and spelling style, and then replacing ISO
 * year-month text such as 2024-03. The phrase regex, the per-language MonthNames tables and the
 * key() normalisation work together on each match. The name comes back unchanged when any input is
 * null or both dates fall in the same month.
 */
package com.brirelio.pro.format;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.UiLanguage;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suggests a batch-name update when repeated SEPA instructions are duplicated
 * for another month, moving month names and year-month references.
 */
public final class RepeatedBatchName {

    /**
     * Group 1 is a run of letters, group 2 an optional dot, group 3 the whitespace with an
     * optional Spanish "de", and group 4 a four-digit year; the lookarounds stop a match inside a
     * longer word or number. In "Rent marzo de 2024", group 1 is "marzo" and group 3 is " de ".
     */
    private static final Pattern MONTH_YEAR = Pattern.compile(
            "(?<![\\p{L}\\p{M}\\p{N}_])([\\p{L}\\p{M}]+)(\\.?)(\\s+(?:de\\s+)?)(\\d{4})"
                    + "(?![\\p{L}\\p{M}\\p{N}_])",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    /**
     * Each array is indexed 0 to 11 by month. Only English has abbreviations, and alternatives
     * hold extra spellings at their month's index, such as Spanish "setiembre" for September and
     * German "Maerz" for March.
     */
    private static final MonthNames[] LANGUAGES = new MonthNames[] {
            new MonthNames(UiLanguage.ENGLISH,
                    new String[] { "January", "February", "March", "April", "May", "June", "July", "August",
                            "September", "October", "November", "December" },
                    new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
                            "Dec" },
                    new String[0]),
            new MonthNames(UiLanguage.SPANISH,
                    new String[] { "enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto",
                            "septiembre", "octubre", "noviembre", "diciembre" },
                    null,
                    new String[] { null, null, null, null, null, null, null, null, "setiembre", null, null, null }),
            new MonthNames(UiLanguage.FRENCH,
                    new String[] { "janvier", "f\u00E9vrier", "mars", "avril", "mai", "juin", "juillet", "ao\u00FBt",
                            "septembre", "octobre", "novembre", "d\u00E9cembre" },
                    null, new String[0]),
            new MonthNames(UiLanguage.GERMAN,
                    new String[] { "Januar", "Februar", "M\u00E4rz", "April", "Mai", "Juni", "Juli", "August",
                            "September", "Oktober", "November", "Dezember" },
                    null,
                    new String[] { null, null, "Maerz", null, null, null, null, null, null, null, null, null }) };

    private RepeatedBatchName() {}

    public static String suggest(String sourceName, LocalDate sourceDate, LocalDate newDate) {
        return suggest(sourceName, sourceDate, newDate, I18n.language());
    }

    public static String suggest(String sourceName, LocalDate sourceDate, LocalDate newDate,
            UiLanguage preferred) {
        if (sourceName == null || sourceDate == null || newDate == null) {
            return sourceName;
        }
        YearMonth from = YearMonth.from(sourceDate);
        YearMonth to = YearMonth.from(newDate);
        if (from.equals(to)) {
            return sourceName;
        }
        Matcher matcher = MONTH_YEAR.matcher(sourceName);
        StringBuffer result = new StringBuffer();
        // Phrases that are not moved are written back verbatim, and quoteReplacement stops a "$"
        // or "\" in the text from being read as a group reference.
        while (matcher.find()) {
            String replacement = moved(matcher, from, to, preferred);
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    replacement == null ? matcher.group() : replacement));
        }
        matcher.appendTail(result);
        String months = result.toString();
        // The lookarounds skip "2024-03" when it adjoins digits or hyphens, so a full date like
        // 2024-03-15 stays as written.
        return months.replaceAll("(?<![\\d-])" + from + "(?![\\d-])", to.toString());
    }

    private static String moved(Matcher matcher, YearMonth from, YearMonth to, UiLanguage preferred) {
        // Only phrases in the source month's year move; "March 2023" stays when the source month
        // is March 2024.
        if (Integer.parseInt(matcher.group(4)) != from.getYear()) {
            return null;
        }
        String word = matcher.group(1);
        boolean abbreviated = !matcher.group(2).isEmpty();
        // The preposition "de" only fits Spanish, so the other tables are skipped for such
        // phrases.
        boolean preposition = !matcher.group(3).trim().isEmpty();
        int source = from.getMonthValue() - 1;
        int target = to.getMonthValue() - 1;
        String replacement = null;
        for (MonthNames language : LANGUAGES) {
            if (preposition && language.language != UiLanguage.SPANISH) {
                continue;
            }
            String name = language.moved(word, source, target, abbreviated);
            if (name == null) {
                continue;
            }
            // The preferred language wins when it matches; otherwise the first table in order
            // wins. Moving "Mai 2024" from May to June gives French "juin", or German "Juni" when
            // German is preferred.
            if (replacement == null || language.language == preferred) {
                replacement = name;
            }
        }
        if (replacement == null) {
            return null;
        }
        // The written case and separator are kept and the year becomes the target year, so a move
        // across December also changes the year.
        return matchCase(word, replacement) + matcher.group(3) + to.getYear();
    }

    private static String matchCase(String written, String target) {
        // An all-caps word of two or more letters gives an all-caps name, a capitalised word gives
        // a capitalised name, and otherwise the table spelling is returned as stored.
        if (written.length() > 1 && written.equals(written.toUpperCase(Locale.ROOT))) {
            return target.toUpperCase(Locale.ROOT);
        }
        if (Character.isUpperCase(written.codePointAt(0))) {
            return target.substring(0, 1).toUpperCase(Locale.ROOT) + target.substring(1);
        }
        return target;
    }

    private static String key(String word) {
        return Normalizer.normalize(word, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
    }

    private static final class MonthNames {

        final UiLanguage language;
        private final String[] full;
        private final String[] abbreviations;
        private final String[] alternatives;

        MonthNames(UiLanguage language, String[] full, String[] abbreviations, String[] alternatives) {
            this.language = language;
            this.full = full;
            this.abbreviations = abbreviations;
            this.alternatives = alternatives;
        }

        /**
         * A full name or alternative only matches when no dot follows, and the alternatives index
         * is bounds-checked because those arrays may be empty. A hit always yields the standard
         * full name, so "setiembre" moving forward gives "octubre". An abbreviation matches with
         * or without the dot.
         */
        String moved(String word, int source, int target, boolean abbreviated) {
            String actual = key(word);
            if (!abbreviated && (actual.equals(key(full[source]))
                    || (source < alternatives.length && alternatives[source] != null
                        && actual.equals(key(alternatives[source]))))) {
                return full[target];
            }
            if (abbreviations != null && actual.equals(key(abbreviations[source]))) {
                return abbreviations[target];
            }
            return null;
        }
    }
}
