package com.brirelio.pro.collections.ui;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.SequenceType;
import com.brirelio.pro.collections.Amounts;
import com.brirelio.pro.collections.DraftLineInput;
import com.brirelio.pro.collections.imports.AmountImportLine;
import com.brirelio.pro.collections.model.BatchLine;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.ExportedLine;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.collections.model.MandateStatus;
import com.brirelio.pro.collections.repeat.RepeatPlan;
import com.brirelio.pro.collections.repeat.RepeatPlanner;
import com.brirelio.view.i18n.Ui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/** The lines of a direct-debit draft: the draft's own lines, then the creditor profile's other active mandates, with inclusion, amount, sequence and remittance info. */
final class DraftLinesTableModel extends AbstractTableModel {

	static final int COL_INCLUDE = 0;
	static final int COL_CUSTOMER = 1;
	static final int COL_MANDATE = 2;
	static final int COL_ACCOUNT = 3;
	static final int COL_STATUS = 4;
	static final int COL_AMOUNT = 5;
	static final int COL_SEQUENCE = 6;
	static final int COL_REMITTANCE = 7;
	static final int COL_NOTES = 8;

	/** One mandate's row as the user edits it. */
	static final class Row {
		final String mandateId;
		final String customerName;
		final String reference;
		final String maskedIban;
		final MandateStatus status;
		final DirectDebitScheme mandateScheme;
		final List<String> notes = new ArrayList<String>();

		boolean included;
		String amount; // as text
		SequenceType sequenceType;
		String remittance;

		Row(Mandate mandate, String customerName) {
			this.mandateId = mandate.getId();
			this.customerName = customerName;
			this.reference = mandate.getReference();
			this.maskedIban = CollectionsFormat.maskIban(mandate.getDebtorIban());
			this.status = mandate.getStatus();
			this.mandateScheme = mandate.getScheme();
			this.amount = mandate.getDefaultAmount() == null ? "" : mandate.getDefaultAmount();
			this.remittance = mandate.getDefaultRemittance() == null ? "" : mandate.getDefaultRemittance();
			// New rows default to RCUR. Draft and repeat rows overwrite this, possibly with null,
			// which means the sequence is still to be chosen.
			this.sequenceType = SequenceType.RCUR;
		}
	}

	private final List<Row> rows = new ArrayList<Row>();
	private DirectDebitScheme scheme;
	/**
	 * Draft lines whose mandate was not found. They are counted but get no row.
	 */
	private int missingInDraft;

	/**
	 * Build from a draft (or none): draft lines keep their values and get notes
	 * about changes since their previous export; the creditor's other active
	 * mandates follow as excluded rows, sorted by customer name.
	 */
	DraftLinesTableModel(CollectionsWorkspace workspace, String creditorProfileId, CollectionBatch draft) {
		// Mandate ids already shown, so the other active mandates added later do not repeat them.
		Set<String> present = new HashSet<String>();
		if (draft != null) {
			this.scheme = draft.getScheme();
			// Previous exported lines, keyed by mandate id.
			Map<String, ExportedLine> previous = RepeatPlanner.previousLinesByMandate(workspace, draft);
			for (BatchLine lr : draft.getLines()) {
				Mandate mandate = workspace.findMandate(lr.getMandateId());
				if (mandate == null) {
					missingInDraft++;
					continue;
				}
				Row row = new Row(mandate, customerName(workspace, mandate));
				row.included = true;
				row.amount = lr.getAmount();
				row.remittance = lr.getRemittance() == null ? "" : lr.getRemittance();
				// May be null; toInputs then leaves the sequence to be chosen.
				row.sequenceType = lr.getSequenceType();
				ExportedLine before = previous.get(mandate.getId());
				if (before != null) {
					addNote(row, RepeatPlanner.changedDetailsNote(
							RepeatPlanner.changedDetails(before, mandate, workspace.findCustomer(mandate.getCustomerId()))));
					// The previous-sequence hint is added only when a previous export exists and
					// no sequence is set.
					if (row.sequenceType == null) {
						addNote(row, RepeatPlanner.sequenceNote(RepeatPlanner.previousSequence(before)));
					}
				}
				rows.add(row);
				present.add(mandate.getId());
			}
		}
		addOtherActiveMandates(workspace, creditorProfileId, present);
	}

	/** Build from a repeat plan: suggestions become pre-filled rows, followed by the creditor's remaining active mandates. */
	static DraftLinesTableModel forRepeat(CollectionsWorkspace workspace, RepeatPlan plan) {
		return new DraftLinesTableModel(workspace, plan);
	}

	private DraftLinesTableModel(CollectionsWorkspace workspace, RepeatPlan plan) {
		this.scheme = plan.getSource().getScheme();
		Set<String> present = new HashSet<String>();
		for (RepeatPlan.Line line : plan.getLines()) {
			Mandate mandate = line.getMandate();
			// Lines without a mandate are skipped, and for a mandate listed twice only the first
			// line is kept.
			if (mandate == null || present.contains(mandate.getId())) {
				continue;
			}
			Row row = new Row(mandate, line.getCustomerName());
			row.included = line.isIncluded();
			row.amount = line.getAmount() == null ? "" : line.getAmount();
			row.remittance = line.getRemittance() == null ? "" : line.getRemittance();
			row.sequenceType = line.getSequenceType();
			row.notes.addAll(line.getNotes());
			rows.add(row);
			present.add(mandate.getId());
		}
		addOtherActiveMandates(workspace, plan.getSource().getCreditorProfileId(), present);
	}

	/** Append the creditor's active mandates not already present, by customer name. */
	private void addOtherActiveMandates(CollectionsWorkspace workspace, String creditorProfileId, Set<String> present) {
		List<Row> others = new ArrayList<Row>();
		for (Mandate mandate : workspace.mandates()) {
			// Keeps only mandates of this creditor profile that are ACTIVE and not already
			// present. creditorProfileId must be non-null.
			if (!creditorProfileId.equals(mandate.getCreditorProfileId())
					|| mandate.getStatus() != MandateStatus.ACTIVE
					|| present.contains(mandate.getId())) {
				continue;
			}
			others.add(new Row(mandate, customerName(workspace, mandate)));
		}
		// Case-insensitive order. Customers not found have the name "", so they sort first.
		Collections.sort(others, (a, b) -> a.customerName.compareToIgnoreCase(b.customerName));
		rows.addAll(others);
	}

	private static void addNote(Row row, String note) {
		if (note != null) {
			row.notes.add(note);
		}
	}

	private static String customerName(CollectionsWorkspace workspace, Mandate mandate) {
		Customer customer = workspace.findCustomer(mandate.getCustomerId());
		return customer == null ? "" : customer.getName();
	}

	/** Set the draft scheme; notes refresh. */
	void setScheme(DirectDebitScheme scheme) {
		// Identity check; the scheme drives eligibility, status labels and notes, so a real change
		// redraws every row.
		if (this.scheme == scheme) {
			return;
		}
		this.scheme = scheme;
		fireTableDataChanged();
	}

	Row row(int row) {
		return rows.get(row);
	}

	/** Row index of a mandate, or -1. */
	int indexOfMandate(String mandateId) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).mandateId.equals(mandateId)) {
				return i;
			}
		}
		return -1;
	}

	/** Number of draft lines whose mandate no longer exists in the workspace. */
	int missingInDraft() {
		return missingInDraft;
	}

	/** Whether this row's mandate can be added to the draft: active and of the draft scheme, if one is set. */
	boolean isEligible(int row) {
		Row r = rows.get(row);
		// With no draft scheme set, any active mandate is eligible; once a scheme is set, a
		// mandate with a null scheme is not.
		return r.status == MandateStatus.ACTIVE && (scheme == null || r.mandateScheme == scheme);
	}

	/** Include the given rows, skipping the ineligible ones. */
	void include(int[] rowsToInclude) {
		for (int row : rowsToInclude) {
			if (isEligible(row)) {
				rows.get(row).included = true;
			}
		}
		fireTableDataChanged();
	}

	/** Exclude the given rows from the draft. */
	void exclude(int[] rowsToExclude) {
		for (int row : rowsToExclude) {
			// Excluding is always allowed, including for ineligible rows.
			rows.get(row).included = false;
		}
		fireTableDataChanged();
	}

	/** The included rows as service inputs; a row without sequence leaves it to be chosen. */
	List<DraftLineInput> toInputs() {
		List<DraftLineInput> inputs = new ArrayList<DraftLineInput>();
		for (Row row : rows) {
			if (!row.included) {
				continue;
			}
			inputs.add(row.sequenceType == null
					? DraftLineInput.withSequenceToChoose(row.mandateId, row.amount, row.remittance)
					: new DraftLineInput(row.mandateId, row.amount, row.remittance, row.sequenceType));
		}
		return inputs;
	}

	int includedCount() {
		int n = 0;
		for (Row row : rows) {
			if (row.included) {
				n++;
			}
		}
		return n;
	}

	/** Sum of the included amounts, or null when any included amount is invalid. */
	BigDecimal includedTotal() {
		// Scale 2, so with nothing included the result is 0.00 rather than 0.
		BigDecimal total = BigDecimal.ZERO.setScale(2);
		for (Row row : rows) {
			if (!row.included) {
				continue;
			}
			try {
				// NumberFormatException is an IllegalArgumentException, so a value the BigDecimal
				// constructor rejects also yields null.
				total = total.add(new BigDecimal(Amounts.canonical(row.amount)));
			} catch (IllegalArgumentException ex) {
				return null;
			}
		}
		return total;
	}

	/** Reason an included row's amount is invalid, or null when fine or excluded. */
	String amountProblem(int row) {
		Row r = rows.get(row);
		// Excluded rows never report a problem, so their amount text does not count as invalid.
		if (!r.included) {
			return null;
		}
		try {
			Amounts.canonical(r.amount);
			return null;
		} catch (IllegalArgumentException ex) {
			return ex.getMessage();
		}
	}

	/** Number of included rows whose amount is invalid. */
	int invalidAmountCount() {
		int n = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (amountProblem(i) != null) {
				n++;
			}
		}
		return n;
	}

	/** Number of included rows whose sequence still needs a choice. */
	int sequencesToChooseCount() {
		int n = 0;
		for (Row row : rows) {
			if (row.included && row.sequenceType == null) {
				n++;
			}
		}
		return n;
	}

	/** Number of included rows whose mandate is not active or of another scheme. */
	int ineligibleIncludedCount() {
		int n = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).included && !isEligible(i)) {
				n++;
			}
		}
		return n;
	}

	/** Notes of a row: not-active warning or scheme mismatch first, then the row's own notes. */
	String notes(int row) {
		Row r = rows.get(row);
		StringBuilder notes = new StringBuilder();
		// A non-active warning replaces the scheme-mismatch note. Both apply only to included
		// rows, and the row's own notes follow, separated by spaces.
		if (r.included && r.status != MandateStatus.ACTIVE) {
			notes.append(r.status == MandateStatus.PAUSED
					? Ui.t("collections.lines.note.mandatePaused")
					: Ui.t("collections.lines.note.mandateInactive"));
		} else if (r.included && scheme != null && r.mandateScheme != scheme) {
			notes.append(Ui.t("collections.lines.note.otherScheme", String.valueOf(r.mandateScheme), scheme.name()));
		}
		for (String note : r.notes) {
			if (notes.length() > 0) {
				notes.append(' ');
			}
			notes.append(note);
		}
		return notes.toString();
	}

	/** All rows for import, with their current inclusion. */
	List<AmountImportLine> importLines() {
		List<AmountImportLine> lines = new ArrayList<AmountImportLine>();
		for (Row row : rows) {
			// Excluded rows are exported too, carrying their inclusion flag.
			lines.add(new AmountImportLine(row.mandateId, row.amount, row.remittance, row.included));
		}
		return lines;
	}

	/** Apply the amount/remittance of a resolved import to the matching included rows. */
	void applyImported(Map<String, AmountImportLine> importedByMandateId) {
		for (Row row : rows) {
			AmountImportLine line = importedByMandateId.get(row.mandateId);
			// Excluded rows keep their values even when the import lists their mandate.
			if (line != null && row.included) {
				row.amount = line.getAmount();
				row.remittance = line.getRemittance();
			}
		}
		fireTableDataChanged();
	}

	/** Signature of the scheme and the included lines. */
	String stateSignature() {
		// String.valueOf writes "null" for an unset scheme. Equal strings mean the same scheme and
		// the same included lines in the same order. For example, one included line gives
		// "<scheme>|m1;12.50;RCUR;Inv 7".
		StringBuilder s = new StringBuilder(String.valueOf(scheme));
		for (Row row : rows) {
			if (!row.included) {
				continue;
			}
			s.append('|').append(row.mandateId).append(';').append(row.amount).append(';')
					.append(row.sequenceType).append(';').append(row.remittance);
		}
		return s.toString();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Must match the number of COL_ constants, 0 to 8.
	 */
	private static final int COLUMN_COUNT = 9;

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case COL_INCLUDE:
			return Ui.t("collections.lines.column.include");
		case COL_CUSTOMER:
			return Ui.t("collections.lines.column.customer");
		case COL_MANDATE:
			return Ui.t("collections.lines.column.mandate");
		case COL_ACCOUNT:
			return Ui.t("collections.lines.column.account");
		case COL_STATUS:
			return Ui.t("collections.lines.column.status");
		case COL_AMOUNT:
			return Ui.t("collections.lines.column.amount");
		case COL_SEQUENCE:
			return Ui.t("collections.lines.column.sequence");
		case COL_REMITTANCE:
			return Ui.t("collections.lines.column.remittance");
		case COL_NOTES:
			return Ui.t("collections.lines.column.notes");
		default:
			// An unknown column throws here, while getValueAt returns null for it.
			throw new IndexOutOfBoundsException(String.valueOf(col));
		}
	}

	@Override
	public Class<?> getColumnClass(int col) {
		if (col == COL_INCLUDE) {
			return Boolean.class;
		}
		if (col == COL_SEQUENCE) {
			return SequenceType.class;
		}
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// An eligible row can be included; an ineligible one can only be cleared.
		if (col == COL_INCLUDE) {
			return rows.get(row).included || isEligible(row);
		}
		return col == COL_AMOUNT || col == COL_SEQUENCE || col == COL_REMITTANCE;
	}

	@Override
	public Object getValueAt(int row, int col) {
		Row r = rows.get(row);
		switch (col) {
		case COL_INCLUDE:
			return r.included;
		case COL_CUSTOMER:
			return r.customerName;
		case COL_MANDATE:
			return r.reference;
		case COL_ACCOUNT:
			return r.maskedIban;
		case COL_STATUS:
			return statusLabel(r);
		case COL_AMOUNT:
			return r.amount;
		case COL_SEQUENCE:
			return r.sequenceType;
		case COL_REMITTANCE:
			return r.remittance;
		case COL_NOTES:
			return notes(row);
		default:
			return null;
		}
	}

	/** Status cell, appending the mandate's scheme when it differs from the draft scheme. */
	private String statusLabel(Row row) {
		String status = CollectionsFormat.status(row.status);
		if (scheme != null && row.mandateScheme != null && row.mandateScheme != scheme) {
			return Ui.t("collections.lines.statusWithScheme", status, row.mandateScheme.name());
		}
		return status;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		Row r = rows.get(row);
		switch (col) {
		case COL_INCLUDE: {
			boolean include = Boolean.TRUE.equals(value);
			if (include && !r.included && !isEligible(row)) {
				return; // an ineligible row cannot join the draft; only a clear is allowed
			}
			r.included = include;
			break;
		}
		case COL_AMOUNT:
			// Amounts are trimmed; remittance text below is stored as typed.
			r.amount = value == null ? "" : value.toString().trim();
			// Typing an amount includes an eligible row automatically, but clearing the amount
			// does not exclude it.
			if (!r.amount.isEmpty() && isEligible(row)) {
				r.included = true;
			}
			break;
		case COL_SEQUENCE:
			// Any value that is not a SequenceType, including null, leaves the current sequence
			// unchanged.
			if (value instanceof SequenceType) {
				r.sequenceType = (SequenceType) value;
			}
			break;
		case COL_REMITTANCE:
			r.remittance = value == null ? "" : value.toString();
			break;
		default:
			return;
		}
		fireTableRowsUpdated(row, row);
	}
}
