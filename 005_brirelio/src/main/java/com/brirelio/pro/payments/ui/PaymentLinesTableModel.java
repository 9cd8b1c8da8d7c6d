/*
 * Holds the editable lines of one payment batch for a JTable. Rows come from a saved draft
 * (constructor), from a repeat plan (`forRepeat`) or from chosen beneficiaries (`add`). Only
 * amount and remittance change after a row is made, through `setValueAt`. `amountProblem`,
 * `invalidAmountCount` and `total` all run each amount through `Amounts.canonical`. `toInputs` and
 * `stateSignature` read the rows in display order, for saving and for comparing two states. Every
 * change fires the matching table event, so the view stays in step with the list.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.pro.collections.Amounts;
import com.brirelio.pro.payments.PaymentLineInput;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentLine;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.pro.payments.repeat.PaymentRepeatPlan;
import com.brirelio.view.i18n.Ui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The lines of a payment batch as a table: beneficiary, IBAN and BIC are shown, amount and remittance can
 * be edited. Also checks the amounts, sums them and gives a signature of the current state.
 */
final class PaymentLinesTableModel extends AbstractTableModel
{
    /**
     * Fixed column indexes; any index other than the first four is treated as remittance by
     * `getColumnName` and `getValueAt`.
     */
    static final int COL_BENEFICIARY = 0;
    static final int COL_IBAN = 1;
    static final int COL_BIC = 2;
    static final int COL_AMOUNT = 3;
    static final int COL_REMITTANCE = 4;
    private static final int COLUMN_COUNT = 5;

    /**
     * A null lineId marks a line that is not yet saved. Only amount and remittance are mutable,
     * and null values become empty strings so the amount checks and signature never see null.
     */
    static final class Row
    {
        final String lineId;
        final String beneficiaryId;
        final String name;
        final String iban;
        final String bic;
        String amount;
        String remittance;

        Row(String lineId, String beneficiaryId, String name, String iban, String bic, String amount,
                String remittance)
        {
            this.lineId = lineId;
            this.beneficiaryId = beneficiaryId;
            this.name = name;
            this.iban = iban;
            this.bic = bic;
            this.amount = amount == null ? "" : amount;
            this.remittance = remittance == null ? "" : remittance;
        }
    }

    private final List<Row> rows = new ArrayList<>();

    /**
     * A null draft gives an empty model. A line whose beneficiary is missing from the snapshot
     * keeps its own beneficiary id, so `toInputs` passes it on, but shows a placeholder name and
     * an empty IBAN and BIC.
     */
    PaymentLinesTableModel(PaymentsWorkspace snapshot, PaymentBatch draft)
    {
        if (draft == null)
        {
            return;
        }
        for (PaymentLine line : draft.getLines())
        {
            Beneficiary beneficiary = snapshot.findBeneficiary(line.getBeneficiaryId());
            rows.add(beneficiary == null
                    ? new Row(line.getId(), line.getBeneficiaryId(),
                            Ui.t("payments.lines.missingBeneficiary"), "", "", line.getAmount(),
                            line.getRemittance())
                    : new Row(line.getId(), beneficiary.getId(), beneficiary.getName(),
                            beneficiary.getIban(), beneficiary.getBic(), line.getAmount(),
                            line.getRemittance()));
        }
    }

    /**
     * Used only by `forRepeat`, which fills the rows itself.
     */
    private PaymentLinesTableModel()
    {
    }

    static PaymentLinesTableModel forRepeat(PaymentRepeatPlan plan)
    {
        PaymentLinesTableModel model = new PaymentLinesTableModel();
        for (PaymentRepeatPlan.Line line : plan.getLines())
        {
            Beneficiary beneficiary = line.getBeneficiary();
            if (!line.isIncluded() || beneficiary == null)
            {
                // only included lines whose beneficiary still exists are repeated
                continue;
            }
            // Repeated lines get a null lineId, so every one of them is a new line.
            model.rows.add(new Row(null, beneficiary.getId(), beneficiary.getName(), beneficiary.getIban(),
                    beneficiary.getBic(), line.getAmount(), line.getRemittance()));
        }
        return model;
    }

    /**
     * New rows take the beneficiary's default amount and remittance. The empty case returns early
     * because the inserted range would run backwards: with 4 rows, adding 2 fires rows 4 to 5, but
     * adding none would give 4 to 3.
     */
    void add(List<Beneficiary> chosen)
    {
        if (chosen.isEmpty())
        {
            return;
        }
        int first = rows.size();
        for (Beneficiary beneficiary : chosen)
        {
            rows.add(new Row(null, beneficiary.getId(), beneficiary.getName(), beneficiary.getIban(),
                    beneficiary.getBic(), beneficiary.getDefaultAmount(),
                    beneficiary.getDefaultRemittance()));
        }
        fireTableRowsInserted(first, rows.size() - 1);
    }

    void remove(int[] modelRows)
    {
        // The caller's array is copied before sorting, so it stays unchanged.
        int[] ascending = modelRows.clone();
        Arrays.sort(ascending);
        // Removing from the highest index down keeps the lower indexes valid: for {1, 3}, removing
        // 1 first would shift the row at 3 to 2.
        for (int i = ascending.length - 1; i >= 0; i--)
        {
            rows.remove(ascending[i]);
        }
        fireTableDataChanged();
    }

    Row row(int index)
    {
        return rows.get(index);
    }

    int indexOfLine(String lineId)
    {
        // A null lineId returns -1 without a scan, and unsaved rows, whose lineId is null, never
        // match.
        for (int i = 0; lineId != null && i < rows.size(); i++)
        {
            if (lineId.equals(rows.get(i).lineId))
            {
                return i;
            }
        }
        return -1;
    }

    List<PaymentLineInput> toInputs()
    {
        List<PaymentLineInput> inputs = new ArrayList<>();
        for (Row row : rows)
        {
            inputs.add(new PaymentLineInput(row.lineId, row.beneficiaryId, row.amount, row.remittance));
        }
        return inputs;
    }

    /** Why the amount of a line is not valid, or null when it is. */
    String amountProblem(int index)
    {
        try
        {
            // `canonical` throws IllegalArgumentException for an amount it rejects, and that
            // message becomes the problem text.
            Amounts.canonical(rows.get(index).amount);
            return null;
        }
        catch (IllegalArgumentException e)
        {
            return e.getMessage();
        }
    }

    int invalidAmountCount()
    {
        int invalid = 0;
        for (int i = 0; i < rows.size(); i++)
        {
            if (amountProblem(i) != null)
            {
                invalid++;
            }
        }
        return invalid;
    }

    /** The sum of the order, for showing it; null while a line is not a number. */
    BigDecimal total()
    {
        BigDecimal sum = BigDecimal.ZERO;
        for (Row row : rows)
        {
            try
            {
                // Any one invalid amount makes the whole total null rather than a partial sum.
                sum = sum.add(new BigDecimal(Amounts.canonical(row.amount)));
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
        return sum;
    }

    /** The current state of the lines as a string, so that two states can be compared. */
    String stateSignature()
    {
        StringBuilder signature = new StringBuilder();
        for (Row row : rows)
        {
            // Each row adds "lineId/beneficiaryId/amount/remittance;", with a null lineId written
            // as "null", so a new line for beneficiary b1 of 10.00 with remittance Rent adds
            // "null/b1/10.00/Rent;".
            signature.append(row.lineId).append('/').append(row.beneficiaryId).append('/').append(row.amount)
                    .append('/').append(row.remittance).append(';');
        }
        return signature.toString();
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMN_COUNT;
    }

    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
            case COL_BENEFICIARY: return Ui.t("payments.column.beneficiary");
            case COL_IBAN: return "IBAN";
            case COL_BIC: return "BIC";
            case COL_AMOUNT: return Ui.t("payments.lines.column.amount");
            default: return Ui.t("payments.column.remittance");
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Beneficiary, IBAN and BIC come from the beneficiary and cannot be edited here.
        return columnIndex == COL_AMOUNT || columnIndex == COL_REMITTANCE;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Row row = rows.get(rowIndex);
        switch (columnIndex)
        {
            case COL_BENEFICIARY: return row.name;
            case COL_IBAN: return PaymentsFormat.groupedIban(row.iban);
            case COL_BIC: return row.bic == null ? "" : row.bic;
            case COL_AMOUNT: return row.amount;
            default: return row.remittance;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // A null value becomes empty. Amounts are trimmed, so " 12.50 " is stored as "12.50",
        // while remittance is kept exactly as typed. Other columns are ignored without firing an
        // event.
        String text = value == null ? "" : value.toString();
        Row row = rows.get(rowIndex);
        if (columnIndex == COL_AMOUNT)
        {
            row.amount = text.trim();
        }
        else if (columnIndex == COL_REMITTANCE)
        {
            row.remittance = text;
        }
        else
        {
            return;
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }
}
