package com.aspose.chart.enums;

/**
 * Where the legend sits around the plot area.
 */
public enum LegendPosition {
    xlLegendPositionBottom, xlLegendPositionCorner, xlLegendPositionTop, xlLegendPositionRight, xlLegendPositionLeft, xlLegendPositionCustom
}
