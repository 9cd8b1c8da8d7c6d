package com.brirelio.pro.collections.review;

import com.brirelio.service.i18n.ServiceText;

/**
 * One point raised by the review of a batch before export.
 */
public final class ReviewFinding {

	/**
	 * ERROR findings come from validation; WARNING and INFO come from the review itself.
	 */
	public enum Severity {
		ERROR, WARNING, INFO;

		public String getLabel() {
			switch (this) {
				case ERROR:
					return ServiceText.t("collections.review.severity.error");
				case WARNING:
					return ServiceText.t("collections.review.severity.warning");
				// INFO falls through to the default branch.
				default:
					return ServiceText.t("collections.review.severity.info");
			}
		}
	}

	public enum Kind {
		/** An issue reported by validation. */
		VALIDATION,
		/** The mandate is in an export with the same collection date. */
		POSSIBLE_DUPLICATE,
		/** The mandate is in an export with a collection date in the same month. */
		POSSIBLE_OVERLAP,
		/** The amount moved by a large share since the previous occurrence. */
		AMOUNT_CHANGE,
		/** The number of payments or the total moved by a large share. */
		BATCH_CHANGE,
		/** The sequence type no longer matches the mandate's history. */
		SEQUENCE,
		/** Data of the payer or of the mandate changed since the export it repeats. */
		CHANGED_DETAILS,
		/** Notices that frame the review rather than flag a problem. */
		GUIDANCE
	}

	private final Severity severity;
	private final Kind kind;
	private final String lineId;
	private final String message;

	/**
	 * lineId is null for findings about the whole batch and for guidance.
	 */
	public ReviewFinding(Severity severity, Kind kind, String lineId, String message) {
		this.severity = severity;
		this.kind = kind;
		this.lineId = lineId;
		this.message = message;
	}

	public Severity getSeverity() {
		return severity;
	}

	public Kind getKind() {
		return kind;
	}

	/** The batch line concerned, or {@code null} for a finding that concerns the whole batch. */
	public String getLineId() {
		return lineId;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// The severity label is looked up in the current language on each call.
		return severity.getLabel() + ": " + message;
	}
}
