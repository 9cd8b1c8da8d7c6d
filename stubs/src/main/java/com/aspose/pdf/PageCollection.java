// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class PageCollection {

    final List<Page> list = new ArrayList<>();

    /** Adds a page at the end; its paragraphs start on a new sheet and run on to more as needed. */
    public Page add() {
        Page page = new Page();
        list.add(page);
        return page;
    }
}
