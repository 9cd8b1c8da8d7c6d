package code;

import com.aspose.cells.Cell;
import com.aspose.cells.LightCellsDataHandler;
import com.aspose.cells.Row;
import com.aspose.cells.Worksheet;

/**
 * Every callback returns true, so no sheet, row or cell is skipped during light-cells reading.
 */
public class LightCellsDataHandlerImplementation implements LightCellsDataHandler {

    @Override
    public boolean startSheet(Worksheet sheet) {
        // This method is called when the processing of a worksheet starts.
        // Nothing special is needed when the sheet starts, so we simply return true.
        return true;
    }

    @Override
    public boolean startRow(int rowIndex) {
        // This method is called when the processing of a new row starts.
        // We simply return true, indicating we want to process cells in this row.
        return true;
    }

    @Override
    public boolean startCell(int columnIndex) {
        // This method is called at the start of processing a new cell.
        // We just return true, which means we want to process the cell itself.
        return true;
    }

    @Override
    public boolean processCell(Cell cell) {
        // This method is called when a cell is processed.
        // If the cell value is null (empty), we will set the cell's value to an empty string.
        if (cell.getValue() == null) {
            // Empty cells get an empty string, so later reads of the value see "" rather than
            // null.
            cell.putValue("");
        }
        // Return true to continue processing the cell.
        return true;
    }

    @Override
    public boolean processRow(Row row) {
        // This method is called when a row is processed.
        // We simply return true, meaning we want to process the next row.
        return true;
    }
}
