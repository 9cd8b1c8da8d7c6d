package com.aspose.chart.enums;

/**
 * Axis scale: automatic, category, time, linear or logarithmic.
 */
public enum ScaleType {
    xlAutomaticScale, xlCategoryScale, xlTimeScale, xlScaleLinear, xlScaleLogarithmic
}
