// Stand-in for the PDF library com.aspose.pdf, written from the project's callers. The pages are
// laid out as a simple flow and written with PDFBox.
package com.aspose.pdf;

import java.io.IOException;
import java.io.InputStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** A picture scaled to a fixed width (at most the page width), its height kept in proportion. */
public class Image extends BaseParagraph {

    private double fixWidth;
    private byte[] data;

    public void setFixWidth(double fixWidth) {
        this.fixWidth = fixWidth;
    }

    public void setImageStream(InputStream stream) throws IOException {
        data = stream.readAllBytes();
    }

    @Override
    void layout(Flow flow) throws IOException {
        PDImageXObject image = PDImageXObject.createFromByteArray(flow.pdf, data, null);
        float width = fixWidth > 0 ? (float) fixWidth : image.getWidth();
        width = Math.min(width, flow.width());
        float height = width * image.getHeight() / image.getWidth();
        if (height > flow.heightLimit()) {
            width = width * flow.heightLimit() / height;
            height = flow.heightLimit();
        }
        flow.ensure(height);
        flow.image(image, flow.left, flow.y - height, width, height);
        flow.y -= height;
    }
}
