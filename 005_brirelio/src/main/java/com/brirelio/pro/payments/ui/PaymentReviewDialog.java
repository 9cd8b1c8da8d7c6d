/*
 * Shows a document-modal dialog for one payment review: a summary card, an optional bank-detail
 * card with its confirmation box, and tabs for findings, payment lines and, when a comparison
 * exists, changes. Below them come a duplicate acknowledgement box and the action buttons. Both
 * check boxes call updateActions, which asks PaymentReviewPresentation whether generation is
 * allowed and why not, so the generate button and its tooltip follow the boxes. The dialog does
 * not act on the user's choice itself: each button records an Outcome and disposes, and the caller
 * reads outcome() and the check-box states afterwards. The constructor builds and sizes the dialog
 * but does not show it.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.pro.payments.review.BankDetailChange;
import com.brirelio.pro.payments.review.PaymentComparison;
import com.brirelio.pro.payments.review.PaymentFinding;
import com.brirelio.pro.payments.review.PaymentFinding.Severity;
import com.brirelio.pro.payments.review.PaymentReview;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.custom.WrappingLabel;
import com.brirelio.view.i18n.Ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

/** Findings tabs plus explicit acknowledgements; export is unavailable while anything blocks it. */
final class PaymentReviewDialog extends JDialog {
    /**
     * Result read by the caller after the dialog closes; CLOSE is what remains when the dialog is
     * dismissed by Escape, the Close button or the window frame.
     */
    enum Outcome { CLOSE, GENERATE, EDIT }

    private final PaymentReview review;
    /**
     * When false the dialog is read-only: edit and generate both stay disabled whatever the check
     * boxes say.
     */
    private final boolean writable;
    private final RowsTableModel<PaymentFinding> findingModel;
    private final JTable findingTable;
    /**
     * Shows the full message of the selected finding below the findings table.
     */
    private final JLabel findingDetail = new WrappingLabel();
    private final JCheckBox confirmBankDetails =
            new JCheckBox(PaymentReviewPresentation.bankDetailConfirmation());
    private final JCheckBox acknowledge = new JCheckBox(PaymentReviewPresentation.duplicateAcknowledgement());
    private final JButton editDraft = new JButton(Ui.t("payments.reviewDialog.editDraft"));
    private final JButton generate = new JButton(Ui.t("payments.reviewDialog.generate"));
    /**
     * Stays CLOSE unless the edit or generate button overwrites it just before disposing.
     */
    private Outcome outcome = Outcome.CLOSE;

    /**
     * The check boxes start from the passed states, which are set before updateActions runs so
     * that the first enabled state of generate matches them.
     */
    PaymentReviewDialog(final Window owner, final PaymentReview review, final boolean duplicateAcknowledged,
                        final boolean bankDetailsConfirmed, final boolean writable) {
        super(owner, Ui.t("payments.reviewDialog.title", review.getBatchName()),
                ModalityType.DOCUMENT_MODAL);
        this.review = review;
        this.writable = writable;
        this.findingModel = findingModel(review);
        // Rows are loaded into the model before the table is built around it.
        this.findingModel.setRows(review.getFindings());
        findingTable = table(findingModel);
        acknowledge.setSelected(duplicateAcknowledged);
        confirmBankDetails.setSelected(bankDetailsConfirmed);
        // Rows are the summary, the bank-detail card (shrink 0, so it is not squeezed), the tabs
        // (which take the spare height), the acknowledgement and the buttons. With hidemode 3, a
        // hidden card or check box drops out of the layout without leaving a gap.
        JPanel root = new JPanel(new MigLayout(
                "insets 16, fill, wrap 1, hidemode 3", "[grow,fill]", "[][shrink 0][grow,fill][][]"));
        root.add(summary());
        JComponent bankDetails = bankDetails();
        // Visibility is decided once here; the card's contents are built even when it stays
        // hidden.
        bankDetails.setVisible(review.requiresBankDetailConfirmation());
        root.add(bankDetails, "wmin 0");
        root.add(tabs(), "hmin 120");
        root.add(acknowledge, "wmin 0");
        root.add(buttons());
        // Hidden when no duplicate acknowledgement is needed, but its selected state is still read
        // by updateActions and duplicateAcknowledged().
        acknowledge.setVisible(review.requiresDuplicateAcknowledgement());
        acknowledge.addActionListener(e -> updateActions());
        confirmBankDetails.addActionListener(e -> updateActions());
        setContentPane(root);
        // Escape disposes without touching outcome, so it behaves like Close.
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Sets the initial enabled state and tooltip of the generate button.
        updateActions();
        setMinimumSize(new Dimension(820, 560));
        setSize(new Dimension(1020, 700));
        setLocationRelativeTo(owner);
        // Runs last so it works on the size and position set just above.
        ScreenFit.fit(this);
    }

    Outcome outcome() { return outcome; }

    boolean duplicateAcknowledged() { return acknowledge.isSelected(); }

    boolean bankDetailsConfirmed() { return confirmBankDetails.isSelected(); }

    /**
     * Returns the review's keys only while the box is ticked, and an empty set otherwise.
     * Visibility is not checked, so a box that starts ticked while hidden still yields the keys.
     */
    Set<String> confirmedBankDetailKeys() {
        return confirmBankDetails.isSelected() ? review.bankDetailConfirmationKeys() : Collections.<String>emptySet();
    }

    JButton generateButton() { return generate; }

    JCheckBox bankDetailsCheckBox() { return confirmBankDetails; }

    JCheckBox duplicateCheckBox() { return acknowledge; }

    /**
     * Builds the top card: a bold status text coloured through the FlatLaf style property with the
     * UI key from statusColorKey, then the company line, the batch line and the bold totals. A
     * wrapping comparison line is added only when the review has a comparison.
     */
    private JComponent summary() {
        JPanel card = Cards.createCard(new MigLayout("insets 12 16 12 16, fillx, wrap 1", "[grow,fill]"));
        JLabel status = new JLabel(PaymentReviewPresentation.status(review));
        status.setFont(status.getFont().deriveFont(Font.BOLD));
        status.putClientProperty("FlatLaf.style",
                "foreground: $" + PaymentReviewPresentation.statusColorKey(review) + ";");
        card.add(status);
        card.add(new JLabel(PaymentReviewPresentation.companyLine(review)));
        card.add(new JLabel(PaymentReviewPresentation.batchLine(review)));
        JLabel totals = new JLabel(PaymentReviewPresentation.totalsLine(review));
        totals.setFont(totals.getFont().deriveFont(Font.BOLD));
        card.add(totals);
        if (review.getComparison() != null) {
            card.add(wrapped(PaymentReviewPresentation.comparisonLine(review.getComparison())), "wmin 0");
        }
        return card;
    }

    /**
     * Lists every bank-detail change as one HTML block inside a scroll pane whose height is held
     * between 48 and 132, followed by the confirmation check box.
     */
    private JComponent bankDetails() {
        JPanel card = Cards.createCard(
                new MigLayout("insets 12 16 12 16, fillx, wrap 1", "[grow,fill]", "[]4[]6[]6[]"));
        JLabel heading = new JLabel(PaymentReviewPresentation.bankDetailHeading(review));
        heading.setFont(heading.getFont().deriveFont(Font.BOLD));
        heading.putClientProperty("FlatLaf.style", "foreground: $App.warningColor;");
        card.add(heading);
        card.add(note(Ui.t("payments.reviewDialog.bankDetails.note")), "wmin 0");
        StringBuilder html = new StringBuilder("<html>");
        for (BankDetailChange change : review.getBankDetailChanges()) {
            String text = PaymentReviewPresentation.bankDetailText(change);
            // bankDetailText always ends the beneficiary name with a newline, so this split yields
            // a bold name and the remaining detail lines.
            int nameEnd = text.indexOf('\n');
            // Adds a blank-line gap only before the second and later entries: once one entry is
            // written, the builder is longer than the bare opening tag.
            if (html.length() > "<html>".length()) html.append("<br><br>");
            // Both parts are escaped before they are placed into the HTML.
            html.append("<b>").append(PaymentsUi.escape(text.substring(0, nameEnd))).append("</b><br>")
                    .append(PaymentsUi.escape(text.substring(nameEnd + 1)));
        }
        JLabel list = new JLabel(html.append("</html>").toString());
        list.setVerticalAlignment(SwingConstants.TOP);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(null);
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        card.add(scroll, "wmin 0, hmin 48, hmax 132");
        card.add(confirmBankDetails, "wmin 0");
        return card;
    }

    /**
     * Builds the findings tab with its detail label, the payments tab, and a changes tab only when
     * the review has a comparison. Each tab title carries its row count.
     */
    private JComponent tabs() {
        JTabbedPane tabs = new JTabbedPane();
        JPanel findings = new JPanel(new MigLayout(
                "insets 8 0 0 0, fill, wrap 1", "[grow,fill]", "[grow,fill][shrink 0]"));
        findings.setOpaque(false);
        findings.add(new JScrollPane(findingTable));
        findings.add(findingDetail, "wmin 0, hmin 36");
        // Column 0 holds the Severity object itself (see findingModel), which SeverityRenderer
        // turns into a coloured label.
        findingTable.getColumnModel().getColumn(0).setCellRenderer(new SeverityRenderer());
        findingTable.getColumnModel().getColumn(0).setPreferredWidth(130);
        findingTable.getColumnModel().getColumn(0).setMaxWidth(160);
        findingTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        findingTable.getColumnModel().getColumn(2).setPreferredWidth(640);
        // The finding can be longer than the cell; the wrapping detail label shows
        // the whole text for the selected row.
        findingTable.getColumnModel().getColumn(2).setCellRenderer(new TooltipRenderer());
        // Converts the view row to a model row so the detail matches even if the table's row order
        // differs from the model's. With no selection the index is -1 and the label is reset to a
        // blank.
        findingTable.getSelectionModel().addListSelectionListener(e -> {
            int view = findingTable.getSelectedRow();
            PaymentFinding finding = view < 0 ? null
                    : findingModel.rowAt(findingTable.convertRowIndexToModel(view));
            findingDetail.setText(finding == null ? " " : PaymentsUi.htmlText(finding.getMessage()));
        });
        tabs.addTab(Ui.t("payments.reviewDialog.tab.findings", review.getFindings().size()), findings);

        // Beneficiary IDs with changed bank details; payment lines with a matching ID get the
        // changed marker in the last column.
        Set<String> changed = new HashSet<String>();
        for (BankDetailChange change : review.getBankDetailChanges()) changed.add(change.getBeneficiaryId());
        RowsTableModel<PaymentReview.Line> payments = new RowsTableModel<PaymentReview.Line>();
        payments.column(Ui.t("payments.column.beneficiary"), PaymentReview.Line::getBeneficiaryName);
        payments.column("IBAN", l -> PaymentsFormat.groupedIban(l.getIban()));
        payments.column("BIC", l -> l.getBic() == null ? "" : l.getBic());
        payments.column(Ui.t("payments.column.amount"), l -> PaymentsFormat.euros(l.getAmount()));
        payments.column(Ui.t("payments.reviewDialog.column.remittanceInformation"),
                l -> l.getRemittance() == null ? "" : l.getRemittance());
        // Looked up once here rather than on every cell render.
        String changedText = Ui.t("payments.reviewDialog.bankDetails.changed");
        payments.column(Ui.t("payments.reviewDialog.column.bankDetails"),
                l -> changed.contains(l.getBeneficiaryId()) ? changedText : "");
        payments.setRows(review.getLines());
        JTable paymentTable = table(payments);
        // Right-aligns the amount column (index 3).
        rightAlign(paymentTable, 3);
        paymentTable.getColumnModel().getColumn(1).setPreferredWidth(240);
        tabs.addTab(Ui.t("payments.reviewDialog.tab.payments", review.getPaymentCount()),
                new JScrollPane(paymentTable));

        PaymentComparison comparison = review.getComparison();
        if (comparison != null) {
            RowsTableModel<PaymentComparison.Line> changes = new RowsTableModel<PaymentComparison.Line>();
            changes.column(Ui.t("payments.reviewDialog.column.change"), l -> l.getChange().getLabel());
            changes.column(Ui.t("payments.column.beneficiary"), PaymentComparison.Line::getBeneficiaryName);
            changes.column(Ui.t("payments.reviewDialog.column.before"),
                    l -> PaymentsFormat.euros(l.getPreviousAmount()));
            changes.column(Ui.t("payments.reviewDialog.column.now"),
                    l -> PaymentsFormat.euros(l.getCurrentAmount()));
            changes.column(Ui.t("payments.reviewDialog.column.difference"),
                    l -> PaymentsFormat.signed(l.getAmountDifference()));
            changes.column(Ui.t("payments.column.details"), PaymentComparison.Line::getDescription);
            changes.setRows(comparison.getDifferences());
            JTable changeTable = table(changes);
            // Right-aligns the before, now and difference amount columns (indexes 2 to 4).
            rightAlign(changeTable, 2, 3, 4);
            changeTable.getColumnModel().getColumn(5).setPreferredWidth(420);
            changeTable.getColumnModel().getColumn(5).setCellRenderer(new TooltipRenderer());
            JPanel panel = new JPanel(new MigLayout(
                    "insets 8 0 0 0, fill, wrap 1", "[grow,fill]", "[grow,fill][]"));
            panel.setOpaque(false);
            panel.add(new JScrollPane(changeTable));
            // When there are no differences the note names the comparison source as unchanged;
            // otherwise it shows the general changes note.
            panel.add(note(comparison.getDifferences().isEmpty()
                    ? Ui.t("payments.reviewDialog.changes.none", comparison.getSourceName())
                    : Ui.t("payments.reviewDialog.changes.note")), "wmin 0");
            tabs.addTab(Ui.t("payments.reviewDialog.tab.changes", comparison.getSourceName(),
                            comparison.getDifferences().size()), panel);
        }
        return tabs;
    }

    /**
     * Places edit at the left, a growing note in the middle, and Close and generate at the right.
     */
    private JComponent buttons() {
        JPanel row = new JPanel(new MigLayout("insets 0", "[][grow][][]"));
        row.setOpaque(false);
        editDraft.setToolTipText(Ui.t("payments.reviewDialog.editDraft.tooltip"));
        // Edit and generate record their outcome before disposing, so the caller can tell them
        // apart from a plain close.
        editDraft.addActionListener(e -> { outcome = Outcome.EDIT; dispose(); });
        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(e -> dispose());
        PaymentsUi.primary(generate);
        generate.addActionListener(e -> { outcome = Outcome.GENERATE; dispose(); });
        row.add(editDraft);
        row.add(note(Ui.t("payments.reviewDialog.buttons.note")), "growx, wmin 0");
        row.add(close);
        row.add(generate);
        // Close is the default button, so the default-button Enter action closes the dialog
        // instead of generating.
        getRootPane().setDefaultButton(close);
        return row;
    }

    /**
     * Generate needs both write access and canGenerate. Its tooltip is the first blocking reason,
     * or null when nothing blocks, which removes the tooltip. Example: writable, no errors, bank
     * confirmation needed but unticked gives a disabled button with the bank-details reason.
     */
    private void updateActions() {
        editDraft.setEnabled(writable);
        boolean allowed = PaymentReviewPresentation.canGenerate(review, acknowledge.isSelected(),
                confirmBankDetails.isSelected());
        generate.setEnabled(writable && allowed);
        generate.setToolTipText(PaymentReviewPresentation.blockedReason(review, acknowledge.isSelected(),
                confirmBankDetails.isSelected()));
    }

    /**
     * Column 0 returns the raw Severity so the renderer can choose colour and weight. Column 1
     * maps each finding to its payment's beneficiary name or to a batch-level label.
     */
    private static RowsTableModel<PaymentFinding> findingModel(final PaymentReview review) {
        RowsTableModel<PaymentFinding> model = new RowsTableModel<PaymentFinding>();
        model.column(Ui.t("payments.reviewDialog.column.type"), PaymentFinding::getSeverity);
        model.column(Ui.t("payments.reviewDialog.column.payment"),
                f -> PaymentReviewPresentation.paymentLabel(review, f));
        model.column(Ui.t("payments.reviewDialog.column.finding"), PaymentFinding::getMessage);
        return model;
    }

    /**
     * Shared table setup: single selection, a table that fills the viewport height, and rows at
     * least 26 pixels high. A larger look-and-feel default is kept, while a default of 20 becomes
     * 26.
     */
    private static JTable table(final RowsTableModel<?> model) {
        JTable table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFillsViewportHeight(true);
        table.setRowHeight(Math.max(table.getRowHeight(), 26));
        return table;
    }

    /**
     * One right-aligned renderer instance is shared by all the listed columns.
     */
    private static void rightAlign(final JTable table, final int... columns) {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        for (int column : columns) table.getColumnModel().getColumn(column).setCellRenderer(renderer);
    }

    private static JLabel note(final String text) {
        return PaymentsUi.note(text);
    }

    private static JLabel wrapped(final String text) {
        JLabel label = new WrappingLabel();
        label.setText(PaymentsUi.htmlText(text));
        return label;
    }

    // Cell tooltips show the full cell value, wrapped, since long values do not fit the column.
    private static final class TooltipRenderer extends DefaultTableCellRenderer {
        /**
         * Renders the value as usual, then sets a wrapped HTML tooltip holding its full text; a
         * null cell gets no tooltip.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setToolTipText(value == null ? null : PaymentsUi.wrapHtml(String.valueOf(value), 480));
            return this;
        }
    }

    /** Shows the finding severity label, bold unless informational, in the severity's color. */
    private static final class SeverityRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            // Anything that is not a Severity, including null, renders as empty text in the
            // table's colours.
            Severity severity = value instanceof Severity ? (Severity) value : null;
            super.getTableCellRendererComponent(table, severity == null ? "" : severity.getLabel(),
                    isSelected, hasFocus, row, column);
            // super resets the font to the table font on every call, so deriving from it here
            // cannot stack bold across cells.
            setFont(getFont().deriveFont(severity == Severity.INFO ? Font.PLAIN : Font.BOLD));
            if (!isSelected && severity != null) {
                // Falls back to the table foreground when the look and feel defines no colour
                // under that key.
                Color color = UIManager.getColor(severity == Severity.ERROR ? "App.errorColor"
                        : severity == Severity.WARNING ? "App.warningColor" : "App.infoColor");
                setForeground(color == null ? table.getForeground() : color);
            } else if (!isSelected) {
                setForeground(table.getForeground());
            }
            return this;
        }
    }
}
