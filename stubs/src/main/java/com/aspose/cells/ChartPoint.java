/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** A customised point of a series. */
public class ChartPoint {
    private final int pointIndex;
    private final Area area = new Area();
    private final Line border = new Line();
    private final Marker marker = new Marker();
    private int explosion;

    ChartPoint(int pointIndex) { this.pointIndex = pointIndex; }

    public int getPointIndex() { return pointIndex; }
    public Area getArea() { return area; }
    public Line getBorder() { return border; }
    public Marker getMarker() { return marker; }
    public DataLabels getDataLabels() { return null; }
    public int getExplosion() { return explosion; }
    /** Pie slice pulled out by this percentage of the radius. */
    public void setExplosion(int explosion) { this.explosion = explosion; }
    public int getMarkerSize() { return 7; }
    public int getMarkerStyle() { return -1; }
}
