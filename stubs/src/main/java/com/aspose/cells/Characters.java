/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** A run of title text with its own font. */
public class Characters {
    private final int startIndex, length;
    private final Font font = new Font();

    public Characters(int startIndex, int length) {
        this.startIndex = startIndex;
        this.length = length;
    }

    public int getStartIndex() { return startIndex; }
    public int getLength() { return length; }
    public Font getFont() { return font; }
}
