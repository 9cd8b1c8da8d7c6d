// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers: a row as LightCellsDataHandler.processRow receives it.
package com.aspose.cells;

public class Row {
}
