package com.brirelio.pro.ui;

import com.brirelio.view.AppDialogs;

/**
 * The outcome of a migration run, as the upper layer sees it: a primary {@link State} plus the
 * per-dimension evidence (source and target schema results, counts, address readiness, output and
 * report availability) the result views render.
 *
 * <p>The address-readiness fields are carried separately from the migration state, so a migration
 * can remain successful while address readiness requires review.
 */
public final class MigrationOutcome {

	/** The primary outcome of a run. */
	public enum State {
		/** Migrated; nothing further to report. */
		COMPLETED,
		/** Migrated; only informational notes were raised. */
		COMPLETED_WITH_NOTES,
		/** Migrated, but review items were registered. */
		COMPLETED_WITH_REVIEW_ITEMS,
		/** The requested action could not proceed. */
		BLOCKED,
		/** The source already carries the target format. */
		ALREADY_CURRENT,
		/** The source is SEPA but not a format that can be migrated. */
		UNSUPPORTED,
		/** The source is not SEPA at all. */
		NOT_SEPA,
		/** The source fails its own schema. */
		SOURCE_INVALID,
		/** The source content cannot be parsed. */
		MALFORMED,
		/** The source file could not be read. */
		UNREADABLE,
		/** The target document could not be generated. */
		TARGET_GENERATION_FAILED,
		/** The generated target does not satisfy its schema. */
		TARGET_SCHEMA_INVALID,
		/** The output could not be written. */
		OUTPUT_FAILED,
		/** Any other failure. */
		FAILED,
	}

	/**
	 * State is the only field that is always set: the builder takes it up front, while every other
	 * field defaults to null, false or 0 when the producer never sets it.
	 */
	private final State state;
	private final String headline;
	private final String message;
	private final String sourceFileName;
	private final String detectedFormatLabel;
	private final String targetFormatLabel;
	private final String directDebitScheme;
	/**
	 * A three-valued result. Null means the schema check did not run, which the views show as "not
	 * validated" rather than as a failure.
	 */
	private final Boolean sourceXsdValid;
	private final Boolean targetXsdValid;
	private final boolean wroteOutput;
	private final String outputFileName;
	/**
	 * Null means no count is known. The meta line then leaves the transaction part out instead of
	 * showing zero.
	 */
	private final Integer transactionCount;
	private final String controlSum;
	private final boolean aosReviewRequired;
	private final int informationalNoteCount;
	private final int reviewItemCount;
	private final int findingReviewCount;
	private final boolean addressReadinessAttempted;
	private final int addressOccurrences;
	private final int addressIssues;
	private final Boolean addressXsdValid;
	private final boolean reportAvailable;

	/**
	 * Copies every builder field one by one, so a field added to the builder but not copied here
	 * silently stays at its default in the outcome.
	 */
	private MigrationOutcome(Builder b) {
		state = b.state;
		headline = b.headline;
		message = b.message;
		sourceFileName = b.sourceFileName;
		detectedFormatLabel = b.detectedFormatLabel;
		targetFormatLabel = b.targetFormatLabel;
		directDebitScheme = b.directDebitScheme;
		sourceXsdValid = b.sourceXsdValid;
		targetXsdValid = b.targetXsdValid;
		wroteOutput = b.wroteOutput;
		outputFileName = b.outputFileName;
		transactionCount = b.transactionCount;
		controlSum = b.controlSum;
		aosReviewRequired = b.aosReviewRequired;
		informationalNoteCount = b.informationalNoteCount;
		reviewItemCount = b.reviewItemCount;
		findingReviewCount = b.findingReviewCount;
		addressReadinessAttempted = b.addressReadinessAttempted;
		addressOccurrences = b.addressOccurrences;
		addressIssues = b.addressIssues;
		addressXsdValid = b.addressXsdValid;
		reportAvailable = b.reportAvailable;
	}

	public State getState() {
		return state;
	}

	public String getHeadline() {
		return headline;
	}

	public String getMessage() {
		return message;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}

	public String getDetectedFormatLabel() {
		return detectedFormatLabel;
	}

	public String getTargetFormatLabel() {
		return targetFormatLabel;
	}

	public String getDirectDebitScheme() {
		return directDebitScheme;
	}

	/** Whether the source was valid against its original scheme; {@code null} when not validated. */
	public Boolean getSourceXsdValid() {
		return sourceXsdValid;
	}

	/** Whether the generated target was valid against its schema; {@code null} when not validated. */
	public Boolean getTargetXsdValid() {
		return targetXsdValid;
	}

	public boolean wroteOutput() {
		return wroteOutput;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public Integer getTransactionCount() {
		return transactionCount;
	}

	public String getControlSum() {
		return controlSum;
	}

	/** Whether a bank-profile review is recommended for the generated file. */
	public boolean isAosReviewRequired() {
		return aosReviewRequired;
	}

	/** Count of informational notes raised by the run. */
	public int getInformationalNoteCount() {
		return informationalNoteCount;
	}

	/** Count of review items raised by the run. */
	public int getReviewItemCount() {
		return reviewItemCount;
	}

	/** Count of data-review findings, independent of the migration {@link State}. */
	public int getFindingReviewCount() {
		return findingReviewCount;
	}

	/** Whether address readiness was attempted. */
	public boolean isAddressReadinessAttempted() {
		return addressReadinessAttempted;
	}

	/** The number of address occurrences the address readiness examined. */
	public int getAddressOccurrences() {
		return addressOccurrences;
	}

	/**
	 * The number of address occurrences that still need review. Meaningful only when
	 * {@link #isAddressReadinessAttempted()} is {@code true}.
	 */
	public int getAddressIssues() {
		return addressIssues;
	}

	/** The schema result of the address readiness; may be {@code null}. */
	public Boolean getAddressXsdValid() {
		return addressXsdValid;
	}

	/** Whether a conversion report exists and can be opened. */
	public boolean isReportAvailable() {
		return reportAvailable;
	}

	/**
	 * Mirrors wroteOutput alone. An output file name set without wroteOutput does not make the
	 * output openable.
	 */
	public boolean canOpenOutput() {
		return wroteOutput;
	}

	public boolean canOpenReport() {
		return reportAvailable;
	}

	/**
	 * The state must not be null: a switch on a null enum throws NullPointerException. Source-side
	 * rejections (unsupported, not SEPA, invalid source) are warnings; only ALREADY_CURRENT is
	 * informational.
	 */
	public AppDialogs.Kind dialogKind() {
		switch (state) {
			case COMPLETED:
			case COMPLETED_WITH_NOTES:
				return AppDialogs.Kind.SUCCESS;
			case COMPLETED_WITH_REVIEW_ITEMS:
			case UNSUPPORTED:
			case NOT_SEPA:
			case SOURCE_INVALID:
				return AppDialogs.Kind.WARNING;
			case ALREADY_CURRENT:
				return AppDialogs.Kind.INFO;
			case BLOCKED:
			case FAILED:
			case MALFORMED:
			case UNREADABLE:
			case TARGET_GENERATION_FAILED:
			case TARGET_SCHEMA_INVALID:
			case OUTPUT_FAILED:
			// The default shares the ERROR branch, so any state not listed above is reported as an
			// error rather than as a success.
			default:
				return AppDialogs.Kind.ERROR;
		}
	}

	/**
	 * The state is fixed at creation and cannot be changed later; every other value is optional.
	 */
	public static Builder builder(State state) {
		return new Builder(state);
	}

	/**
	 * Mutable and unsynchronized. build() may be called repeatedly, and each call snapshots the
	 * values set so far.
	 */
	public static final class Builder {
		private final State state;
		private String headline;
		private String message;
		private String sourceFileName;
		private String detectedFormatLabel;
		private String targetFormatLabel;
		private String directDebitScheme;
		private Boolean sourceXsdValid;
		private Boolean targetXsdValid;
		private boolean wroteOutput;
		private String outputFileName;
		private Integer transactionCount;
		private String controlSum;
		private boolean aosReviewRequired;
		private int informationalNoteCount;
		private int reviewItemCount;
		private int findingReviewCount;
		private boolean addressReadinessAttempted;
		private int addressOccurrences;
		private int addressIssues;
		private Boolean addressXsdValid;
		private boolean reportAvailable;

		private Builder(State state) {
			this.state = state;
		}

		public Builder headline(String v) {
			headline = v;
			return this;
		}

		public Builder message(String v) {
			message = v;
			return this;
		}

		public Builder sourceFileName(String v) {
			sourceFileName = v;
			return this;
		}

		public Builder detectedFormatLabel(String v) {
			detectedFormatLabel = v;
			return this;
		}

		public Builder targetFormatLabel(String v) {
			targetFormatLabel = v;
			return this;
		}

		public Builder directDebitScheme(String v) {
			directDebitScheme = v;
			return this;
		}

		public Builder sourceXsdValid(Boolean v) {
			sourceXsdValid = v;
			return this;
		}

		public Builder targetXsdValid(Boolean v) {
			targetXsdValid = v;
			return this;
		}

		public Builder wroteOutput(boolean v) {
			wroteOutput = v;
			return this;
		}

		public Builder outputFileName(String v) {
			outputFileName = v;
			return this;
		}

		public Builder transactionCount(Integer v) {
			transactionCount = v;
			return this;
		}

		public Builder controlSum(String v) {
			controlSum = v;
			return this;
		}

		public Builder aosReviewRequired(boolean v) {
			aosReviewRequired = v;
			return this;
		}

		public Builder informationalNoteCount(int v) {
			informationalNoteCount = v;
			return this;
		}

		public Builder reviewItemCount(int v) {
			reviewItemCount = v;
			return this;
		}

		/** The count of data-review findings. */
		public Builder findingReviewCount(int v) {
			findingReviewCount = v;
			return this;
		}

		/**
		 * The address-readiness evidence: {@code attempted} is whether address readiness ran at
		 * all, {@code occurrences} how many occurrences it examined, {@code issues} how many still
		 * need review, and {@code xsdValid} its schema result.
		 */
		public Builder addressReadiness(boolean attempted, int occurrences, int issues, Boolean xsdValid) {
			// Sets all four address-readiness values in one call, so they cannot be set
			// independently of each other.
			addressReadinessAttempted = attempted;
			addressOccurrences = occurrences;
			addressIssues = issues;
			addressXsdValid = xsdValid;
			return this;
		}

		public Builder reportAvailable(boolean v) {
			reportAvailable = v;
			return this;
		}

		/**
		 * Later setter calls on this builder do not affect outcomes already built.
		 */
		public MigrationOutcome build() {
			return new MigrationOutcome(this);
		}
	}
}
