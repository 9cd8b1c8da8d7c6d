/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Chart title; hidden while it has no text. Alignment codes: 2 centre, 1 top. */
public class Title extends ChartFrame {
    private String text;
    private Characters[] characters;

    public Title() { super(false); }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Characters[] getCharacters() { return characters; }
    public int getRotation() { return 0; }
    public int getTextHorizontalAlignment() { return 2; }
    public int getTextVerticalAlignment() { return 1; }
}
