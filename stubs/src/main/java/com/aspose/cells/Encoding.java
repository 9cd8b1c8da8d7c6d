// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers.
package com.aspose.cells;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A text encoding for CSV files. */
public class Encoding {

    final Charset charset;

    Encoding(Charset charset) {
        this.charset = charset;
    }

    public static Encoding getUTF8() {
        return new Encoding(StandardCharsets.UTF_8);
    }
}
