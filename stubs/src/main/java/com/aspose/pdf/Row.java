// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

public class Row {

    private final Cells cells = new Cells();

    public Cells getCells() {
        return cells;
    }
}
