/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Data labels of a series or point; none shown until a flag is set. */
public class DataLabels {
    private final Area area = new Area();
    private final Font font = new Font();
    private final Line border = new Line(false);
    private boolean valueShown, categoryNameShown, seriesShown;
    private String numberFormat;

    public Area getArea() { return area; }
    public Font getFont() { return font; }
    public Line getBorder() { return border; }
    public String getNumberFormat() { return numberFormat; }
    public void setNumberFormat(String numberFormat) { this.numberFormat = numberFormat; }
    public String getText() { return null; }
    public boolean isValueShown() { return valueShown; }
    public void setValueShown(boolean valueShown) { this.valueShown = valueShown; }
    public boolean isCategoryNameShown() { return categoryNameShown; }
    public boolean isSeriesShown() { return seriesShown; }
    public boolean isLegendKeyShown() { return false; }
    public char getSeparator() { return ','; }
    /** 0 best fit, 1 outside end, 2 inside end, 3 centre ... */
    public int getLabelPosition() { return 0; }
    public int getRotation() { return 0; }
    public int getTextHorizontalAlignment() { return 2; }
    public int getTextVerticalAlignment() { return 1; }
}
