/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Solid (pattern) fill: its foreground colour and transparency. */
public class PatternFill {
    private final Color foregroundColor;
    private float foregroundTransparency;

    public PatternFill(Color foregroundColor) { this.foregroundColor = foregroundColor; }

    public Color getForegroundColor() { return foregroundColor; }
    public float getForegroundTransparency() { return foregroundTransparency; }
}
