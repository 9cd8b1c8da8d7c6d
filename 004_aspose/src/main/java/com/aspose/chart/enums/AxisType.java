package com.aspose.chart.enums;

/**
 * Kind of axis: category (X) or value (Y).
 */
public enum AxisType {
    xlCategory, xlValue
}
