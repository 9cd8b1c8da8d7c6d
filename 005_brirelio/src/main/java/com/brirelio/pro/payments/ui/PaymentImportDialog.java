/*
 * Supplies the payment-specific hooks of the shared import dialog: building a plan from the chosen
 * columns, showing that plan as a preview table, deciding whether and how the import button works,
 * and making the import task. `plan` stores the mapping it previewed, and `importTask` later reads
 * it, so a task always uses the mapping of the last plan that built. `present` rebuilds the
 * preview model and resets both checkboxes. `optionsChanged` keeps the left-out acknowledgement in
 * step with the create-new choice. Both checkboxes stay hidden until a plan shows they matter.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.payments.PaymentsWorkspaceService;
import com.brirelio.pro.payments.imports.ImportKind;
import com.brirelio.pro.payments.imports.PaymentImportField;
import com.brirelio.pro.payments.imports.PaymentImportMapping;
import com.brirelio.pro.payments.imports.PaymentImportPlan;
import com.brirelio.pro.payments.imports.PaymentImportResult;
import com.brirelio.pro.payments.imports.PaymentImportRow;
import com.brirelio.view.i18n.Ui;

import java.awt.Window;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;

/**
 * Importing payment lines from a table file into a payment batch. Mapping, preview and running the import
 * are the shared {@link PaymentsImportDialog}'s; this adds the option to create beneficiaries that are not
 * yet known and the acknowledgement of lines that will be left out.
 */
final class PaymentImportDialog extends PaymentsImportDialog<PaymentImportField, PaymentImportPlan, PaymentImportResult>
{
    private final PaymentsWorkspaceService service;
    private final CustomerImportTable table;
    private final String batchId;
    private final JCheckBox createNew = new JCheckBox();
    private final JCheckBox acknowledgeLeftOut = new JCheckBox();
    private PaymentImportMapping mapping;
    private RowsTableModel<PaymentImportRow> model;

    PaymentImportDialog(Window owner, PaymentsWorkspaceService service, String fileName,
            CustomerImportTable table, String batchId, String batchName)
    {
        // The context text counts every row of the table, and the first column choice is suggested
        // from the table headers.
        super(owner, Ui.t("payments.paymentImport.title"),
                Ui.count("payments.paymentImport.context", table.getRows().size(), fileName, batchName), table,
                PaymentImportField.class, Ui.t("payments.paymentImport.guidance"),
                PaymentImportMapping.suggest(table.getHeaders()).getColumns());
        this.service = service;
        this.table = table;
        this.batchId = batchId;
        // Registers the field named "beneficiary" with the beneficiary reference and IBAN import
        // fields.
        registerProblemField("beneficiary",
                new PaymentImportField[] { PaymentImportField.BENEFICIARY_REFERENCE, PaymentImportField.IBAN });

        // Ticking create-new changes how many lines are left out, so the acknowledgement is
        // recomputed.
        createNew.addActionListener(e -> optionsChanged());
        // confirms that some lines will not be put in the batch
        acknowledgeLeftOut.addActionListener(e -> updateImportButton());
        addOption(createNew);
        addOption(acknowledgeLeftOut);
        // Both options start hidden; `present` and `optionsChanged` show them only when the plan
        // needs them.
        createNew.setVisible(false);
        acknowledgeLeftOut.setVisible(false);
    }

    @Override
    protected PaymentImportPlan plan(Map<PaymentImportField, String> columns) throws Exception
    {
        // The mapping is stored only after the preview returns, so a preview that throws leaves
        // the mapping of the previous plan in place.
        PaymentImportMapping chosen = new PaymentImportMapping(columns);
        PaymentImportPlan built = service.previewPaymentImport(batchId, table, chosen);
        mapping = chosen;
        return built;
    }

    @Override
    protected void present(PaymentImportPlan plan)
    {
        // A fresh model is built for every plan, and `previewModel()` returns the one built last,
        // or null before any plan is presented.
        model = new RowsTableModel<>();
        model.column(Ui.t("payments.column.row"), PaymentImportRow::getRowNumber);
        model.column(Ui.t("payments.column.result"),
                row -> row.isNewBeneficiary()
                        ? Ui.t("payments.paymentImport.result.newBeneficiary", row.getKind().getLabel())
                        : row.getKind().getLabel());
        model.column(Ui.t("payments.column.beneficiary"), PaymentImportRow::getBeneficiaryName);
        model.column(Ui.t("payments.column.reference"), PaymentImportRow::getReference);
        model.column("IBAN", row -> row.getIban() == null ? null : PaymentsFormat.groupedIban(row.getIban()));
        model.column(Ui.t("payments.column.amount"),
                row -> row.getAmount() == null ? null : PaymentsFormat.euros(row.getAmount()));
        model.column(Ui.t("payments.column.remittance"), PaymentImportRow::getRemittance);
        model.column(Ui.t("payments.column.details"),
                row -> details(row.getIssues(), row.getChanges(), row.getNotes()));
        model.setRows(plan.getRows());
        // Gives eight widths for the eight columns, in the order they are defined above, and the
        // import kind of each shown row.
        showModel(model, new int[] { 48, 150, 170, 110, 210, 90, 150, 380 }, 1, 7,
                index -> model.rowAt(index).getKind());

        String summary = counts(plan.counts());
        if (plan.blockedCount() > 0)
        {
            // When any line is blocked, the counts are wrapped in the blocked summary text.
            summary = Ui.t("payments.paymentImport.summary.blocked", summary);
        }
        setSummary(summary);

        // Create-new is shown only when the plan has new beneficiaries. It is unticked for each
        // new plan, so a choice made for an earlier preview does not carry over.
        int recognized = plan.newBeneficiaryCount();
        createNew.setSelected(false);
        createNew.setVisible(recognized > 0);
        createNew.setText(Ui.count("payments.paymentImport.createNew", recognized));
        acknowledgeLeftOut.setSelected(false);
        optionsChanged();
    }

    private void optionsChanged()
    {
        // Without a current plan, nothing is counted as left out, so the acknowledgement stays
        // hidden.
        PaymentImportPlan plan = plan();
        int left = plan == null ? 0 : plan.leftOutCount(createNew.isSelected());
        String leftText = Ui.count("payments.paymentImport.acknowledgeLeftOut", left);
        // The text contains the count, so comparing texts detects a changed count. For example, if
        // 3 lines left out become 1 after ticking create-new, the earlier tick is cleared; an
        // unchanged count keeps it.
        if (!leftText.equals(acknowledgeLeftOut.getText()))
        {
            // a different number of lines left out is a different question, and so has not been answered
            acknowledgeLeftOut.setSelected(false);
        }
        acknowledgeLeftOut.setText(leftText);
        acknowledgeLeftOut.setVisible(left > 0);
        updateImportButton();
        revalidate();
    }

    @Override
    protected Callable<PaymentImportResult> importTask(PaymentImportPlan plan)
    {
        // A hidden box counts as unticked, so a stale selection on an invisible option never
        // reaches the import.
        boolean create = createNew.isVisible() && createNew.isSelected();
        boolean acknowledged = acknowledgeLeftOut.isVisible() && acknowledgeLeftOut.isSelected();
        PaymentImportMapping chosen = mapping;
        // The options and mapping are read now and captured, so changing a checkbox while the task
        // runs does not affect it.
        return () -> service.applyPaymentImport(batchId, table, chosen, plan, create, acknowledged);
    }

    @Override
    protected boolean canImport(PaymentImportPlan plan)
    {
        boolean create = createNew.isVisible() && createNew.isSelected();
        // Importing needs at least one added or updated line, and either no line left out or the
        // left-out lines acknowledged.
        return changeCount(plan, create) > 0
                && (plan.leftOutCount(create) == 0 || acknowledgeLeftOut.isSelected());
    }

    @Override
    protected String importLabel(PaymentImportPlan plan)
    {
        // The label shows the count only when it is above zero; otherwise it uses the plain import
        // text.
        int changes = changeCount(plan, createNew.isVisible() && createNew.isSelected());
        return changes == 0 ? Ui.t("payments.import.import")
                : Ui.count("payments.paymentImport.importCount", changes);
    }

    /**
     * The number of lines that will be added or updated. Added lines for new beneficiaries only count when
     * those beneficiaries are to be created.
     */
    static int changeCount(PaymentImportPlan plan, boolean createNewBeneficiaries)
    {
        // For example, with 10 ADD lines (3 of them for new beneficiaries) and 2 UPDATE lines, the
        // count is 7 + 2 = 9 without creating beneficiaries and 10 + 2 = 12 with it.
        return (plan.count(ImportKind.ADD) - (createNewBeneficiaries ? 0 : plan.newBeneficiaryRowCount()))
                + plan.count(ImportKind.UPDATE);
    }

    JCheckBox createNewBox()
    {
        return createNew;
    }

    JCheckBox acknowledgeLeftOutBox()
    {
        return acknowledgeLeftOut;
    }

    RowsTableModel<PaymentImportRow> previewModel()
    {
        return model;
    }
}
