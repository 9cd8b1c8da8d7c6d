/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** A legend entry, which can be deleted from the legend. */
public class LegendEntry {
    private final int index;
    private boolean deleted;

    LegendEntry(int index) { this.index = index; }

    public int getIndex() { return index; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
}
