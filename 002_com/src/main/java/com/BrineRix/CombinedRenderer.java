/*
 * Renders table cells as HTML labels that choose a font per code point, escape markup characters,
 * shade rows whose indexes are in a caller-supplied set, and mark cells matching a search string.
 * setSearchText stores the lowercase search term and the column to check; each render call reads
 * them, so new values take effect the next time cells are rendered.
 */
package com.BrineRix;

import java.awt.Color;
import java.awt.Component;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class CombinedRenderer extends DefaultTableCellRenderer {
   private static final long serialVersionUID = 1L;
   private String searchText = "";
   private int highlightColumn = -1;
   /**
    * Kept by reference, so rows added to the caller's set later are shaded on the next render; a
    * null set shades no rows.
    */
   private Set<Integer> boldRows;

   public CombinedRenderer(Set<Integer> boldRows) {
      this.boldRows = boldRows;
   }

   /**
    * Until this is called the column is -1 and the term empty, so no cell is marked.
    */
   public void setSearchText(String text, int columnIndex) {
      this.searchText = text == null? "" : text.toLowerCase();
      this.highlightColumn = columnIndex;
   }

   @Override
public Component getTableCellRendererComponent(JTable table, Object value,
                                                  boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel lbl = (JLabel) super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        lbl.setOpaque(true);

        // Highlight selection or bold rows
        if (isSelected) {
            lbl.setBackground(table.getSelectionBackground());
        } else if (boldRows != null && boldRows.contains(row)) {
            lbl.setBackground(new Color(255, 255, 204)); // Light yellow for bold rows
        } else {
            lbl.setBackground(Color.WHITE);
        }

        // Each code point, surrogate pairs included, gets its own span: the text a< becomes html
        // with a span in Segoe UI holding a, then another span in Segoe UI holding &lt;.
        if (value != null) {
            String cellText = value.toString();
            StringBuilder sb = new StringBuilder("<html>");
            for (int i = 0; i < cellText.length();) {
                int codePoint = cellText.codePointAt(i);
                String ch = new String(Character.toChars(codePoint));
                // Escape HTML markup characters so cell text is shown literally
                if (codePoint == '&') {
                    ch = "&amp;";
                } else if (codePoint == '<') {
                    ch = "&lt;";
                } else if (codePoint == '>') {
                    ch = "&gt;";
                }
                String fontFamily;
                if (isEmoji(codePoint)) {
                    fontFamily = "Segoe UI Emoji";
                } else if (codePoint >= 0x0900 && codePoint <= 0x097F) {
                    fontFamily = "Nirmala UI";
                } else if (codePoint < 0x2AF) {
                    fontFamily = "Segoe UI";
                } else {
                    fontFamily = "Arial Unicode MS";
                }
                sb.append("<span style='font-family:").append(fontFamily).append(";'>").append(ch).append("</span>");
                i += Character.charCount(codePoint);
            }
            sb.append("</html>");

            String rendered = sb.toString();

            // Highlight search text
            if (!searchText.isEmpty() && column == highlightColumn) {
                String lowerCell = cellText.toLowerCase();
                int index = lowerCell.indexOf(searchText);
                if (index >= 0) {
                    // The match is found on the plain text but the yellow background covers the
                    // whole cell: the 6-character html prefix is dropped and the text is reopened
                    // inside a span. Example: term ab and cell xAbY lowercase to xaby, index 1, so
                    // the entire cell is marked.
                    rendered = "<html><span style='background:yellow;'>" + sb.substring(6);
                }
            }

            lbl.setText(rendered);
        } else {
            lbl.setText("");
        }

        return lbl;
    }

    private boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F600 && codePoint <= 0x1F64F)
                || (codePoint >= 0x1F300 && codePoint <= 0x1F5FF)
                || (codePoint >= 0x1F680 && codePoint <= 0x1F6FF)
                || (codePoint >= 0x2600 && codePoint <= 0x26FF)
                || (codePoint >= 0x2700 && codePoint <= 0x27BF)
                || (codePoint >= 0x1F900 && codePoint <= 0x1F9FF);
    }
}
