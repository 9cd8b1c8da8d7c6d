// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers.
package com.aspose.cells;

/** One named sheet and its cells. */
public class Worksheet {

    private final String name;
    private final Cells cells = new Cells();

    Worksheet(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public Cells getCells() {
        return cells;
    }
}
