package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.export.ExportOutcome;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.view.custom.GenerationResultCard;
import com.brirelio.view.i18n.Ui;

import java.io.File;

/**
 * The dialog-facing presentation of an export result: it translates the
 * {@link ExportOutcome} into the fields the result card needs. A record kept
 * in the workspace but not written to a file has no file and is shown as such.
 */
final class ExportResultView {

	private final ExportRecord record;
	private final boolean saved;
	private final File file;
	private final String problem;

	private ExportResultView(ExportRecord record, boolean saved, File file, String problem) {
		this.record = record;
		this.saved = saved;
		this.file = file;
		this.problem = problem;
	}

	/**
	 * Build the view from an outcome and the destination that was requested.
	 *
	 * <p>The export counts as saved only when the outcome says so and a file
	 * was requested.</p>
	 */
	static ExportResultView of(ExportOutcome outcome, File requested) {
		// Saved requires a requested file, so file() is null whenever the result is pending.
		boolean saved = outcome.isSavedToDestination() && requested != null;
		return new ExportResultView(outcome.getRecord(), saved,
				saved ? requested : null, outcome.getDestinationProblem());
	}

	String exportId() {
		return record.getId();
	}

	boolean isSaved() {
		return saved;
	}

	File file() {
		return file;
	}

	String title() {
		return saved ? Ui.t("collections.result.titleSaved") : Ui.t("collections.result.titlePending");
	}

	String count() {
		return String.valueOf(record.getTransactionCount());
	}

	String amount() {
		return CollectionsFormat.euros(record.getTotalAmount());
	}

	String date() {
		return CollectionsFormat.date(record.getCollectionDate());
	}

	String schema() {
		// Null when the record has no version; that null is passed to setXsdPassed.
		return record.getVersion() == null ? null : record.getVersion().getSchemaId();
	}

	/**
	 * The HTML for a pending export, explaining why nothing was written and
	 * that the export is kept in the workspace. Null for a file that was saved.
	 */
	String pendingDetailHtml() {
		if (saved) {
			return null;
		}
		// A null or blank problem falls back to the generic "not written" text.
		String reason = problem == null || problem.trim().isEmpty()
				? Ui.t("collections.result.notWritten") : problem;
		// The reason is escaped because it is free text placed inside HTML.
		return "<html>" + CollectionsPanel.escape(reason) + "<br>"
				+ CollectionsPanel.escape(Ui.t("collections.result.keptInWorkspace")) + "</html>";
	}

	/** The line under the title, depending on whether a file was produced. */
	String secondaryText() {
		// String.valueOf shows "null" when the record has no message id.
		String messageId = String.valueOf(record.getMessageId());
		return saved
				? Ui.t("collections.result.secondarySaved", messageId)
				: Ui.t("collections.result.messageId", messageId);
	}

	/** Fill the shared generation-result card from this view. */
	void applyTo(GenerationResultCard card) {
		if (saved) {
			card.setOutcome(title(), "circle-check.svg", "App.successColor");
		} else {
			card.setOutcome(title(), "triangle-alert.svg", "App.warningColor");
		}
		// Null for a pending export.
		card.setFile(file);
		card.setCountTitle(Ui.t("collections.result.countTitle"));
		card.setDateTitle(Ui.t("collections.result.dateTitle"));
		card.setStats(count(), amount(), date());
		card.setXsdPassed(schema());
	}
}
