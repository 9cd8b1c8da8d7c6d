/*
 * Stand-in for the spreadsheet library's chart model (com.aspose.cells), read by 004's
 * ChartConverter: it holds the values a caller sets, with the defaults the converter expects.
 * It reads no chart definitions from files.
 */
package com.aspose.cells;

/** Internal side of a chart: the workbook holding it. */
public class ChartInternal {
    private final Workbook workbook;

    ChartInternal(Workbook workbook) { this.workbook = workbook; }

    public Workbook getWorkbook() { return workbook; }
}
