/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Category (X) axis. Category type 0 is a plain category scale, 16 a time scale. */
public class CategoryAxis extends Axis {
    private boolean reversed;
    boolean crossAtMax;

    public CategoryAxis() { super(false); }

    public int getTickLabelSpacing() { return 1; }
    public boolean isReversed() { return reversed; }
    public void setReversed(boolean reversed) { this.reversed = reversed; }
    public int getTickOffset() { return 100; }
    public int getCategoryType() { return 0; }
    public boolean isAutoMax() { return true; }
    public boolean isAutoMin() { return true; }
    public boolean isAutoMajorUnit() { return true; }
    public boolean isAutoMinorUnit() { return true; }
    public double getMaxValue() { return 0; }
    public double getMinValue() { return 0; }
    public double getMajorUnit() { return 0; }
    public double getMinorUnit() { return 0; }
    public double getCrossAt() { return 0; }
    public boolean isCrossAtMax() { return crossAtMax; }
    public boolean isBetweenCategories() { return true; }
}
