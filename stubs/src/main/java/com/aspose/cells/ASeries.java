/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/**
 * A data series. Values are an array of Double or Cell, categories and bubble sizes arrays of Cell;
 * X hands them to the converter.
 */
public class ASeries {
    private final int type;
    private String name;
    Object[] values, categories, sizes;
    private boolean plotOnSecondAxis;
    private final ChartPointCollection chartPoints = new ChartPointCollection(this);
    private final DataLabels dataLabels = new DataLabels();
    private final Area area = new Area();
    private final Line border = new Line();
    private final Marker marker = new Marker();

    ASeries(int type) { this.type = type; }

    /** The chart type code, as Chart's. */
    public int getType() { return type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setValues(Object[] values) { this.values = values; }
    public void setCategories(Object[] categories) { this.categories = categories; }
    public void setBubbleSizes(Object[] sizes) { this.sizes = sizes; }
    public boolean isPlotOnSecondAxis() { return plotOnSecondAxis; }
    public void setPlotOnSecondAxis(boolean plotOnSecondAxis) { this.plotOnSecondAxis = plotOnSecondAxis; }
    public ChartPointCollection getChartPoints() { return chartPoints; }
    public DataLabels getDataLabels() { return dataLabels; }
    public Area getArea() { return area; }
    public Line getBorder() { return border; }
    public Marker getMarker() { return marker; }
    /**
     * 100 for stacked and 100% stacked bar and column types (18, 19, 22, 23; their 3-D, cone,
     * cylinder and pyramid forms keep that low byte), whose series share one bar; else 0.
     */
    public int getOverlap() {
        int shape = type & 0xFF;
        return shape == 18 || shape == 19 || shape == 22 || shape == 23 ? 100 : 0;
    }
    public int getGapWidth() { return 150; }
    public int getFirstSliceAngle() { return 0; }
    public int getDoughnutHoleSize() { return 50; }
    public int getExplosion() { return 0; }
    public boolean isColorVaried() { return false; }
    public boolean isInvertIfNegative() { return false; }
    public boolean isSmooth() { return false; }
    public boolean hasRadarAxisLabels() { return false; }
    public boolean isShowNegativeBubbles() { return false; }
    public int getBubbleSizeRepresents() { return 0; }
    public boolean hasDropLine() { return false; }
    public boolean hasHiLoLine() { return false; }
    public boolean hasLeaderLine() { return false; }
    public boolean hasSeriesLine() { return false; }
    public boolean hasUpDownBar() { return false; }
    public Line getDropLine() { return null; }
    public Line getHiLoLine() { return null; }
    public Line getLeaderLine() { return null; }
    public Line getSeriesLine() { return null; }
    /** -1 automatic. */
    public int getMarkerStyle() { return -1; }
    public int getMarkerSize() { return 7; }
}
