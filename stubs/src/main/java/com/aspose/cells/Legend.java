/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** The legend. Position codes: 0 bottom, 1 corner, 2 top, 3 right, 4 left, else custom. */
public class Legend extends ChartFrame {
    private int position = 3;
    private final LegendEntries legendEntries;

    Legend(Chart chart) {
        super(false);
        legendEntries = new LegendEntries(chart);
    }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public LegendEntries getLegendEntries() { return legendEntries; }
}
