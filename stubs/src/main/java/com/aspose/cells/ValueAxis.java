/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Value (Y) axis; its bounds and units are automatic until set. */
public class ValueAxis extends Axis {
    private final Line minorGridLines = new Line(false);
    private final DisplayUnitLabel displayUnitLabel = new DisplayUnitLabel();
    private boolean autoMax = true, autoMin = true, autoMajorUnit = true, logarithmic, reversed;
    private double maxValue, minValue, majorUnit, logarithmicBase = 10;

    public ValueAxis() { super(true); }

    public Line getMinorGridLines() { return minorGridLines; }
    public boolean isAutoMax() { return autoMax; }
    public boolean isAutoMin() { return autoMin; }
    public boolean isAutoMajorUnit() { return autoMajorUnit; }
    public boolean isAutoMinorUnit() { return true; }
    public double getMaxValue() { return maxValue; }
    public double getMinValue() { return minValue; }
    public double getMajorUnit() { return majorUnit; }
    public double getMinorUnit() { return 0; }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        autoMax = false;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
        autoMin = false;
    }

    public void setMajorUnit(double majorUnit) {
        this.majorUnit = majorUnit;
        autoMajorUnit = false;
    }

    public boolean isPlotOrderReversed() { return reversed; }
    public boolean isLogarithmic() { return logarithmic; }
    public double getLogarithmicBase() { return logarithmicBase; }

    public void setLogarithmicBase(double base) {
        logarithmic = true;
        logarithmicBase = base;
    }

    /** 0 none, 1 hundreds ... 9 million millions. */
    public byte getDisplayUnitType() { return 0; }
    public DisplayUnitLabel getDisplayUnitLabel() { return displayUnitLabel; }
    public boolean isDisplayUnitLabelShown() { return false; }
    public double getCrossAt() { return 0; }
    public boolean isCrossAtMax() { return false; }
}
