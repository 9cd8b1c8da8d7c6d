/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

/** The series of a chart. */
public class NSeries {
    private final Chart chart;
    private final List<ASeries> series = new ArrayList<>();

    NSeries(Chart chart) { this.chart = chart; }

    /** Adds a series of the chart's type holding these values (Double or Cell). */
    public ASeries add(String name, Object[] values) {
        ASeries s = new ASeries(chart.getType());
        s.setName(name);
        s.setValues(values);
        series.add(s);
        return s;
    }

    public ASeries get(int index) { return series.get(index); }
    public int size() { return series.size(); }
}
