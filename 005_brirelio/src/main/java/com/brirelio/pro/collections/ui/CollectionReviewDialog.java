/*
 * Shows a CollectionReview before a file is generated and records the user's choice for the caller
 * to read once the dialog closes. The summary card, a findings tab, a payments tab and an optional
 * changes tab are built from the review. Selecting a finding, or ticking the duplicate
 * acknowledgement, re-runs updateActions. That method enables Edit payment only when the selected
 * finding maps to a mandate, and Generate only when ReviewPresentation.canGenerate allows it. Both
 * buttons stay off when the dialog is not writable. The buttons, the double-click and dismissal
 * set outcome and editMandateId, which outcome(), editMandateId() and duplicateAcknowledged()
 * expose afterwards.
 */
package com.brirelio.pro.collections.ui;

import com.formdev.flatlaf.FlatClientProperties;
import com.brirelio.pro.collections.review.CollectionComparison;
import com.brirelio.pro.collections.review.CollectionReview;
import com.brirelio.pro.collections.review.ReviewFinding;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.custom.WrappingLabel;
import com.brirelio.view.i18n.Ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that shows what the file will contain, what changed since the previous one, and where an
 * invalid payment can still be corrected.
 *
 * <p>The outcome is read back by the caller after the dialog closes.
 */
final class CollectionReviewDialog extends JDialog {

    /**
     * CLOSE is the default, so Escape, Close or closing the window leave it unchanged. GENERATE is
     * set by the Generate button, and EDIT only by editSelectedPayment together with
     * editMandateId.
     */
    enum Outcome { CLOSE, GENERATE, EDIT }

    private final CollectionReview review;
    /**
     * When false, Edit payment and Generate are both disabled, and editSelectedPayment returns
     * without closing.
     */
    private final boolean writable;
    private final CollectionsPanel.ListTableModel<ReviewFinding> findingModel;
    private final JTable findingTable;
    private final JLabel findingDetail = new WrappingLabel();
    /**
     * Starts with the caller's earlier acknowledgement and is shown only when the review requires
     * one; its state is read back through duplicateAcknowledged().
     */
    private final JCheckBox acknowledge = new JCheckBox(ReviewPresentation.duplicateAcknowledgement());
    private final JButton editPayment = new JButton(Ui.t("collections.review.editPayment"));
    private final JButton generate = new JButton(Ui.t("collections.review.generate"));

    private Outcome outcome = Outcome.CLOSE;
    /**
     * Stays null unless the outcome is EDIT.
     */
    private String editMandateId;

    CollectionReviewDialog(Window parent, CollectionReview review, boolean duplicateAcknowledged,
                           boolean writable) {
        super(parent, Ui.t("collections.review.title", review.getBatchName()), Dialog.ModalityType.DOCUMENT_MODAL);
        this.review = review;
        this.writable = writable;
        // The model is built and filled before the table is created, because tabs() later sets
        // renderers and widths on columns 0 to 2 of this table.
        this.findingModel = findingModel(review);
        this.findingModel.setRows(review.getFindings());
        this.findingTable = table(findingModel);
        this.acknowledge.setSelected(duplicateAcknowledged);

        JPanel root = new JPanel(new MigLayout("insets 16, fill, wrap 1", "[grow,fill]",
                "[][grow,fill][][]"));
        root.add(summary());
        root.add(tabs(), "hmin 220");
        // hidemode 3 makes the hidden checkbox take no space in the layout, so that no empty row
        // is left when no acknowledgement is required.
        root.add(acknowledge, "hidemode 3, wmin 0");
        root.add(buttons());
        acknowledge.setVisible(review.requiresDuplicateAcknowledgement());
        acknowledge.addActionListener(e -> updateActions());

        setContentPane(root);
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Called after buttons() has wired the buttons, so that their first enabled state and
        // tooltip match the initial selection (none) and checkbox state.
        updateActions();

        setMinimumSize(new Dimension(820, 560));
        setSize(new Dimension(1020, 680));
        setLocationRelativeTo(parent);
        ScreenFit.fit(this);
    }

    /**
     * Meaningful once the modal dialog has been disposed and control has returned to the caller.
     */
    Outcome outcome() {
        return outcome;
    }

    /** Mandate to correct when {@link #outcome()} is {@link Outcome#EDIT}. */
    String editMandateId() {
        return editMandateId;
    }

    /** Whether the duplicate acknowledgement checkbox is ticked. */
    boolean duplicateAcknowledged() {
        return acknowledge.isSelected();
    }

    private JComponent summary() {
        JPanel card = Cards.createCard(new MigLayout("insets 12 16 12 16, fillx, wrap 1", "[grow,fill]"));
        JLabel status = new JLabel(ReviewPresentation.status(review));
        status.setFont(status.getFont().deriveFont(Font.BOLD));
        // The "$" prefix makes the FlatLaf style read the colour from the UI key returned by
        // statusColorKey.
        status.putClientProperty(FlatClientProperties.STYLE,
                "foreground: $" + ReviewPresentation.statusColorKey(review) + ";");
        card.add(status);
        card.add(new JLabel(ReviewPresentation.creditorLine(review)));
        card.add(new JLabel(ReviewPresentation.collectionLine(review)));
        JLabel totals = new JLabel(ReviewPresentation.totalsLine(review));
        totals.setFont(totals.getFont().deriveFont(Font.BOLD));
        card.add(totals);
        // The comparison line appears only when the review was compared with an earlier
        // collection.
        if (review.getComparison() != null) {
            card.add(wrapped(ReviewPresentation.comparisonLine(review.getComparison())), "wmin 0");
        }
        return card;
    }

    private JComponent tabs() {
        JTabbedPane tabs = new JTabbedPane();

        JPanel findings = new JPanel(new MigLayout("insets 8 0 0 0, fill, wrap 1",
                "[grow,fill]", "[grow,fill][shrink 0]"));
        findings.setOpaque(false);
        findings.add(new JScrollPane(findingTable));
        findings.add(findingDetail, "wmin 0, hmin 36");
        // Column 0 holds the raw Severity from findingModel, which SeverityRenderer casts and
        // colours; column 2 holds the message, which gets a hover tooltip.
        findingTable.getColumnModel().getColumn(0).setCellRenderer(new SeverityRenderer());
        findingTable.getColumnModel().getColumn(0).setPreferredWidth(130);
        findingTable.getColumnModel().getColumn(0).setMaxWidth(160);
        findingTable.getColumnModel().getColumn(1).setPreferredWidth(220);
        findingTable.getColumnModel().getColumn(2).setPreferredWidth(620);
        findingTable.getColumnModel().getColumn(2).setCellRenderer(new TooltipRenderer());
        findingTable.getSelectionModel().addListSelectionListener(e -> {
            ReviewFinding finding = selectedFinding();
            // A single space rather than empty text keeps the label's text height when nothing is
            // selected.
            findingDetail.setText(finding == null ? " " : CollectionsPanel.htmlText(finding.getMessage()));
            updateActions();
        });
        findingTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Gated on editPayment.isEnabled(), so a double-click can act only when the button
                // itself could.
                if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event) && editPayment.isEnabled()) {
                    editSelectedPayment();
                }
            }
        });
        // Tab titles carry counts, such as the number of findings here and the payment count
        // below.
        tabs.addTab(Ui.t("collections.review.tab.findings", review.getFindings().size()), findings);

        CollectionsPanel.ListTableModel<CollectionReview.Line> payments = new CollectionsPanel.ListTableModel<>();
        payments.column(Ui.t("collections.review.payments.customer"), CollectionReview.Line::getCustomerName);
        payments.column(Ui.t("collections.review.payments.mandateReference"), CollectionReview.Line::getMandateReference);
        payments.column(Ui.t("collections.review.payments.account"), l -> CollectionsFormat.maskIban(l.getDebtorIban()));
        payments.column(Ui.t("collections.review.payments.sequence"),
                l -> l.getSequenceType() == null ? Ui.t("collections.review.payments.sequenceToChoose") : l.getSequenceType().name());
        payments.column(Ui.t("collections.review.payments.amount"), l -> CollectionsFormat.euros(l.getAmount()));
        payments.column(Ui.t("collections.review.payments.remittance"), l -> l.getRemittance() == null ? "" : l.getRemittance());
        payments.setRows(review.getLines());
        JTable paymentTable = table(payments);
        // Column 4 is the amount column. The widths array below has six entries, one for each
        // payment column in order.
        rightAlign(paymentTable, 4);
        int[] widths = {230, 170, 130, 80, 110, 250};
        for (int column = 0; column < widths.length; column++) {
            paymentTable.getColumnModel().getColumn(column).setPreferredWidth(widths[column]);
        }
        tabs.addTab(Ui.t("collections.review.tab.payments", review.getPaymentCount()), new JScrollPane(paymentTable));

        CollectionComparison comparison = review.getComparison();
        // The changes tab exists only when a comparison is present; the summary's comparison line
        // has the same condition.
        if (comparison != null) {
            CollectionsPanel.ListTableModel<CollectionComparison.Line> changes = new CollectionsPanel.ListTableModel<>();
            changes.column(Ui.t("collections.review.changes.change"), l -> l.getChange().getLabel());
            changes.column(Ui.t("collections.review.changes.customer"), CollectionComparison.Line::getCustomerName);
            changes.column(Ui.t("collections.review.changes.mandateReference"), CollectionComparison.Line::getMandateReference);
            changes.column(Ui.t("collections.review.changes.before"), l -> CollectionsFormat.euros(l.getPreviousAmount()));
            changes.column(Ui.t("collections.review.changes.now"), l -> CollectionsFormat.euros(l.getCurrentAmount()));
            changes.column(Ui.t("collections.review.changes.difference"), l -> ReviewPresentation.signed(l.getAmountDifference()));
            changes.column(Ui.t("collections.review.changes.details"), CollectionComparison.Line::getDescription);
            changes.setRows(comparison.getDifferences());
            JTable changeTable = table(changes);
            // Columns 3, 4 and 5 are the before, now and difference amounts; column 6 holds the
            // details text, which gets a wider column and a tooltip.
            rightAlign(changeTable, 3, 4, 5);
            changeTable.getColumnModel().getColumn(6).setPreferredWidth(420);
            changeTable.getColumnModel().getColumn(6).setCellRenderer(new TooltipRenderer());
            JPanel panel = new JPanel(new MigLayout("insets 8 0 0 0, fill, wrap 1", "[grow,fill]", "[grow,fill][]"));
            panel.setOpaque(false);
            panel.add(new JScrollPane(changeTable));
            // An empty difference list shows the "no changes" note naming the source; otherwise
            // the note about changes not being included is shown.
            panel.add(note(comparison.getDifferences().isEmpty()
                    ? Ui.t("collections.review.changes.none", comparison.getSourceName())
                    : Ui.t("collections.review.changes.notIncludedNote")), "wmin 0");
            tabs.addTab(Ui.t("collections.review.tab.changes", comparison.getSourceName(),
                    comparison.getDifferences().size()), panel);
        }
        return tabs;
    }

    private JComponent buttons() {
        // Edit payment sits left, the note takes the growing gap, and Close and Generate sit at
        // the right.
        JPanel row = new JPanel(new MigLayout("insets 0", "[][grow][][]"));
        row.setOpaque(false);
        editPayment.setToolTipText(Ui.t("collections.review.editPayment.tooltip"));
        editPayment.addActionListener(e -> editSelectedPayment());
        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(e -> dispose());
        generate.putClientProperty(FlatClientProperties.STYLE, "background: $Component.accentColor; foreground: #ffffff;");
        // The outcome is set before dispose so that the caller, reading it once the modal dialog
        // returns, sees GENERATE.
        generate.addActionListener(e -> {
            outcome = Outcome.GENERATE;
            dispose();
        });
        row.add(editPayment);
        row.add(note(Ui.t("collections.review.blockingNote")), "growx, wmin 0");
        row.add(close);
        row.add(generate);
        getRootPane().setDefaultButton(close);
        return row;
    }

    /**
     * Shared by the Edit payment button and the double-click. It leaves the dialog open when the
     * selected finding has no mandate or the dialog is read-only, and otherwise closes with
     * outcome EDIT.
     */
    private void editSelectedPayment() {
        String mandateId = ReviewPresentation.mandateOf(review, selectedFinding());
        if (mandateId == null || !writable) {
            return;
        }
        editMandateId = mandateId;
        outcome = Outcome.EDIT;
        dispose();
    }

    private void updateActions() {
        // Both buttons are re-evaluated on every selection change and checkbox toggle, since each
        // depends on a different one of these inputs.
        editPayment.setEnabled(writable && ReviewPresentation.mandateOf(review, selectedFinding()) != null);
        generate.setEnabled(writable && ReviewPresentation.canGenerate(review, acknowledge.isSelected()));
        // The tooltip is picked in order: errors give the "correct errors" text even when other
        // conditions also fail, an enabled button gets no tooltip, and any other disabled case
        // gets the duplicate-confirmation text.
        generate.setToolTipText(review.hasErrors() ? Ui.t("collections.review.generate.correctErrors")
                : generate.isEnabled() ? null : Ui.t("collections.review.generate.confirmDuplicate"));
    }

    private ReviewFinding selectedFinding() {
        int view = findingTable.getSelectedRow();
        // The view row is converted to a model row so that the right finding is returned if the
        // table is ever sorted or filtered; no selection (-1) gives null.
        return view < 0 ? null : findingModel.rowAt(findingTable.convertRowIndexToModel(view));
    }

    private CollectionsPanel.ListTableModel<ReviewFinding> findingModel(CollectionReview review) {
        CollectionsPanel.ListTableModel<ReviewFinding> model = new CollectionsPanel.ListTableModel<>();
        // Column 0 yields the Severity object itself rather than text, which SeverityRenderer
        // relies on when it casts the value.
        model.column(Ui.t("collections.review.findings.type"), ReviewFinding::getSeverity);
        model.column(Ui.t("collections.review.findings.payment"), f -> ReviewPresentation.paymentLabel(review, f));
        model.column(Ui.t("collections.review.findings.finding"), ReviewFinding::getMessage);
        return model;
    }

    private static JTable table(CollectionsPanel.ListTableModel<?> model) {
        JTable table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFillsViewportHeight(true);
        // Row height is raised to at least 26 pixels but never lowered below the look and feel's
        // own height.
        table.setRowHeight(Math.max(table.getRowHeight(), 26));
        return table;
    }

    private static void rightAlign(JTable table, int... columns) {
        // One right-aligned renderer instance is shared by all the listed columns.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        for (int column : columns) {
            table.getColumnModel().getColumn(column).setCellRenderer(renderer);
        }
    }

    private static JLabel note(String text) {
        JLabel label = new WrappingLabel();
        label.setText(CollectionsPanel.htmlText(text));
        label.setForeground(UIManager.getColor("Label.disabledForeground"));
        return label;
    }

    private static JLabel wrapped(String text) {
        JLabel label = new WrappingLabel();
        label.setText(CollectionsPanel.htmlText(text));
        return label;
    }

    /** A cell that shows its full text when hovered, for columns too long to fit. */
    private static final class TooltipRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                boolean focused, int row, int column) {
            super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            // A null cell has no tooltip. Otherwise the full text is passed to wrapHtml with a
            // width of 480, so that long messages show in full on hover.
            setToolTipText(value == null ? null : CollectionsPanel.wrapHtml(String.valueOf(value), 480));
            return this;
        }
    }

    /**
     * Draws a Severity cell as its label: bold for every value except INFO. When the row is not
     * selected, the text takes the colour from the App.errorColor, App.warningColor or
     * App.infoColor UI key.
     */
    private static final class SeverityRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                boolean focused, int row, int column) {
            ReviewFinding.Severity severity = (ReviewFinding.Severity) value;
            super.getTableCellRendererComponent(table, severity == null ? "" : severity.getLabel(),
                    selected, focused, row, column);
            // A null severity is not INFO, so an empty cell is also set in bold.
            setFont(getFont().deriveFont(severity == ReviewFinding.Severity.INFO ? Font.PLAIN : Font.BOLD));
            if (!selected && severity != null) {
                Color color = UIManager.getColor(severity == ReviewFinding.Severity.ERROR ? "App.errorColor"
                        : severity == ReviewFinding.Severity.WARNING ? "App.warningColor" : "App.infoColor");
                // Falls back to the table's foreground when the look and feel defines no such
                // colour key.
                setForeground(color == null ? table.getForeground() : color);
            } else if (!selected) {
                setForeground(table.getForeground());
            }
            return this;
        }
    }
}
