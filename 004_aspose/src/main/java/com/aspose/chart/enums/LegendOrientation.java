package com.aspose.chart.enums;

/**
 * Direction the legend entries run in.
 */
public enum LegendOrientation {
    HORIZONTAL, VERTICAL
}
