package com.brirelio.pro.payments.ui;

import com.formdev.flatlaf.util.UIScale;
import com.brirelio.pro.payments.PaymentIssue;
import com.brirelio.view.custom.WrappingLabel;
import com.brirelio.view.i18n.Ui;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * UI conventions shared by the payments tables: accent primary buttons, action rows,
 * and table behaviours (right-aligned amounts, readable default widths, opening a row with
 * a double click, restoring a selection by row id after the model is rebuilt).
 */
final class PaymentsUi {

    private PaymentsUi() {
    }

    /** A row of actions; a {@code null} entry adds a stretching gap. */
    static JPanel actionRow(JButton... buttons) {
        // Insets 0 lets the row line up with the edges of the panel it sits in.
        JPanel row = new JPanel(new MigLayout("insets 0", ""));
        row.setOpaque(false);
        for (JButton b : buttons) {
            if (b == null) {
                // An empty label with pushx and growx takes up the spare width, so buttons after a
                // null entry sit at the right edge.
                row.add(new JLabel(), "pushx, growx");
            } else {
                row.add(b);
            }
        }
        return row;
    }

    /** Makes a button the one visually primary action of its zone. */
    static JButton primary(JButton button) {
        // $Component.accentColor refers to the active FlatLaf theme's accent colour, so the button
        // follows theme changes.
        button.putClientProperty("FlatLaf.style",
                "background: $Component.accentColor; foreground: #ffffff;");
        return button;
    }

    /** A helper/hint line, visually secondary. */
    static JLabel note(String text) {
        JLabel label = new WrappingLabel();
        label.setText(htmlText(text));
        label.putClientProperty("FlatLaf.style", "foreground: $Label.disabledForeground;");
        return label;
    }

    /**
     * Configures a table viewing {@link RowsTableModel}: the table stretches to the viewport when
     * its columns fit and scrolls horizontally otherwise, right-aligns amounts, and sizes
     * columns to show usable data by default.
     */
    static JTable table(AbstractTableModel model) {
        JTable table = new JTable(model) {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                // Tracking the viewport width stretches the columns to fill it. When the preferred
                // width is larger, returning false keeps that width and lets the scroll pane show
                // a horizontal bar. A table outside a viewport never tracks.
                Container parent = getParent();
                return parent instanceof JViewport
                        && getPreferredSize().width <= parent.getWidth();
            }
        };
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoCreateRowSorter(true);
        table.setFillsViewportHeight(true);
        // keep rows at least 26 pixels high
        table.setRowHeight(Math.max(table.getRowHeight(), 26));

        DefaultTableCellRenderer rightAligned = new DefaultTableCellRenderer();
        rightAligned.setHorizontalAlignment(SwingConstants.RIGHT);
        // Header font metrics size each column so its title is never clipped.
        FontMetrics headerMetrics = table.getFontMetrics(table.getTableHeader().getFont());

        for (int i = 0; i < model.getColumnCount(); i++) {
            String column = model.getColumnName(i);
            TableColumn c = table.getColumnModel().getColumn(i);
            // Amount columns are recognised by their translated title, so titles must come from
            // the same bundle keys.
            if (isAmountColumn(column)) {
                c.setCellRenderer(rightAligned);
            }
            // The width is the larger of the scaled readable width and the title width plus 32
            // scaled pixels. At scale 1, a 30 px "IBAN" title gives max(240, 62) = 240.
            c.setPreferredWidth(Math.max(UIScale.scale(readableWidth(column)),
                    headerMetrics.stringWidth(column) + UIScale.scale(32)));
        }
        return table;
    }

    /** Monetary columns, whose values are right-aligned. */
    private static boolean isAmountColumn(String column) {
        return isColumn(column, "payments.column.total")
                || isColumn(column, "payments.column.defaultAmount")
                || isColumn(column, "payments.column.amount");
    }

    /** Whether {@code column} is the bundle value of {@code key} in the current locale. */
    private static boolean isColumn(String column, String key) {
        // The comparison is on translated text. Two keys translating to the same title both match,
        // and a title from no listed key falls through to 80.
        return Ui.t(key).equals(column);
    }

    /** A default width in pixels wide enough for the column content, picked by column title. */
    private static int readableWidth(String column) {
        if (isColumn(column, "payments.column.savedFile")) {
            return 200;
        }
        // "IBAN" is compared as a literal, not through the bundle.
        if ("IBAN".equals(column) || isColumn(column, "payments.column.messageId")) {
            return 240;
        }
        if (isColumn(column, "payments.column.generated")
                || isColumn(column, "payments.column.paymentBatch")
                || isColumn(column, "payments.column.beneficiary")
                || isColumn(column, "payments.column.company")
                || isColumn(column, "payments.column.debtor")
                || isColumn(column, "payments.column.defaultRemittance")
                || isColumn(column, "payments.column.remittance")) {
            return 170;
        }
        if (isColumn(column, "payments.column.format")
                || isColumn(column, "payments.column.executionDate")) {
            return 120;
        }
        if (isColumn(column, "payments.column.reference")
                || isColumn(column, "payments.column.usedInDrafts")) {
            return 110;
        }
        // Amount titles are checked after the named widths, so a title matching both takes the
        // earlier width.
        if (isAmountColumn(column)) {
            return 100;
        }
        return 80;
    }

    /** Runs {@code action} on a double click with the left button. */
    static MouseAdapter doubleClick(Runnable action) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click count of exactly 2 means a triple click does not run the action again.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    action.run();
                }
            }
        };
    }

    /** The data row selected in a table over {@code model}, or {@code null} when none selected. */
    static <T> T selected(JTable table, RowsTableModel<T> model) {
        int view = table.getSelectedRow();
        // The selection is in view order. Converting to the model index keeps the right row when
        // the sorter has reordered rows.
        return view < 0 ? null : model.rowAt(table.convertRowIndexToModel(view));
    }

    /** The {@code id} of a row, or {@code null} when the row is {@code null}. */
    static <T> String idOf(T row, Function<T, String> id) {
        return row == null ? null : id.apply(row);
    }

    /**
     * Re-selects (and scrolls to) the row whose id matches, so a selection survives rebuilds;
     * a {@code null} id or a missing row leaves the selection untouched.
     */
    static <T> void select(JTable table, RowsTableModel<T> model, String id,
            Function<T, String> idOf) {
        if (id == null) {
            return;
        }
        // This is a linear scan over model rows, and the first row with a matching id wins.
        for (int i = 0; i < model.getRowCount(); i++) {
            if (id.equals(idOf.apply(model.rowAt(i)))) {
                // The match is a model index and must be converted back to view order before
                // selecting and scrolling.
                int view = table.convertRowIndexToView(i);
                table.getSelectionModel().setSelectionInterval(view, view);
                table.scrollRectToVisible(table.getCellRect(view, 0, true));
                return;
            }
        }
    }

    /** Up to twelve issue messages as an HTML bullet list, followed by a count of the rest. */
    static String issuesHtml(List<PaymentIssue> issues) {
        return issuesHtml(issues, 12);
    }

    /** Up to {@code limit} issue messages as an HTML bullet list, followed by a count of the rest. */
    static String issuesHtml(List<PaymentIssue> issues, int limit) {
        StringBuilder html = new StringBuilder("<html><div>");
        int shown = 0;
        for (PaymentIssue issue : issues) {
            // The count is compared before the increment. With 15 issues and limit 12, twelve
            // bullets are followed by "more" with 3. With exactly 12 issues, no "more" line is
            // added.
            if (shown++ == limit) {
                html.append(escape(Ui.t("payments.issues.more", String.valueOf(issues.size() - limit))));
                break;
            }
            html.append("• ").append(escape(issue.getMessage())).append("<br>");
        }
        return html.append("</div></html>").toString();
    }

    /** Plain text wrapped in a width-bounded HTML {@code div} so Swing labels wrap it on word boundaries. */
    static String wrapHtml(String text, int widthPx) {
        // Swing's HTML renderer wraps text at the div's CSS width.
        return "<html><div style='width:" + widthPx + "px'>" + escape(text) + "</div></html>";
    }

    /** Plain text as HTML, for label/tooltip text that must keep its line breaks. */
    static String htmlText(String text) {
        // Null or empty text gives "" rather than an empty HTML document.
        return text == null || text.isEmpty() ? "" : "<html>" + escape(text) + "</html>";
    }

    /** The last path segment (slash or backslash separated) of a stored path, or {@code ""}. */
    static String fileName(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        // Both separators are checked so stored Windows and Unix paths both work on any OS. A
        // trailing separator yields "".
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** Escapes the HTML-sensitive characters of plain text and maps newlines to {@code <br>}. */
    static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The ampersand is replaced first so the entities added afterwards are not escaped a
        // second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br>");
    }
}
