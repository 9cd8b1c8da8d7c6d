// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers.
package com.aspose.cells;

import java.nio.charset.Charset;

/** Settings of a workbook: the text encoding CSV files are read and written in. */
public class WorkbookSettings {

    private Encoding encoding = new Encoding(Charset.defaultCharset());

    public void setEncoding(Encoding encoding) {
        this.encoding = encoding;
    }

    Charset getCharset() {
        return encoding.charset;
    }
}
