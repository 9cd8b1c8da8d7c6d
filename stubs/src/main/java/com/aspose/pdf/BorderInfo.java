// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

/** Which sides of table cells get a line: 0 none, any other value a box around each cell. */
public class BorderInfo {

    final int sides;

    public BorderInfo(int sides) {
        this.sides = sides;
    }
}
