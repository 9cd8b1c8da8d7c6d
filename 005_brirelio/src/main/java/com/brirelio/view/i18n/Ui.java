package com.brirelio.view.i18n;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.Messages;
import com.brirelio.i18n.UiLanguage;

/**
 * Entry point for the desktop UI strings; use {@link #t}/{@link #count}.
 */
public final class Ui {

	/** Resource baseName of the UI message bundle. */
	public static final String BUNDLE = "com.brirelio.view.i18n.ui";

	/**
	 * One shared instance, created when the class is first used; every static lookup below goes
	 * through it.
	 */
	private static final Messages MESSAGES = I18n.messages(BUNDLE);

	/**
	 * Not instantiable; all access is static.
	 */
	private Ui() {
	}

	/** Plain lookup in the active locale; see {@link Messages#t(String, Object...)}. */
	public static String t(String key, Object... args) {
		return MESSAGES.t(key, args);
	}

	/** Plural-aware lookup in the active locale; see {@link Messages#count(String, long, Object...)}. */
	public static String count(String key, long count, Object... args) {
		return MESSAGES.count(key, count, args);
	}

	/**
	 * Pins this UI's messages to a specific language, independent of the app-wide locale; see {@link Messages#in(UiLanguage)}.
	 */
	public static Messages in(UiLanguage language) {
		// Does not change the app-wide locale, so t and count keep using the active one.
		return MESSAGES.in(language);
	}
}
