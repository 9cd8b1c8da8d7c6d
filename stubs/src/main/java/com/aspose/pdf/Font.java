// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/** A font: one of the standard PDF fonts, or a TrueType file. */
public class Font {

    final Standard14Fonts.FontName standard;
    final String file;

    Font(Standard14Fonts.FontName standard, String file) {
        this.standard = standard;
        this.file = file;
    }

    /** TrueType fonts are always embedded (as the subset the text uses); standard fonts never are. */
    public void setEmbedded(boolean embedded) {
    }
}
