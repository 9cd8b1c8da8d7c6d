package com.aspose.chart.enums;

/**
 * Direction an axis runs in.
 */
public enum AxisOrientation {
    HORIZONTAL, VERTICAL
}
