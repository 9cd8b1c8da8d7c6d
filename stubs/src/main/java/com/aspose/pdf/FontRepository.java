// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.io.File;
import java.util.Map;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;

public class FontRepository {

    private static final Map<String, FontName> STANDARD = Map.of(
            "helvetica", FontName.HELVETICA, "arial", FontName.HELVETICA,
            "times new roman", FontName.TIMES_ROMAN, "times", FontName.TIMES_ROMAN,
            "courier", FontName.COURIER, "courier new", FontName.COURIER);

    /** A TrueType font file. */
    public static Font openFont(String fontFile) {
        if (!new File(fontFile).isFile()) {
            throw new IllegalArgumentException("Font file not found: " + fontFile);
        }
        return new Font(null, fontFile);
    }

    /** A font by family name; only the families of the standard PDF fonts are known. */
    public static Font findFont(String fontName) {
        FontName standard = STANDARD.get(fontName.toLowerCase());
        if (standard == null) {
            throw new IllegalArgumentException("Font not found: " + fontName);
        }
        return new Font(standard, null);
    }
}
