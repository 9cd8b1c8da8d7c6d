// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.io.File;
import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDDocument;

/** A PDF document: pages of paragraphs, laid out top to bottom when saved. */
public class Document {

    private final PageCollection pages = new PageCollection();

    public PageCollection getPages() {
        return pages;
    }

    public void save(String outputFileName) throws IOException {
        save(outputFileName, 0);
    }

    /** Writes the document; format 0 (the one the callers use) is PDF. */
    public void save(String outputFileName, int format) throws IOException {
        if (format != 0) {
            throw new IllegalArgumentException("Unsupported save format: " + format);
        }
        try (PDDocument pdf = new PDDocument()) {
            for (Page page : pages.list) {
                try (Flow flow = new Flow(pdf)) {
                    for (BaseParagraph paragraph : page.getParagraphs().list) {
                        paragraph.layout(flow);
                    }
                }
            }
            pdf.save(new File(outputFileName));
        }
    }
}
