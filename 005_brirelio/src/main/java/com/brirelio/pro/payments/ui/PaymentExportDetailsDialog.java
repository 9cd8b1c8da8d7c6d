/*
 * Shows one generated payment export in a document-modal dialog, laid out as a summary card, a
 * table of the exported payments and a close bar. The constructor builds all three rows in a
 * single pass. `summary` turns the export record into label/value lines, and `row` adds each of
 * those lines to the card. The table model is kept in a field, so `paymentModel()` returns the
 * same instance the table displays. Enter and Escape both dispose the dialog.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.pro.payments.model.DebtorSnapshot;
import com.brirelio.pro.payments.model.ExportedPayment;
import com.brirelio.pro.payments.model.PaymentDestinationState;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.i18n.Ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * A read-only view of one generated payment export: a summary of the batch, the paying account and where
 * the file went, followed by the exported payments.
 */
final class PaymentExportDetailsDialog extends JDialog
{
    /**
     * Holds the exported payments shown in the table; `paymentModel()` returns this exact
     * instance.
     */
    private final RowsTableModel<ExportedPayment> paymentModel = new RowsTableModel<>();

    PaymentExportDetailsDialog(Window owner, PaymentExportRecord exportRecord)
    {
        // DOCUMENT_MODAL blocks input only to the windows of the owner's document, so other
        // top-level windows stay usable.
        super(owner, Ui.t("payments.exportDetails.title", exportRecord.getBatchName()),
                ModalityType.DOCUMENT_MODAL);

        // One column and three rows: only the middle row grows, so the payments table takes any
        // spare height while the summary and buttons keep their preferred height.
        JPanel root = new JPanel(new MigLayout("insets 16, fill, wrap 1", "[grow,fill]", "[][grow,fill][]"));

        root.add(summary(exportRecord));

        // Columns appear in the order they are defined here; a null BIC or remittance is shown as
        // an empty cell.
        paymentModel.column(Ui.t("payments.column.beneficiary"), ExportedPayment::getBeneficiaryName);
        paymentModel.column("IBAN", e -> PaymentsFormat.groupedIban(e.getIban()));
        paymentModel.column("BIC", e -> e.getBic() == null ? "" : e.getBic());
        paymentModel.column(Ui.t("payments.column.amount"), e -> PaymentsFormat.euros(e.getAmount()));
        paymentModel.column(Ui.t("payments.column.remittance"),
                e -> e.getRemittance() == null ? "" : e.getRemittance());
        paymentModel.column(Ui.t("payments.column.endToEndId"), ExportedPayment::getEndToEndId);
        // The rows are set only after every column is defined.
        paymentModel.setRows(exportRecord.getLines());
        JTable payments = PaymentsUi.table(paymentModel);
        // The table never shrinks below 90 pixels of height, even in a small window.
        root.add(new JScrollPane(payments), "hmin 90");

        JPanel buttons = new JPanel(new MigLayout("insets 0", "[grow,fill][]"));
        buttons.setOpaque(false);
        // With "wmin 0" the note can shrink below its preferred width, so a long note cannot push
        // the close button out of view.
        buttons.add(PaymentsUi.note(Ui.t("payments.exportDetails.note")), "wmin 0");
        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(event -> dispose());
        buttons.add(close);
        root.add(buttons);

        setContentPane(root);
        // As the default button, close is pressed by Enter, and Escape is bound for the whole
        // focused window, so either key closes the dialog whatever has focus.
        getRootPane().setDefaultButton(close);
        getRootPane().registerKeyboardAction(event -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The minimum and starting size are set and the dialog is centred on its owner before
        // `ScreenFit.fit` runs, so that call works on the final size and position.
        setMinimumSize(new Dimension(760, 520));
        setSize(new Dimension(960, 640));
        setLocationRelativeTo(owner);
        ScreenFit.fit(this);
    }

    RowsTableModel<ExportedPayment> paymentModel()
    {
        return paymentModel;
    }

    private static JComponent summary(PaymentExportRecord exportRecord)
    {
        // The card has two columns, a label column and a growing value column; "wrap 2" makes each
        // `row` call fill exactly one line.
        JPanel card = Cards.createCard(new MigLayout("insets 12 16 12 16, fillx, wrap 2", "[]12[grow,fill]"));
        JLabel title = new JLabel(exportRecord.getBatchName());
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        // The batch name spans both columns, so the label/value pairs below it start on a fresh
        // line.
        card.add(title, "span 2");
        DebtorSnapshot debtor = exportRecord.getDebtor();
        // With no debtor the value is empty. A profile name is added only when it is set and
        // differs from the debtor name: profile "B" with debtor "A" uses the withProfile text,
        // while profile "A" with debtor "A" shows just "A".
        row(card, Ui.t("payments.exportDetails.paidFrom"), debtor == null ? ""
                : debtor.getProfileName() != null && !debtor.getProfileName().equals(debtor.getDebtorName())
                        ? Ui.t("payments.exportDetails.paidFrom.withProfile", debtor.getDebtorName(),
                                debtor.getProfileName())
                        : debtor.getDebtorName());
        // The BIC is appended through the withBic text only when it is neither null nor empty;
        // otherwise just the grouped IBAN is shown.
        row(card, Ui.t("payments.exportDetails.account"),
                debtor == null ? ""
                        : debtor.getBic() == null || debtor.getBic().isEmpty()
                                ? PaymentsFormat.groupedIban(debtor.getIban())
                                : Ui.t("payments.exportDetails.account.withBic",
                                        PaymentsFormat.groupedIban(debtor.getIban()), debtor.getBic()));
        row(card, Ui.t("payments.exportDetails.executionDate"),
                PaymentsFormat.date(exportRecord.getExecutionDate()));
        row(card, Ui.t("payments.exportDetails.payments"),
                Ui.t("payments.exportDetails.payments.value", exportRecord.getTransactionCount(),
                        PaymentsFormat.euros(exportRecord.getTotalAmount())));
        row(card, Ui.t("payments.exportDetails.format"),
                Ui.t("payments.exportDetails.format.value",
                        PaymentsFormat.format(exportRecord.getVersion())));
        row(card, Ui.t("payments.exportDetails.generated"),
                PaymentsFormat.timestamp(exportRecord.getCreatedAt()));
        row(card, Ui.t("payments.exportDetails.messageId"), exportRecord.getMessageId());
        row(card, "SHA-256", exportRecord.getSha256());
        // The destination path is shown only in the SAVED state; every other state shows the
        // not-saved text, even if a path was recorded.
        row(card, Ui.t("payments.exportDetails.savedTo"),
                exportRecord.getDestinationState() == PaymentDestinationState.SAVED
                        ? exportRecord.getDestinationPath()
                        : Ui.t("payments.exportDetails.savedTo.notSaved"));
        // `getUploadReportedAt()` is unboxed only when `isUploadReported()` is true, so a reported
        // upload must carry its timestamp.
        row(card, Ui.t("payments.exportDetails.uploaded"),
                exportRecord.isUploadReported()
                        ? Ui.t("payments.exportDetails.uploaded.yes",
                                PaymentsFormat.timestamp(exportRecord.getUploadReportedAt().longValue()))
                        : Ui.t("payments.exportDetails.uploaded.notMarked"));
        return card;
    }

    /**
     * Adds a muted label and its value to the card. The value is a borderless, read-only text field so that
     * it can be selected and copied.
     */
    private static void row(JPanel card, String label, String value)
    {
        JLabel name = new JLabel(label);
        // The FlatLaf style draws the label in the disabled foreground colour, which mutes it
        // beside the value.
        name.putClientProperty("FlatLaf.style", "foreground: $Label.disabledForeground;");
        // A null value becomes an empty field, so missing data shows as blank instead of failing.
        JTextField text = new JTextField(value == null ? "" : value);
        text.setEditable(false);
        // With no border and no opaque background, the field looks like a plain label but stays
        // selectable.
        text.setBorder(null);
        text.setOpaque(false);
        card.add(name);
        // "wmin 0" lets long values such as the SHA-256 hash shrink with the column instead of
        // widening the card.
        card.add(text, "wmin 0");
    }

}
