// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** Places paragraphs top to bottom on A4 sheets, starting a new sheet when one is full. */
class Flow implements AutoCloseable {

    private static final float MARGIN = 72;

    final PDDocument pdf;
    final float left = MARGIN;
    float y;
    private PDPageContentStream content;
    private final Map<Object, PDFont> fonts = new HashMap<>();

    Flow(PDDocument pdf) throws IOException {
        this.pdf = pdf;
        newSheet();
    }

    float width() {
        return PDRectangle.A4.getWidth() - 2 * MARGIN;
    }

    float heightLimit() {
        return PDRectangle.A4.getHeight() - 2 * MARGIN;
    }

    private void newSheet() throws IOException {
        close();
        PDPage sheet = new PDPage(PDRectangle.A4);
        pdf.addPage(sheet);
        content = new PDPageContentStream(pdf, sheet);
        y = PDRectangle.A4.getHeight() - MARGIN;
    }

    /** Starts a new sheet unless this one has the given height left (a full sheet always counts). */
    void ensure(float height) throws IOException {
        if (y - height < MARGIN && y < PDRectangle.A4.getHeight() - MARGIN) {
            newSheet();
        }
    }

    PDFont font(Font font) throws IOException {
        Object key = font.file != null ? font.file : font.standard;
        PDFont pdFont = fonts.get(key);
        if (pdFont == null) {
            pdFont = font.file != null ? PDType0Font.load(pdf, new File(font.file)) : new PDType1Font(font.standard);
            fonts.put(key, pdFont);
        }
        return pdFont;
    }

    /** Splits text into lines that fit the width: at line breaks, then between words, then within long words. */
    List<String> wrap(String text, TextState state, float maxWidth) throws IOException {
        PDFont pdFont = font(state.getFont());
        float size = state.getFontSize();
        List<String> lines = new ArrayList<>();
        for (String paragraph : printable(text, pdFont).split("\r\n|\r|\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split("(?<= )")) {
                if (width(line + word, pdFont, size) <= maxWidth) {
                    line.append(word);
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line.toString().stripTrailing());
                    line.setLength(0);
                }
                for (char c : word.toCharArray()) {
                    if (!line.isEmpty() && width(line.toString() + c, pdFont, size) > maxWidth) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    line.append(c);
                }
            }
            lines.add(line.toString().stripTrailing());
        }
        return lines;
    }

    private static float width(String s, PDFont font, float size) throws IOException {
        return font.getStringWidth(s) / 1000 * size;
    }

    /** Tabs become spaces; characters the font has no glyph for become '?'. */
    private static String printable(String text, PDFont font) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = cp == '\t' ? "    " : new String(Character.toChars(cp));
            if (cp != '\n' && cp != '\r') {
                try {
                    font.encode(ch);
                } catch (IOException | IllegalArgumentException e) {
                    ch = "?";
                }
            }
            sb.append(ch);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    void text(String line, TextState state, float x, float baseline) throws IOException {
        if (line.isEmpty()) {
            return;
        }
        content.beginText();
        content.setFont(font(state.getFont()), state.getFontSize());
        content.newLineAtOffset(x, baseline);
        content.showText(line);
        content.endText();
    }

    void box(float x, float yBottom, float w, float h) throws IOException {
        content.addRect(x, yBottom, w, h);
        content.stroke();
    }

    void image(PDImageXObject image, float x, float yBottom, float w, float h) throws IOException {
        content.drawImage(image, x, yBottom, w, h);
    }

    @Override
    public void close() throws IOException {
        if (content != null) {
            content.close();
            content = null;
        }
    }
}
