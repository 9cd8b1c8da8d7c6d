/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** The plot area; laid out automatically unless a size is set. */
public class PlotArea extends ChartFrame {
    boolean automatic = true;
    private int width, height;

    public PlotArea() { super(false); }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** Places the plot area (units of 1/4000 of the chart size). */
    public void setBounds(int x, int y, int width, int height) {
        setX(x);
        setY(y);
        this.width = width;
        this.height = height;
        automatic = false;
    }
}
