/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Label of a value axis display unit ("Thousands" ...). */
public class DisplayUnitLabel {
    private final Font font = new Font();

    public Font getFont() { return font; }
    public int getRotation() { return 0; }
}
