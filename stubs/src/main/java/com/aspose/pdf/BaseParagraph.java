// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.io.IOException;

/** What a page holds: text, tables and images, each placed below the one before. */
public abstract class BaseParagraph {

    abstract void layout(Flow flow) throws IOException;
}
