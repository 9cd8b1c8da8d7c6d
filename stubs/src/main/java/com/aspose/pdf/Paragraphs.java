// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class Paragraphs {

    final List<BaseParagraph> list = new ArrayList<>();

    public void add(BaseParagraph paragraph) {
        list.add(paragraph);
    }
}
