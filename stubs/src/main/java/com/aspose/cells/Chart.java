/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/**
 * A chart of a workbook. Type codes as ChartConverter reads them: 16 clustered column, 17
 * clustered bar, 32 line, 40 line with markers, 64 pie, 128 area, 264 scatter, 1088 doughnut ...
 */
public class Chart {
    private final int type;
    final ChartInternal internal;
    private final ChartShape chartShape;
    private final ChartArea chartArea = new ChartArea();
    private final PlotArea plotArea = new PlotArea();
    private final Title title = new Title();
    private final Legend legend;
    private final NSeries nSeries;
    private final ChartDataTable chartDataTable = new ChartDataTable();
    private CategoryAxis categoryAxis, secondCategoryAxis;
    private ValueAxis valueAxis, secondValueAxis;
    private ValueAxis valueXAxis;
    private boolean legendShown = true;

    /**
     * A chart of this type code and size in pixels; scatter and bubble charts get a value X axis,
     * the others second axes for series plotted on them: the second category axis is hidden and
     * crosses at its maximum, so the second value axis stands on the far side, without gridlines.
     */
    public Chart(Workbook workbook, int type, int width, int height) {
        this.type = type;
        internal = new ChartInternal(workbook);
        chartShape = new ChartShape(width, height);
        legend = new Legend(this);
        nSeries = new NSeries(this);
        boolean pie = type == 64 || type == 262208 || type == 1088 || type == 263232;
        boolean xy = type >= 257 && type <= 271;
        if (!pie) {
            valueAxis = new ValueAxis();
            if (xy) {
                valueXAxis = new ValueAxis();
                valueXAxis.getMajorGridLines().setVisible(false);
            } else {
                categoryAxis = new CategoryAxis();
                secondCategoryAxis = new CategoryAxis();
                secondCategoryAxis.setVisible(false);
                secondCategoryAxis.crossAtMax = true;
                secondValueAxis = new ValueAxis();
                secondValueAxis.getMajorGridLines().setVisible(false);
                // A 100% type (low byte 22, 23, 35, 43 or 131, kept by its 3-D, cone, cylinder and
                // pyramid forms) shows its shares as percentages.
                int shape = type & 0xFF;
                if (shape == 22 || shape == 23 || shape == 35 || shape == 43 || shape == 131) {
                    valueAxis.setNumber(new java.text.DecimalFormat("0%"));
                    secondValueAxis.setNumber(new java.text.DecimalFormat("0%"));
                }
            }
        }
    }

    public int getType() { return type; }
    public ChartShape getChartShape() { return chartShape; }
    public ChartArea getChartArea() { return chartArea; }
    public PlotArea getPlotArea() { return plotArea; }
    public Title getTitle() { return title; }
    public boolean isTitleOverlay() { return false; }
    public Legend getLegend() { return legend; }
    public boolean isLegendShown() { return legendShown; }
    public void setLegendShown(boolean legendShown) { this.legendShown = legendShown; }
    public boolean isLegendOverlay() { return false; }
    public NSeries getNSeries() { return nSeries; }
    public boolean isDataTableShown() { return false; }
    public ChartDataTable getChartDataTable() { return chartDataTable; }
    public CategoryAxis getCategoryAxis() { return categoryAxis; }
    public CategoryAxis getSecondCategoryAxis() { return secondCategoryAxis; }
    public ValueAxis getValueAxis() { return valueAxis; }
    public ValueAxis getSecondValueAxis() { return secondValueAxis; }
    /** The X axis of scatter and bubble charts. */
    public ValueAxis getValueXAxis() { return valueXAxis; }
}
