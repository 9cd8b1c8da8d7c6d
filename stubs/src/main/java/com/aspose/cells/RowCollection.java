// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers.
package com.aspose.cells;

/** The rows of a sheet, as far as its callers count them. */
public class RowCollection {

    private final int count;

    RowCollection(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
