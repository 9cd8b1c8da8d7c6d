package com.brirelio.pro.ui;

import com.brirelio.pro.migration.run.MigrationOutcomeText;
import com.brirelio.view.i18n.Ui;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Builds the result card's content for a migrate outcome. Only states with per-dimension evidence
 * are rendered as tiles; every other state is a plain-text body made of the headline, the known
 * provenance lines and the message.
 */
final class MigrationSummaryPanel {

	private MigrationSummaryPanel() {
	}

	/**
	 * The result content: a fixed message when there is no outcome, a plain-text body for states
	 * without tiles, otherwise the tile panel.
	 */
	static Object messageFor(MigrationOutcome o) {
		// Returns either a String or a JPanel, hence the Object type. A null outcome gets a fixed
		// localized text.
		if (o == null) {
			return Ui.t("migration.couldNotMigrate");
		}
		if (!hasTiles(o)) {
			return plainBody(o);
		}
		return build(o);
	}

	/** The states that carry per-dimension evidence and therefore render the tile layout. */
	private static boolean hasTiles(MigrationOutcome o) {
		// A state added here must also get its own case in migrationTile; otherwise it falls to
		// that method's generic info tile.
		switch (o.getState()) {
			case COMPLETED:
			case COMPLETED_WITH_NOTES:
			case COMPLETED_WITH_REVIEW_ITEMS:
			case BLOCKED:
			case TARGET_SCHEMA_INVALID:
				return true;
			default:
				return false;
		}
	}

	/**
	 * The no-tile body, also used as the accessible description: the headline, the provenance lines
	 * that exist (source file, detected source format), and the message when it is not blank.
	 */
	private static String plainBody(MigrationOutcome o) {
		StringBuilder sb = new StringBuilder();
		sb.append(o.getHeadline());
		if (o.getSourceFileName() != null) {
			sb.append("\n\n").append(Ui.t("migration.sourceFile", o.getSourceFileName()));
		}
		if (o.getDetectedFormatLabel() != null) {
			sb.append('\n').append(Ui.t("result.format", o.getDetectedFormatLabel()));
		}
		// A blank or whitespace-only message is left out, so no empty trailing paragraph appears.
		if (o.getMessage() != null && !o.getMessage().trim().isEmpty()) {
			sb.append("\n\n").append(o.getMessage());
		}
		return sb.toString();
	}

	private static JPanel build(MigrationOutcome o) {
		JPanel root = new JPanel(new MigLayout("insets 0, wrap 1, gapy 4", "[grow,fill]"));
		root.setOpaque(false);
		// The tiles carry the same plain-text body as the no-tile states, so assistive technology
		// reads one consistent summary.
		root.getAccessibleContext().setAccessibleDescription(plainBody(o));

		String fileName = o.getSourceFileName();
		// The meta line may be null when no format, scheme or count is known.
		JPanel header = ResultTiles.header(fileName, metaLine(o));
		if (fileName != null) {
			header.getAccessibleContext().setAccessibleName(Ui.t("migration.sourceFile", fileName));
		}
		root.add(header, "gapbottom 6");

		root.add(sourceSchemaTile(o));
		root.add(migrationTile(o));
		// Data review gets its own tile whenever findings exist, independent of the migration state.
		if (o.getFindingReviewCount() > 0) {
			root.add(dataReviewTile(o));
		}
		// Target schema only when it was validated.
		if (o.getTargetXsdValid() != null) {
			root.add(targetSchemaTile(o));
		}
		if (o.isAosReviewRequired()) {
			root.add(aosTile());
		}
		// Address readiness only when it was attempted.
		if (o.isAddressReadinessAttempted()) {
			root.add(addressTile(o));
		}
		// An output was written but its report is not available.
		if (o.wroteOutput() && !o.isReportAvailable()) {
			root.add(reportUnavailableTile());
		}
		return root;
	}

	private static JPanel reportUnavailableTile() {
		return ResultTiles.tile(Ui.t("migration.dimension.report"), "triangle-alert.svg",
				"App.warningColor", Ui.t("migration.status.notSaved"),
				Ui.t("migration.reportNotSaved.detail"));
	}

	private static String metaLine(MigrationOutcome o) {
		StringBuilder sb = new StringBuilder();
		if (o.getDetectedFormatLabel() != null && o.getTargetFormatLabel() != null) {
			// A target label without a detected label shows no format part at all. Separators are
			// added only after an earlier part. For example, detected "X", no target, scheme "Y"
			// and 3 transactions give "X  ·  Y  ·  " followed by the localized count text.
			sb.append(o.getDetectedFormatLabel()).append("  \u2192  ")
					.append(o.getTargetFormatLabel());
		} else if (o.getDetectedFormatLabel() != null) {
			sb.append(o.getDetectedFormatLabel());
		}
		if (o.getDirectDebitScheme() != null) {
			if (sb.length() > 0) {
				sb.append("  \u00b7  ");
			}
			sb.append(o.getDirectDebitScheme());
		}
		if (o.getTransactionCount() != null) {
			if (sb.length() > 0) {
				sb.append("  \u00b7  ");
			}
			sb.append(Ui.count("migration.meta.transactions", o.getTransactionCount()));
		}
		// Null rather than an empty string when no part is known.
		return sb.length() == 0 ? null : sb.toString();
	}

	/** Source-schema validity. {@code null} means not validated — rendered as an info tile. */
	private static JPanel sourceSchemaTile(MigrationOutcome o) {
		Boolean valid = o.getSourceXsdValid();
		String label = Ui.t("migration.dimension.sourceSchema");
		if (valid == null) {
			return ResultTiles.tile(label, "info.svg", "App.infoColor",
					Ui.t("migration.status.notValidated"), null);
		}
		if (valid) {
			return ResultTiles.tile(label, "circle-check.svg", "App.successColor",
					Ui.t("result.status.valid"), null);
		}
		return ResultTiles.tile(label, "circle-x.svg", "App.errorColor",
				Ui.t("result.status.invalid"), Ui.t("migration.sourceInvalid.detail"));
	}

	/** The migration dimension proper, by outcome state. */
	private static JPanel migrationTile(MigrationOutcome o) {
		String label = Ui.t("migration.dimension.migration");
		switch (o.getState()) {
			case COMPLETED:
				return ResultTiles.tile(label, "circle-check.svg", "App.successColor",
						Ui.t("migration.status.completed"), Ui.t("migration.preserved.detail"));
			case COMPLETED_WITH_NOTES:
				return ResultTiles.tile(label, "circle-check.svg", "App.successColor",
						Ui.t("migration.status.completed"), notesDetail(o));
			case COMPLETED_WITH_REVIEW_ITEMS:
				return ResultTiles.tile(label, "circle-check.svg", "App.successColor",
						Ui.t("migration.status.completed"), Ui.t("migration.preserved.detail"));
			case BLOCKED:
				return ResultTiles.tile(label, "circle-x.svg", "App.errorColor",
						Ui.t("migration.status.blocked"), Ui.t("migration.blocked.detail"));
			case TARGET_SCHEMA_INVALID:
				return ResultTiles.tile(label, "circle-x.svg", "App.errorColor",
						Ui.t("migration.status.targetRejected"), null);
			default:
				// Non-tiled states never reach here (hasTiles filters them); a generic verdict
				// rather than a mislabelled success.
				return ResultTiles.tile(label, "info.svg", "App.infoColor",
						o.getHeadline(), null);
		}
	}

	/** The notes-variant detail: the standard preservation line, plus the note count when present. */
	private static String notesDetail(MigrationOutcome o) {
		String base = Ui.t("migration.preserved.detail");
		int notes = o.getInformationalNoteCount();
		// A zero or negative count keeps only the standard line.
		if (notes <= 0) {
			return base;
		}
		// The note line is joined with an HTML line break, not a newline.
		return base + "<br>" + MigrationOutcomeText.notesLine(notes);
	}

	/** Data review: findings that do not change the migration verdict. */
	private static JPanel dataReviewTile(MigrationOutcome o) {
		String detail = Ui.count("migration.dataReview.detail", o.getFindingReviewCount());
		return ResultTiles.tile(Ui.t("migration.dimension.dataReview"), "triangle-alert.svg",
				"App.warningColor", Ui.t("result.status.reviewRecommended"), detail);
	}

	/** Target-schema validity of the generated file. */
	private static JPanel targetSchemaTile(MigrationOutcome o) {
		String label = Ui.t("migration.dimension.targetSchema");
		// A null would fall through to the failure tile; build calls this only when the result is
		// non-null.
		if (Boolean.TRUE.equals(o.getTargetXsdValid())) {
			return ResultTiles.tile(label, "circle-check.svg", "App.successColor",
					Ui.t("result.status.valid"), Ui.t("migration.targetValid.detail"));
		}
		return ResultTiles.tile(label, "circle-x.svg", "App.errorColor",
				Ui.t("result.status.failed"), Ui.t("migration.targetFailed.detail"));
	}

	/** Bank-profile review recommendation. */
	private static JPanel aosTile() {
		return ResultTiles.tile(Ui.t("migration.dimension.bankProfile"), "triangle-alert.svg", "App.warningColor",
				Ui.t("result.status.recommended"), Ui.t("migration.aos.detail"));
	}

	/**
	 * Address readiness: review recommended when any address issue remains, otherwise no review
	 * required.
	 */
	private static JPanel addressTile(MigrationOutcome o) {
		String label = Ui.t("migration.dimension.addressReadiness");
		// Only the issue count decides the tile. The occurrence count and the schema result are
		// not shown here.
		if (o.getAddressIssues() > 0) {
			return ResultTiles.tile(label, "triangle-alert.svg", "App.warningColor",
					Ui.t("result.status.reviewRecommended"), Ui.t("migration.addressReview.detail"));
		}
		return ResultTiles.tile(label, "circle-check.svg", "App.successColor",
				Ui.t("migration.status.noReviewRequired"), Ui.t("migration.addressOk.detail"));
	}
}
