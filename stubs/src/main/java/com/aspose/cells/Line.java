/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/**
 * A line or border. Dash type 0 is continuous, compound type 0 single; its fill kind (read
 * through X) is 0 automatic, 1 none, 2 solid, 3 gradient.
 */
public class Line {
    private boolean visible = true;
    private int dashType, compoundType;
    private float width = 0.75f, transparency;
    int fillKind;
    private Color color;
    private Object fill;

    public Line() {
    }

    Line(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getDashType() { return dashType; }
    public int getCompoundType() { return compoundType; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getTransparency() { return transparency; }
    public Color getColor() { return color; }
    public Object getFill() { return fill; }

    /** A solid line of the given colour. */
    public void setColor(Color color) {
        this.color = color;
        fillKind = 2;
    }
}
