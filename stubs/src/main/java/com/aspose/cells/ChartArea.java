/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** The whole chart's background. */
public class ChartArea extends ChartFrame {
    public boolean isRectangularCornered() { return true; }
}
