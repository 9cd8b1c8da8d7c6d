/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;

/** One entry per series of the chart, index 0 first. */
public class LegendEntries {
    private final Chart chart;
    private final List<LegendEntry> entries = new ArrayList<>();

    LegendEntries(Chart chart) { this.chart = chart; }

    /** The entry of the series at index (0-based). */
    public LegendEntry get(int index) {
        while (entries.size() <= index) {
            entries.add(new LegendEntry(entries.size()));
        }
        return entries.get(index);
    }

    public Iterator entriesIterator() {
        if (chart.getNSeries().size() > 0) {
            get(chart.getNSeries().size() - 1);
        }
        return entries.iterator();
    }
}
