package com.aspose.chart.enums;

/**
 * Vertical text alignment.
 */
public enum VerticalAlignment {
    xlBottom, xlCenter, xlDistributed, xlJustify, xlTop
}
