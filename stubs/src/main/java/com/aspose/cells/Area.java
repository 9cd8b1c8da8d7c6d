/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Fill of an area. Fill type 0 automatic, 1 none, 2 solid (a PatternFill), 3 gradient (a GradientFill). */
public class Area {
    private boolean visible = true;
    private int fillType;
    private Object fill;

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getFillType() { return fillType; }
    public Object getFill() { return fill; }

    /** Solid fill of the given colour. */
    public void setForegroundColor(Color color) {
        fillType = 2;
        fill = new PatternFill(color);
    }
}
