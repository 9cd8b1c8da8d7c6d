// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.io.IOException;
import java.util.List;

/** A block of text, wrapped to the page width; its line breaks are kept. */
public class TextFragment extends BaseParagraph {

    final String text;
    private final TextState textState = new TextState();

    public TextFragment(String text) {
        this.text = text == null ? "" : text;
    }

    public TextState getTextState() {
        return textState;
    }

    @Override
    void layout(Flow flow) throws IOException {
        List<String> lines = flow.wrap(text, textState, flow.width());
        for (String line : lines) {
            flow.ensure(textState.lineHeight());
            flow.text(line, textState, flow.left, flow.y - textState.getFontSize());
            flow.y -= textState.lineHeight();
        }
    }
}
