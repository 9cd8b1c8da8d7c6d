package com.brirelio.pro.collections.ui;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

/** The per-field column-mapping preferences of the import wizards. */
final class ImportColumnPreferences {

	private ImportColumnPreferences() {
	}

	/** The mapping a wizard pre-fills: the column last mapped for this field if still present and untaken, else the suggested column if untaken. */
	static <F extends Enum<F>> Map<F, String> initialColumns(Preferences prefs, String keyPrefix,
			Class<F> fieldType, List<String> headers,
			Map<F, String> headerHeuristics) {
		Map<F, String> columns = new EnumMap<F, String>(fieldType);
		for (F field : fieldType.getEnumConstants()) {
			// "" means nothing remembered. remember writes "" for unmapped fields, so a cleared
			// mapping is not restored here.
			String remembered = prefs.get(keyPrefix + field.name(), "");
			String header = remembered.isEmpty() ? null : header(headers, remembered);
			// Each column is given to at most one field, and fields are processed in enum
			// declaration order, so earlier constants win.
			if (header != null && !columns.containsValue(header)) {
				columns.put(field, header);
			} else if (headerHeuristics.containsKey(field) && !columns.containsValue(headerHeuristics.get(field))) {
				columns.put(field, headerHeuristics.get(field));
			}
		}
		return columns;
	}

	/** Persist the chosen mapping; absent (unmapped) fields are stored as an empty string. */
	static <F extends Enum<F>> void remember(Preferences prefs, String keyPrefix, Class<F> fieldType,
			Map<F, String> selected) {
		for (F field : fieldType.getEnumConstants()) {
			String column = selected.get(field);
			// Writing "" overwrites an older remembered column when the field is now unmapped.
			prefs.put(keyPrefix + field.name(), column == null ? "" : column);
		}
	}

	private static String header(List<String> headers, String wanted) {
		for (String header : headers) {
			// Matches trimmed and case-insensitively but returns the header as it appears. Blank
			// headers never match.
			if (header.trim().equalsIgnoreCase(wanted.trim()) && !header.trim().isEmpty()) {
				return header;
			}
		}
		return null;
	}
}
