/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

import com.aspose.chart.enums.TickLabelPosition;

/** Common part of the axes. Tick mark codes: 0 none, 1 inside, 2 outside, 3 cross. */
public class Axis {
    private boolean visible = true;
    private final Font font = new Font();
    private final Line axisLine = new Line();
    private final Line majorGridLines;
    final Area area = new Area();
    TickLabelPosition tickLabelPosition = TickLabelPosition.NEXT_TO_AXIS;
    private java.text.Format number = new java.text.DecimalFormat("0.####");

    Axis(boolean gridLines) { majorGridLines = new Line(gridLines); }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getMajorTickMark() { return 2; }
    public int getMinorTickMark() { return 0; }
    public Font getFont() { return font; }
    public Line getAxisLine() { return axisLine; }
    public Line getMajorGridLines() { return majorGridLines; }
    public int getRotation() { return 0; }
    public java.text.Format getNumber() { return number; }
    public void setNumber(java.text.Format number) { this.number = number; }
    public boolean isNumberFormatLinked() { return true; }
}
