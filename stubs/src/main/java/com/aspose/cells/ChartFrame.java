/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Base of the framed chart elements: an area and a border. */
public class ChartFrame {
    private final Area area = new Area();
    private final Line border;
    private final Font font = new Font();
    private int x, y;

    public ChartFrame() { this(true); }

    ChartFrame(boolean bordered) { border = new Line(bordered); }

    public Area getArea() { return area; }
    public Line getBorder() { return border; }
    public Font getFont() { return font; }
    /** Position in 1/4000 of the chart size. */
    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
}
