package com.aspose.chart.enums;

/**
 * Primary or secondary axes a series is plotted on.
 */
public enum AxisGroup {
    xlPrimary, xlSecondary
}
