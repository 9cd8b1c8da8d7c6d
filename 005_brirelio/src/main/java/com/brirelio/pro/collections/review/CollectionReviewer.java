/*
 * Builds the review shown before a collection batch is exported, using only static methods that
 * share no state. review turns validation issues into errors. If the batch repeats an export for
 * the same creditor, it compares the two line by line, matching lines by mandate id, and raises
 * amount, detail and batch-level warnings. It then scans every export of the same creditor profile
 * for mandates collected on the same date or in the same month, and for sequence type conflicts.
 * Amounts arrive as strings and are parsed to BigDecimal; a value that cannot be parsed is left
 * out of sums and comparisons instead of failing the review.
 */
package com.brirelio.pro.collections.review;

import com.brirelio.i18n.I18n;
import com.brirelio.model.dd.SequenceType;
import com.brirelio.pro.collections.export.CollectionIssue;
import com.brirelio.pro.collections.model.BatchLine;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.pro.collections.model.ExportedLine;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.collections.model.MandateStatus;
import com.brirelio.pro.collections.repeat.RepeatPlanner;
import com.brirelio.pro.format.HumanReadableMoneyFormatter;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reviews a batch before export: collects validation errors, compares a repeated batch with the
 * export it repeats, and warns about changes, possible duplicates and sequence type problems.
 */
public final class CollectionReviewer {

	/** An amount changed by this share of the previous amount (and at least 100.00 in absolute value) is worth a look. */
	static final BigDecimal LINE_CHANGE_RATIO = new BigDecimal("0.50");
	/**
	 * Both limits must be met. From 150.00 to 260.00 the change is 110.00, which is at least
	 * 100.00 and at least 75.00, so it warns. From 400.00 to 520.00 the change is 120.00, which is
	 * below 200.00, so it does not.
	 */
	static final BigDecimal LINE_CHANGE_MIN = new BigDecimal("100.00");

	/** The batch total moved by 20% or more (and by at least 500.00). */
	static final BigDecimal BATCH_TOTAL_RATIO = new BigDecimal("0.20");
	/**
	 * From a total of 2000.00 to 2600.00 the change is 600.00, which is at least 500.00 and at
	 * least 400.00, so it warns.
	 */
	static final BigDecimal BATCH_TOTAL_MIN = new BigDecimal("500.00");

	/** The number of payments moved by 20% or more (and by at least three lines). */
	static final BigDecimal BATCH_COUNT_RATIO = new BigDecimal("0.20");
	/**
	 * From 10 lines to 13 the change is 3, which is at least 3 and at least 2, so it warns. From
	 * 40 lines to 45 the change is 5, which is below 8, so it does not.
	 */
	static final int BATCH_COUNT_MIN = 3;

	/**
	 * If a line has any changed detail from this set, its detail finding becomes a WARNING;
	 * changes to other details only produce an INFO finding in the guidance.
	 */
	private static final Set<RepeatPlanner.Detail> SIGNIFICANT_DETAILS = EnumSet.of(
		RepeatPlanner.Detail.IBAN, RepeatPlanner.Detail.MANDATE_REFERENCE, RepeatPlanner.Detail.SIGNATURE_DATE);

	/**
	 * Not instantiable; every entry point is static.
	 */
	private CollectionReviewer() {
	}

	/**
	 * The findings list keeps errors first, then warnings, then guidance. Inside the warnings,
	 * historyWarnings may insert its per-export summaries at the front.
	 */
	public static CollectionReview review(CollectionsWorkspace workspace, CollectionBatch batch,
			CreditorProfile creditor, List<CollectionIssue> validationIssues) {
		// Each validation issue becomes an ERROR finding tied to the same line id as the issue.
		List<ReviewFinding> blocking = new ArrayList<ReviewFinding>();
		for (CollectionIssue issue : validationIssues) {
			blocking.add(new ReviewFinding(ReviewFinding.Severity.ERROR, ReviewFinding.Kind.VALIDATION,
				issue.getLineId(), issue.getMessage()));
		}
		List<ReviewFinding> warnings = new ArrayList<ReviewFinding>();
		List<ReviewFinding> guidance = new ArrayList<ReviewFinding>();
		// A null source covers both a batch that is no repeat and a repeat whose source cannot be
		// used; getSourceBatchId separates the two cases so the right notice is chosen.
		ExportRecord source = sourceExport(workspace, batch);
		// Stays null when there is no usable source, and the review is built with that null.
		CollectionComparison comparison = null;
		if (source != null) {
			comparison = compare(workspace, batch, source, warnings, guidance);
			batchWarnings(comparison, source, warnings);
		} else if (batch.getSourceBatchId() != null) {
			guidance.add(guidance(ServiceText.t("collections.review.guidance.sourceGone")));
		} else {
			guidance.add(guidance(ServiceText.t("collections.review.guidance.notRepeat")));
		}
		// Runs for every batch, repeated or not. Its result only decides whether the
		// history-limits notice is added.
		boolean historyMatters = historyWarnings(workspace, batch, warnings);
		sequenceWarnings(workspace, batch, warnings);
		// These two notices are added to every review, after any notice about the source.
		guidance.add(guidance(ServiceText.t("collections.review.guidance.notSent")));
		guidance.add(guidance(ServiceText.t("collections.review.guidance.preNotify")));
		if (historyMatters) {
			guidance.add(guidance(ServiceText.t("collections.review.guidance.historyLimits")));
		}
		List<ReviewFinding> findings = new ArrayList<ReviewFinding>(blocking);
		findings.addAll(warnings);
		findings.addAll(guidance);
		// Without a creditor profile, all four creditor fields of the review are null.
		return new CollectionReview(batch.getId(), batch.getName(), batch.getUpdatedAt(),
			creditor == null ? null : creditor.getName(),
			creditor == null ? null : creditor.getCreditorName(),
			creditor == null ? null : creditor.getCreditorId(),
			creditor == null ? null : creditor.getIban(),
			batch.getCollectionDate(), batch.getScheme(), batch.getVersion(),
			total(batch), reviewLines(workspace, batch), comparison, findings);
	}

	/**
	 * The export a repeated batch starts from: kept only when it is still there and was made for
	 * the same creditor. Anything else is treated as no source, and the comparison is skipped.
	 */
	static ExportRecord sourceExport(CollectionsWorkspace workspace, CollectionBatch batch) {
		if (batch.getSourceBatchId() == null) {
			return null;
		}
		// equals is called on the batch's creditor profile id, so that id must be non-null
		// whenever a source batch id is set.
		CollectionBatch source = workspace.findBatch(batch.getSourceBatchId());
		if (source == null || source.getExportId() == null
				|| !batch.getCreditorProfileId().equals(source.getCreditorProfileId())) {
			return null;
		}
		return workspace.findExport(source.getExportId());
	}

	private static CollectionComparison compare(CollectionsWorkspace workspace, CollectionBatch batch,
			ExportRecord source, List<ReviewFinding> warnings, List<ReviewFinding> guidance) {
		// Keyed by mandate id. The first exported line for a mandate wins, later lines for the
		// same mandate are ignored, and lines with no mandate id are skipped.
		Map<String, ExportedLine> previousByMandate = new LinkedHashMap<String, ExportedLine>();
		for (ExportedLine line : source.getLines()) {
			if (line.getMandateId() != null && !previousByMandate.containsKey(line.getMandateId())) {
				previousByMandate.put(line.getMandateId(), line);
			}
		}
		String sourceName = source.getBatchName();
		List<CollectionComparison.Line> lines = new ArrayList<CollectionComparison.Line>();
		// Collects the mandate ids of the current batch so that, afterwards, every previous
		// mandate not among them is reported as NOT_INCLUDED.
		Set<String> seen = new HashSet<String>();
		for (BatchLine line : batch.getLines()) {
			seen.add(line.getMandateId());
			Mandate mandate = workspace.findMandate(line.getMandateId());
			Customer customer = mandate == null ? null : workspace.findCustomer(mandate.getCustomerId());
			ExportedLine previous = previousByMandate.get(line.getMandateId());
			// The payer name falls back from the current customer, to the name stored in the
			// export, to a generic unknown-customer text.
			String payer = customer != null ? customer.getName()
				: previous != null ? previous.getDebtorName()
				: ServiceText.t("collections.review.unknownCustomer");
			String mandateRef = mandate != null ? mandate.getReference()
				: previous != null ? previous.getMandateReference() : "";
			// The mandate is not in the source export, so the line is ADDED and has no previous
			// amount.
			if (previous == null) {
				lines.add(new CollectionComparison.Line(CollectionComparison.Change.ADDED, line.getId(),
					line.getMandateId(), payer, mandateRef, null, line.getAmount(),
					ServiceText.t("collections.review.compare.added", sourceName)));
				continue;
			}
			BigDecimal amountDelta = difference(previous.getAmount(), line.getAmount());
			// difference returns null when either amount fails to parse, so such a line never
			// counts as an amount change.
			boolean amountChanged = amountDelta != null && amountDelta.signum() != 0;
			if (amountChanged) {
				amountWarning(line, payer, mandateRef, previous.getAmount(), amountDelta, sourceName, warnings);
			}
			// same trims both values and treats null as empty, so whitespace-only edits do not
			// count as changes.
			boolean remittanceChanged = !same(previous.getRemittance(), line.getRemittance());
			String detailSummary = null;
			// Changed details can only be checked against a mandate that still exists in the
			// workspace.
			if (mandate != null) {
				List<RepeatPlanner.Detail> changedDetails = RepeatPlanner.changedDetails(previous, mandate, customer);
				if (!changedDetails.isEmpty()) {
					detailSummary = RepeatPlanner.labels(changedDetails);
					detailsFinding(line, payer, mandateRef, changedDetails, sourceName, warnings, guidance);
				}
			}
			// A line is UNCHANGED only when its amount, remittance and details all match the
			// source.
			boolean unchanged = !amountChanged && !remittanceChanged && detailSummary == null;
			// changesNote receives the previous amount only when the amount changed, which makes
			// it pick one of its amount texts.
			lines.add(new CollectionComparison.Line(
				unchanged ? CollectionComparison.Change.UNCHANGED : CollectionComparison.Change.CHANGED,
				line.getId(), line.getMandateId(), payer, mandateRef,
				previous.getAmount(), line.getAmount(),
				unchanged
					? ServiceText.t("collections.review.compare.same", sourceName)
					: changesNote(amountChanged ? previous.getAmount() : null, line.getAmount(), amountDelta,
						remittanceChanged, detailSummary)));
		}
		// Mandates from the source that the new batch leaves out, listed in export order because
		// the map is a LinkedHashMap.
		for (ExportedLine previous : previousByMandate.values()) {
			if (seen.contains(previous.getMandateId())) {
				continue;
			}
			Mandate mandate = workspace.findMandate(previous.getMandateId());
			Customer customer = mandate == null ? null : workspace.findCustomer(mandate.getCustomerId());
			lines.add(new CollectionComparison.Line(CollectionComparison.Change.NOT_INCLUDED, null,
				previous.getMandateId(),
				customer != null ? customer.getName() : previous.getDebtorName(),
				previous.getMandateReference(), previous.getAmount(), null, notIncludedReason(mandate)));
		}
		// Counts are raw line counts. The previous total comes from sum, which prefers the total
		// recorded on the export.
		return new CollectionComparison(source.getBatchName(), source.getCollectionDate(),
			source.getLines().size(), sum(source), batch.getLines().size(), total(batch), lines);
	}

	/**
	 * Checked in order: mandate missing, paused, any other status that is not ACTIVE, and
	 * otherwise an active mandate that was simply left out.
	 */
	private static String notIncludedReason(Mandate mandate) {
		if (mandate == null) {
			return ServiceText.t("collections.review.notIncluded.mandateMissing");
		}
		if (mandate.getStatus() == MandateStatus.PAUSED) {
			return ServiceText.t("collections.review.notIncluded.mandatePaused");
		}
		if (mandate.getStatus() != MandateStatus.ACTIVE) {
			return ServiceText.t("collections.review.notIncluded.mandateInactive");
		}
		return ServiceText.t("collections.review.notIncluded.kept");
	}

	private static void amountWarning(BatchLine line, String payer, String mandateRef, String previousAmount,
			BigDecimal delta, String sourceName, List<ReviewFinding> warnings) {
		// The caller only gets here with a non-null delta, so the previous amount is known to
		// parse.
		BigDecimal previous = amount(previousAmount);
		BigDecimal absolute = delta.abs();
		boolean largeAmount = absolute.compareTo(LINE_CHANGE_MIN) >= 0;
		// The change is compared with half of the previous amount. A change from 150.00 to 40.00
		// has an absolute value of 110.00 against a half of 75.00, so it passes.
		boolean largeShare = absolute.compareTo(previous.multiply(LINE_CHANGE_RATIO)) >= 0;
		if (!largeAmount || !largeShare) {
			return;
		}
		warnings.add(new ReviewFinding(ReviewFinding.Severity.WARNING, ReviewFinding.Kind.AMOUNT_CHANGE, line.getId(),
			ServiceText.t("collections.review.amountChange", label(payer, mandateRef), euros(previousAmount),
				euros(line.getAmount()), signedEuros(delta), percent(delta, previous), sourceName)));
	}

	private static void detailsFinding(BatchLine line, String payer, String mandateRef,
			List<RepeatPlanner.Detail> changedDetails, String sourceName, List<ReviewFinding> warnings,
			List<ReviewFinding> guidance) {
		// A single significant detail is enough to raise the whole finding to a warning.
		boolean significant = false;
		for (RepeatPlanner.Detail detail : changedDetails) {
			significant |= SIGNIFICANT_DETAILS.contains(detail);
		}
		String message = ServiceText.t("collections.review.detailsChanged", label(payer, mandateRef),
			RepeatPlanner.labels(changedDetails), sourceName);
		if (significant) {
			// A changed IBAN, mandate reference or signature date is a warning; other changes are information.
			warnings.add(new ReviewFinding(ReviewFinding.Severity.WARNING, ReviewFinding.Kind.CHANGED_DETAILS,
				line.getId(), message));
		} else {
			guidance.add(new ReviewFinding(ReviewFinding.Severity.INFO, ReviewFinding.Kind.CHANGED_DETAILS,
				line.getId(), message));
		}
	}

	private static void batchWarnings(CollectionComparison comparison, ExportRecord source,
			List<ReviewFinding> warnings) {
		String sourceName = source.getBatchName();
		int previousCount = comparison.getPreviousCount();
		int currentCount = comparison.getCurrentCount();
		// Only the size of the move counts, so lines added and lines dropped are treated the same
		// way.
		int countChange = Math.abs(currentCount - previousCount);
		// Requiring previousCount > 0 skips the check when the source export had no lines.
		boolean majorMove = previousCount > 0 && countChange >= BATCH_COUNT_MIN
			&& BigDecimal.valueOf(countChange).compareTo(BigDecimal.valueOf(previousCount).multiply(BATCH_COUNT_RATIO)) >= 0;
		if (majorMove) {
			// The text form follows the previous count, using the current language's singular
			// rule.
			String message = I18n.language().isSingular(previousCount)
				? ServiceText.count("collections.review.batchCount.previousOne", currentCount, sourceName, previousCount)
				: ServiceText.count("collections.review.batchCount.previousOther", currentCount, sourceName, previousCount);
			warnings.add(new ReviewFinding(ReviewFinding.Severity.WARNING, ReviewFinding.Kind.BATCH_CHANGE, null, message));
		}
		BigDecimal previousTotal = comparison.getPreviousTotal();
		BigDecimal delta = comparison.getTotalDifference();
		// A positive previous total is required, which also keeps percent from dividing by zero.
		// From 2000.00 to 1400.00 the delta is -600.00, it passes both limits, and it is shown as
		// -30%.
		boolean largeTotal = previousTotal.signum() > 0 && delta.abs().compareTo(BATCH_TOTAL_MIN) >= 0;
		boolean largeShare = delta.abs().compareTo(previousTotal.multiply(BATCH_TOTAL_RATIO)) >= 0;
		if (largeTotal && largeShare) {
			warnings.add(new ReviewFinding(ReviewFinding.Severity.WARNING, ReviewFinding.Kind.BATCH_CHANGE, null,
				ServiceText.t("collections.review.totalChange", euros(previousTotal), euros(comparison.getCurrentTotal()),
					signedEuros(delta), percent(delta, previousTotal), sourceName)));
		}
	}

	/**
	 * Warns when the same mandate appears in an export made for the same creditor whose collection
	 * date is the same (a likely duplicate) or in the same month (a possible overlap).
	 *
	 * @return whether any such line was found.
	 */
	private static boolean historyWarnings(CollectionsWorkspace workspace, CollectionBatch batch,
			List<ReviewFinding> warnings) {
		// If the batch date is missing or not an ISO date, no history check runs and false is
		// returned.
		LocalDate batchDate = parse(batch.getCollectionDate());
		if (batchDate == null) {
			return false;
		}
		// Keyed by mandate id, with the first batch line per mandate kept. Each matching export
		// line is reported against that one batch line.
		Map<String, BatchLine> lines = new LinkedHashMap<String, BatchLine>();
		for (BatchLine line : batch.getLines()) {
			if (line.getMandateId() != null && !lines.containsKey(line.getMandateId())) {
				lines.put(line.getMandateId(), line);
			}
		}
		boolean any = false;
		// This includes the export being repeated, so repeating it with an unchanged collection
		// date is reported as a likely duplicate.
		for (ExportRecord record : exportsOf(workspace, batch)) {
			LocalDate recordDate = parse(record.getCollectionDate());
			if (recordDate == null) {
				continue;
			}
			boolean sameDate = recordDate.equals(batchDate);
			// Same month only when the dates differ. The 5th and the 28th of one month overlap;
			// the last day of one month and the first of the next do not.
			boolean sameMonth = !sameDate && YearMonth.from(recordDate).equals(YearMonth.from(batchDate));
			if (!sameDate && !sameMonth) {
				continue;
			}
			int shared = 0;
			for (ExportedLine previous : record.getLines()) {
				BatchLine line = lines.get(previous.getMandateId());
				if (line == null) {
					continue;
				}
				shared++;
				// The warning speaks about the mandate as it stands now when it still exists.
				String who = label(previous.getDebtorName(), previous.getMandateReference());
				Mandate current = workspace.findMandate(line.getMandateId());
				if (current != null) {
					Customer customer = workspace.findCustomer(current.getCustomerId());
					who = label(customer == null ? previous.getDebtorName() : customer.getName(), current.getReference());
				}
				if (sameDate) {
					warnings.add(new ReviewFinding(ReviewFinding.Severity.WARNING, ReviewFinding.Kind.POSSIBLE_DUPLICATE,
						line.getId(), ServiceText.t("collections.review.possibleDuplicate", who,
							record.getBatchName(), generatedOn(record), euros(previous.getAmount()))));
				} else {
					warnings.add(new ReviewFinding(ReviewFinding.Severity.WARNING, ReviewFinding.Kind.POSSIBLE_OVERLAP,
						line.getId(), ServiceText.t("collections.review.possibleOverlap", who,
							record.getBatchName(), generatedOn(record), ServiceText.date(recordDate))));
				}
			}
			// One summary per export, put at index 0 of the warnings. It therefore sits before the
			// comparison warnings added earlier, and summaries for later exports end up ahead of
			// earlier ones.
			if (sameDate && shared > 0) {
				warnings.add(0, new ReviewFinding(ReviewFinding.Severity.WARNING, ReviewFinding.Kind.POSSIBLE_DUPLICATE,
					null, ServiceText.count("collections.review.sharedWithExport", shared, record.getBatchName(),
						generatedOn(record), ServiceText.date(batchDate))));
			}
			// The result becomes true once any export shares a mandate on the same date or in the
			// same month.
			any |= shared > 0;
		}
		return any;
	}

	/**
	 * Flags payments whose sequence type no longer matches the mandate's history: a payment for a
	 * mandate already charged by a final or one-off collection, or a {@code FRST} for a mandate that
	 * already appears in an export.
	 */
	private static void sequenceWarnings(CollectionsWorkspace workspace, CollectionBatch batch,
			List<ReviewFinding> warnings) {
		// Fetched once and reused for every line of the batch.
		List<ExportRecord> exports = exportsOf(workspace, batch);
		for (BatchLine line : batch.getLines()) {
			if (line.getMandateId() == null) {
				continue;
			}
			// lastUse keeps the last FNAL or OOFF use in workspace export order. firstUseIn is the
			// first export in which the mandate appears at all, whatever its sequence type.
			ExportedLine lastUse = null;
			ExportRecord lastUseIn = null;
			ExportRecord firstUseIn = null;
			for (ExportRecord record : exports) {
				for (ExportedLine previous : record.getLines()) {
					if (!line.getMandateId().equals(previous.getMandateId())) {
						continue;
					}
					if (firstUseIn == null) {
						firstUseIn = record;
					}
					// Whether a use is exclusive is decided by RepeatPlanner.previousSequence, but
					// the message below is chosen from the raw sequence type string stored on the
					// line.
					SequenceType sequence = RepeatPlanner.previousSequence(previous);
					boolean exclusive = sequence == SequenceType.FNAL || sequence == SequenceType.OOFF;
					if (exclusive) {
						lastUse = previous;
						lastUseIn = record;
					}
				}
			}
			Mandate mandate = workspace.findMandate(line.getMandateId());
			Customer customer = mandate == null ? null : workspace.findCustomer(mandate.getCustomerId());
			String who = label(customer == null ? ServiceText.t("collections.review.paymentFallback")
				: customer.getName(), mandate == null ? "" : mandate.getReference());
			// A final or one-off use takes precedence. The FRST check only runs when no such use
			// was found.
			if (lastUse != null) {
				String message = SequenceType.FNAL.name().equals(lastUse.getSequenceType())
					? ServiceText.t("collections.review.sequence.afterFinal", who,
						lastUseIn.getBatchName(), generatedOn(lastUseIn))
					: ServiceText.t("collections.review.sequence.afterOneOff", who,
						lastUseIn.getBatchName(), generatedOn(lastUseIn));
				warnings.add(new ReviewFinding(ReviewFinding.Severity.WARNING, ReviewFinding.Kind.SEQUENCE,
					line.getId(), message));
			} else if (line.getSequenceType() == SequenceType.FRST && firstUseIn != null) {
				warnings.add(new ReviewFinding(ReviewFinding.Severity.WARNING, ReviewFinding.Kind.SEQUENCE,
					line.getId(), ServiceText.t("collections.review.sequence.firstAgain", who,
						firstUseIn.getBatchName(), generatedOn(firstUseIn))));
			}
		}
	}

	/** The exports generated with the same creditor definition as this batch. */
	private static List<ExportRecord> exportsOf(CollectionsWorkspace workspace, CollectionBatch batch) {
		// Exports with no creditor are skipped; the rest are matched on their creditor's profile
		// id.
		List<ExportRecord> result = new ArrayList<ExportRecord>();
		for (ExportRecord record : workspace.exports()) {
			if (record.getCreditor() != null
					&& batch.getCreditorProfileId().equals(record.getCreditor().getProfileId())) {
				result.add(record);
			}
		}
		return result;
	}

	/**
	 * One review line per batch line, in batch order. A missing mandate gives the unknown-customer
	 * name and an empty reference and IBAN.
	 */
	private static List<CollectionReview.Line> reviewLines(CollectionsWorkspace workspace, CollectionBatch batch) {
		List<CollectionReview.Line> lines = new ArrayList<CollectionReview.Line>();
		for (BatchLine line : batch.getLines()) {
			Mandate mandate = workspace.findMandate(line.getMandateId());
			Customer customer = mandate == null ? null : workspace.findCustomer(mandate.getCustomerId());
			lines.add(new CollectionReview.Line(line.getId(), line.getMandateId(),
				customer == null ? ServiceText.t("collections.review.unknownCustomer") : customer.getName(),
				mandate == null ? "" : mandate.getReference(),
				mandate == null ? "" : mandate.getDebtorIban(),
				line.getAmount(), line.getSequenceType(), line.getRemittance()));
		}
		return lines;
	}

	private static String generatedOn(ExportRecord record) {
		// The export time is stored as epoch milliseconds and converted in the system default
		// zone, so the date shown depends on the machine's time zone.
		return ServiceText.date(Instant.ofEpochMilli(record.getCreatedAt()).atZone(ZoneId.systemDefault()).toLocalDate());
	}

	private static String changesNote(String previousAmount, String amount, BigDecimal delta, boolean remittanceChanged,
			String detailSummary) {
		// With an amount change, the text also names whichever of remittance and details changed.
		// For example, amount and remittance changes give the amountRemittance text.
		if (previousAmount != null) {
			String old = euros(previousAmount);
			String now = euros(amount);
			String movement = signedEuros(delta);
			if (remittanceChanged && detailSummary != null) {
				return ServiceText.t("collections.review.compare.amountRemittanceDetails", old, now, movement, detailSummary);
			} else if (remittanceChanged) {
				return ServiceText.t("collections.review.compare.amountRemittance", old, now, movement);
			} else if (detailSummary != null) {
				return ServiceText.t("collections.review.compare.amountDetails", old, now, movement, detailSummary);
			}
			return ServiceText.t("collections.review.compare.amount", old, now, movement);
		}
		if (remittanceChanged) {
			return detailSummary != null
				? ServiceText.t("collections.review.compare.remittanceDetails", detailSummary)
				: ServiceText.t("collections.review.compare.remittance");
		}
		// Reached only when the amount and remittance are unchanged, in which case the caller has
		// already found changed details, so detailSummary is non-null here.
		return ServiceText.t("collections.review.compare.details", detailSummary);
	}

	private static ReviewFinding guidance(String message) {
		return new ReviewFinding(ReviewFinding.Severity.INFO, ReviewFinding.Kind.GUIDANCE, null, message);
	}

	private static BigDecimal total(CollectionBatch batch) {
		// Set to scale 2 so an empty batch totals 0.00. Lines whose amount does not parse are left
		// out.
		BigDecimal total = BigDecimal.ZERO.setScale(2);
		for (BatchLine line : batch.getLines()) {
			BigDecimal amount = amount(line.getAmount());
			if (amount != null) {
				total = total.add(amount);
			}
		}
		return total;
	}

	private static BigDecimal sum(ExportRecord record) {
		// The total recorded on the export wins. The lines are summed only when it is missing or
		// does not parse.
		BigDecimal total = amount(record.getTotalAmount());
		if (total != null) {
			return total;
		}
		total = BigDecimal.ZERO.setScale(2);
		for (ExportedLine line : record.getLines()) {
			BigDecimal amount = amount(line.getAmount());
			if (amount != null) {
				total = total.add(amount);
			}
		}
		return total;
	}

	private static BigDecimal difference(String previous, String current) {
		BigDecimal older = amount(previous);
		BigDecimal newer = amount(current);
		// New minus old, so a rise is positive: 80.00 to 50.00 gives -30.00.
		return older == null || newer == null ? null : newer.subtract(older);
	}

	private static BigDecimal amount(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Surrounding spaces are trimmed; text that is not a number yields null instead of
			// throwing.
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static LocalDate parse(String isoDate) {
		try {
			// LocalDate.parse accepts only ISO yyyy-MM-dd. Anything else, or null, yields null.
			return isoDate == null ? null : LocalDate.parse(isoDate);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	static String euros(String amount) {
		BigDecimal value = amount(amount);
		// An amount that does not parse is shown exactly as given, and a null one as the text
		// "null".
		return value == null ? String.valueOf(amount) : euros(value);
	}

	static String euros(BigDecimal amount) {
		return HumanReadableMoneyFormatter.format(amount, "EUR", I18n.language());
	}

	static String signedEuros(BigDecimal amount) {
		// A plus sign is added only for positive values; zero and negative values get no added
		// sign.
		return (amount.signum() > 0 ? "+" : "") + euros(amount);
	}

	private static String percent(BigDecimal delta, BigDecimal previous) {
		// Rounded half up to a whole percent: 110.00 against 150.00 is 73.33, shown as "+73%". The
		// previous value must not be zero.
		BigDecimal percent = delta.multiply(new BigDecimal(100)).divide(previous, 0, RoundingMode.HALF_UP);
		return (percent.signum() > 0 ? "+" : "") + percent.toPlainString() + "%";
	}

	private static String label(String name, String reference) {
		// Produces "Name (REF)", or just the name when the reference is null or empty.
		return reference == null || reference.isEmpty() ? name : name + " (" + reference + ")";
	}

	private static boolean same(String a, String b) {
		// null and empty count as equal, and leading and trailing whitespace is ignored.
		return (a == null ? "" : a.trim()).equals(b == null ? "" : b.trim());
	}
}
