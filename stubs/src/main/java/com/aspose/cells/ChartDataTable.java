/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Data table under the plot area, with all its borders shown. */
public class ChartDataTable {
    private final Font font = new Font();
    private final Line border = new Line();

    public Font getFont() { return font; }
    public Line getBorder() { return border; }
    public boolean isShowLegendKeys() { return true; }
    public boolean hasBorderHorizonal() { return true; }
    public boolean hasBorderVertical() { return true; }
    public boolean hasBorderOutline() { return true; }
}
