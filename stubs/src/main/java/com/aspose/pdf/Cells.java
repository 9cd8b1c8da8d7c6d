// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

/** The cells of a table row, left to right; each holds one text. */
public class Cells {

    final List<TextFragment> list = new ArrayList<>();

    public TextFragment add(String text) {
        TextFragment cell = new TextFragment(text);
        list.add(cell);
        return cell;
    }
}
