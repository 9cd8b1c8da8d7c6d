// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A table of text cells in columns of fixed widths; rows that don't fit go on to the next sheet. */
public class Table extends BaseParagraph {

    private static final float PADDING = 2;

    private final Rows rows = new Rows();
    private float[] columnWidths = {};
    private BorderInfo border = new BorderInfo(0);
    private MarginInfo margin = new MarginInfo(0, 0, 0, 0);

    public Rows getRows() {
        return rows;
    }

    /** Widths in points, separated by spaces, e.g. "80 250". */
    public void setColumnWidths(String widths) {
        String[] parts = widths.trim().split("\\s+");
        columnWidths = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            columnWidths[i] = Float.parseFloat(parts[i]);
        }
    }

    public void setBorder(BorderInfo border) {
        this.border = border;
    }

    public void setMargin(MarginInfo margin) {
        this.margin = margin;
    }

    @Override
    void layout(Flow flow) throws IOException {
        flow.y -= (float) margin.top;
        float x0 = flow.left + (float) margin.left;
        for (Row row : rows.list) {
            List<TextFragment> cells = row.getCells().list;
            List<List<String>> lines = new ArrayList<>();
            float height = 0;
            for (int c = 0; c < cells.size(); c++) {
                TextFragment cell = cells.get(c);
                List<String> cellLines = flow.wrap(cell.text, cell.getTextState(), width(c, flow) - 2 * PADDING);
                lines.add(cellLines);
                height = Math.max(height, cellLines.size() * cell.getTextState().lineHeight() + 2 * PADDING);
            }
            flow.ensure(height);
            float x = x0;
            for (int c = 0; c < cells.size(); c++) {
                TextState state = cells.get(c).getTextState();
                float y = flow.y - PADDING;
                for (String line : lines.get(c)) {
                    flow.text(line, state, x + PADDING, y - state.getFontSize());
                    y -= state.lineHeight();
                }
                if (border.sides != 0) {
                    flow.box(x, flow.y - height, width(c, flow), height);
                }
                x += width(c, flow);
            }
            flow.y -= height;
        }
        flow.y -= (float) margin.bottom;
    }

    /** A column without a given width takes an equal share of the page width. */
    private float width(int column, Flow flow) {
        return column < columnWidths.length ? columnWidths[column] : flow.width() / Math.max(1, columnWidths.length + 1);
    }
}
