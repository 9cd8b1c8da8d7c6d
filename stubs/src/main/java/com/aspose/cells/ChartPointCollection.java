/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Points of a series, one per value; only customised points are kept. */
public class ChartPointCollection {
    private final ASeries series;
    final Map<Integer, ChartPoint> customised = new TreeMap<>();

    ChartPointCollection(ASeries series) { this.series = series; }

    public int size() { return series.values == null ? 0 : series.values.length; }

    /** The point at index (0-based), customised from now on. */
    public ChartPoint get(int index) {
        return customised.computeIfAbsent(index, ChartPoint::new);
    }

    public Iterator getCustomedPointIterator() { return customised.values().iterator(); }
}
