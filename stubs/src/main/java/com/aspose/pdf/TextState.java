// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

/** Font, size and extra line spacing of a text fragment. */
public class TextState {

    private Font font = FontRepository.findFont("Helvetica");
    private float fontSize = 12;
    private float lineSpacing;

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    float lineHeight() {
        return fontSize * 1.2f + lineSpacing;
    }
}
