/*
 * Builds a read-only modal view of one ExportRecord: a summary card of creditor, dates, totals,
 * format, hash, destination and upload state, above a table of the record's exported lines and a
 * row with a note and a Close button. The constructor does all the work once. It builds the card
 * through summary(), which adds each label and value pair through row(), then fills lineModel with
 * the record's lines and shows it in a table. The shown code only reads the record's getters.
 * Close, Enter and Escape all dispose the dialog, and the line model stays reachable through
 * lineModel() afterwards.
 */
package com.brirelio.pro.collections.ui;

import com.formdev.flatlaf.FlatClientProperties;
import com.brirelio.pro.collections.model.CreditorSnapshot;
import com.brirelio.pro.collections.model.DestinationState;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.pro.collections.model.ExportedLine;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.i18n.Ui;

import java.awt.Dialog;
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
 * Modal reopening the record of one generated file: a summary of the export followed by the
 * lines it contained.
 *
 * <p>Every field shown comes from the {@code ExportRecord} itself.
 */
final class CollectionExportDetailsDialog extends JDialog {

    /**
     * Holds the eight line columns defined in the constructor; the package-private lineModel()
     * accessor hands out this same instance.
     */
    private final CollectionsPanel.ListTableModel<ExportedLine> lineModel = new CollectionsPanel.ListTableModel<>();

    CollectionExportDetailsDialog(Window parent, ExportRecord record) {
        // DOCUMENT_MODAL blocks input to the parent's window hierarchy until the dialog is
        // disposed, while other top-level windows stay usable.
        super(parent, Ui.t("collections.exportDetails.title", record.getBatchName()),
                Dialog.ModalityType.DOCUMENT_MODAL);

        // One column, three rows: the summary keeps its natural height, the table row takes all
        // spare height, and the button row stays at its natural height.
        JPanel root = new JPanel(new MigLayout("insets 16, fill, wrap 1", "[grow,fill]", "[][grow,fill][]"));
        root.add(summary(record));

        lineModel.column(Ui.t("collections.exportDetails.column.customer"), CollectionsPanel.ColumnStyle.TEXT,
                ExportedLine::getDebtorName);
        lineModel.column(Ui.t("collections.exportDetails.column.mandateReference"), CollectionsPanel.ColumnStyle.TEXT,
                ExportedLine::getMandateReference);
        // maskIban keeps only the first and last four characters of the space-free IBAN, so a
        // 22-character IBAN shows as four characters, a dot group and four characters; a value of
        // eight characters or fewer is shown in full.
        lineModel.column(Ui.t("collections.exportDetails.column.account"), CollectionsPanel.ColumnStyle.CODE,
                l -> CollectionsFormat.maskIban(l.getDebtorIban()));
        // A missing BIC becomes an empty cell rather than the text "null".
        lineModel.column("BIC", l -> l.getDebtorBic() == null ? "" : l.getDebtorBic());
        lineModel.column(Ui.t("collections.exportDetails.column.sequence"), ExportedLine::getSequenceType);
        // The amount goes through CollectionsFormat.euros, which returns an empty string for a
        // blank value and the raw text when it cannot be parsed.
        lineModel.column(Ui.t("collections.exportDetails.column.amount"), CollectionsPanel.ColumnStyle.AMOUNT,
                l -> CollectionsFormat.euros(l.getAmount()));
        lineModel.column(Ui.t("collections.exportDetails.column.remittance"), CollectionsPanel.ColumnStyle.TEXT,
                l -> l.getRemittance() == null ? "" : l.getRemittance());
        lineModel.column(Ui.t("collections.exportDetails.column.endToEndId"), CollectionsPanel.ColumnStyle.IDENTIFIER,
                ExportedLine::getEndToEndId);
        lineModel.setRows(record.getLines());
        JTable table = CollectionsPanel.table(lineModel);
        // hmin 90 keeps at least a few rows of the table visible when the window is shrunk to its
        // minimum size.
        root.add(new JScrollPane(table), "hmin 90");

        JPanel buttons = new JPanel(new MigLayout("insets 0", "[grow,fill][]"));
        buttons.setOpaque(false);
        // wmin 0 lets the note give up width and wrap, so that long text cannot push the Close
        // button out of view.
        buttons.add(CollectionsPanel.note(Ui.t("collections.exportDetails.note")), "wmin 0");
        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(e -> dispose());
        buttons.add(close);
        root.add(buttons);

        setContentPane(root);
        // Making Close the default button means Enter closes the dialog, just as the Escape
        // binding below does.
        getRootPane().setDefaultButton(close);
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The minimum and initial sizes are set before centring on the parent, so that the
        // position is computed from the final size, and ScreenFit.fit runs last.
        setMinimumSize(new Dimension(760, 520));
        setSize(new Dimension(960, 640));
        setLocationRelativeTo(parent);
        ScreenFit.fit(this);
    }

    /** The model backing the exported lines table. */
    CollectionsPanel.ListTableModel<ExportedLine> lineModel() {
        return lineModel;
    }

    private static JComponent summary(ExportRecord record) {
        JPanel card = Cards.createCard(new MigLayout("insets 12 16 12 16, fillx, wrap 2", "[]12[grow,fill]"));
        JLabel title = new JLabel(record.getBatchName());
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        card.add(title, "span 2");
        CreditorSnapshot creditor = record.getCreditor();
        // A null creditor blanks this row and the next two. Otherwise the profile name is added
        // only when it is non-null and differs from the creditor name: profile "Main" with
        // creditor "Club" gives the combined text, while a profile also named "Club" shows just
        // "Club".
        row(card, Ui.t("collections.exportDetails.collectedBy"),
                creditor == null ? "" : creditor.getProfileName() != null
                        && !creditor.getProfileName().equals(creditor.getCreditorName())
                        ? Ui.t("collections.exportDetails.collectedByProfile", creditor.getCreditorName(),
                        creditor.getProfileName())
                        : creditor.getCreditorName());
        // The BIC is appended to the masked IBAN only when it is non-null and non-empty; otherwise
        // only the masked IBAN appears.
        row(card, Ui.t("collections.exportDetails.account"),
                creditor == null ? "" : creditor.getBic() != null && !creditor.getBic().isEmpty()
                        ? Ui.t("collections.exportDetails.accountWithBic", CollectionsFormat.maskIban(creditor.getIban()),
                        creditor.getBic())
                        : CollectionsFormat.maskIban(creditor.getIban()));
        row(card, Ui.t("collections.exportDetails.creditorIdentifier"),
                creditor == null ? "" : creditor.getCreditorId());
        row(card, Ui.t("collections.exportDetails.collectionDate"), CollectionsFormat.date(record.getCollectionDate()));
        row(card, Ui.t("collections.exportDetails.scheme"), String.valueOf(record.getScheme()));
        row(card, Ui.t("collections.exportDetails.payments"),
                Ui.t("collections.exportDetails.paymentsValue", record.getTransactionCount(),
                        CollectionsFormat.euros(record.getTotalAmount())));
        // A null version still shows the format label, with an empty schema id filled in.
        row(card, Ui.t("collections.exportDetails.format"),
                Ui.t("collections.exportDetails.formatValue", record.getVersion() == null ? "" : record.getVersion().getSchemaId()));
        row(card, Ui.t("collections.exportDetails.generated"), CollectionsFormat.timestamp(record.getCreatedAt()));
        row(card, Ui.t("collections.exportDetails.messageId"), record.getMessageId());
        row(card, "SHA-256", record.getSha256());
        // The path is shown only for DestinationState.SAVED; every other state shows the not-saved
        // text instead.
        row(card, Ui.t("collections.exportDetails.savedTo"),
                record.getDestinationState() == DestinationState.SAVED
                        ? record.getDestinationPath() : Ui.t("collections.exportDetails.notSaved"));
        // The report time is formatted only when the upload has been reported, so it is read only
        // on that branch.
        row(card, Ui.t("collections.exportDetails.uploadedToBank"),
                record.isUploadReported()
                        ? Ui.t("collections.exportDetails.uploadNote", CollectionsFormat.timestamp(record.getUploadReportedAt().longValue())) : Ui.t("collections.exportDetails.notMarked"));
        return card;
    }

    /**
     * Each value goes into a borderless, transparent, non-editable text field rather than a label,
     * so that it can still be selected and copied. A null value becomes empty text, and wmin 0
     * lets long values such as the hash shrink inside the grow column.
     */
    private static void row(JPanel card, String label, String value) {
        JLabel name = new JLabel(label);
        name.putClientProperty(FlatClientProperties.STYLE, "foreground: $Label.disabledForeground;");
        JTextField text = new JTextField(value == null ? "" : value);
        text.setEditable(false);
        text.setBorder(null);
        text.setOpaque(false);
        card.add(name);
        card.add(text, "wmin 0");
    }
}
