// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers: the callbacks a handler gets while a workbook is read cell by cell.
package com.aspose.cells;

public interface LightCellsDataHandler {

    boolean startSheet(Worksheet sheet);

    boolean startRow(int rowIndex);

    boolean startCell(int columnIndex);

    boolean processCell(Cell cell);

    boolean processRow(Row row);
}
