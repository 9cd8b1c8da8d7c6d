package com.brirelio.view.i18n;

import com.brirelio.i18n.I18n;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Locale-aware {@link DateTimeFormatter}s for display, using {@link I18n#locale()} at the time each formatter is created: re-render after a
 * language change to pick up the new locale.
 */
public final class UiDates {

	private UiDates() {
	}

	/** Medium localized date. */
	public static DateTimeFormatter mediumDate() {
		// The locale is fixed when each formatter is built. A stored formatter keeps the old
		// language after a switch, so call these again when re-rendering.
		return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(I18n.locale());
	}

	/** Long localized date. */
	public static DateTimeFormatter longDate() {
		return DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(I18n.locale());
	}

	/** Medium localized date-time. */
	public static DateTimeFormatter mediumDateTime() {
		return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(I18n.locale());
	}
}
