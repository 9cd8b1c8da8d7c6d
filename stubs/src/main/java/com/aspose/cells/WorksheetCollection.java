// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

/** The sheets of a workbook, in order. */
public class WorksheetCollection {

    private final List<Worksheet> sheets = new ArrayList<>();

    void add(Worksheet sheet) {
        sheets.add(sheet);
    }

    int getCount() {
        return sheets.size();
    }

    public Worksheet get(int index) {
        return sheets.get(index);
    }
}
