/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Marker of a line or scatter point. */
public class Marker {
    private final Area area = new Area();
    private final Line line = new Line();

    public Area getArea() { return area; }
    public Line getLine() { return line; }
}
