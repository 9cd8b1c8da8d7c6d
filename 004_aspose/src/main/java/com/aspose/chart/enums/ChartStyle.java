package com.aspose.chart.enums;

/**
 * Look of automatic colours and borders: Excel 2003 or Excel 2007.
 */
public enum ChartStyle {
    EXCEL2003STYLE, EXCEL2007STYLE
}
