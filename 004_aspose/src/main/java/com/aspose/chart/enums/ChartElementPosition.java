package com.aspose.chart.enums;

/**
 * Whether an element is laid out automatically or placed at custom coordinates.
 */
public enum ChartElementPosition {
    xlChartElementPositionAutomatic, xlChartElementPositionCustom
}
