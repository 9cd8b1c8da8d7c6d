package com.aspose.chart.enums;

/**
 * Compound line kinds: single, double, thick-thin, thin-thick, triple.
 */
public enum LineCompoundType {
    SINGLE, DOUBLE, THICK_THIN, THIN_THICK, TRIPLE
}
