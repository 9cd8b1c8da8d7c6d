// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers.
package com.aspose.cells;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * One cell and its value. Value types, as the chart reader reads them: 0 empty, 2 boolean,
 * 3 any other object (shown by its text), 4 number, 5 date, 6 text.
 */
public class Cell {

    private final int row, column;
    private Object value;

    Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    int getRow() {
        return row;
    }

    int getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public void putValue(Object value) {
        this.value = value;
    }

    public void putValue(String value) {
        this.value = value;
    }

    public void putValue(boolean value) {
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getValueType() {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 2;
        }
        if (value instanceof Number) {
            return 4;
        }
        if (value instanceof Date) {
            return 5;
        }
        return value instanceof String ? 6 : 3;
    }

    /** The value as a number (a date as its spreadsheet serial number), or null when it has none. */
    public Double getDoubleValue() {
        if (value instanceof Number n) {
            return n.doubleValue();
        }
        if (value instanceof Boolean b) {
            return b ? 1.0 : 0.0;
        }
        if (value instanceof Date d) {
            return DateUtil.getExcelDate(d);
        }
        return null;
    }

    /** The value as text: whole numbers without a fraction, dates as yyyy-MM-dd HH:mm:ss, empty as "". */
    public String getStringValue() {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date d) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        }
        if (value instanceof Boolean b) {
            return b ? "TRUE" : "FALSE";
        }
        return value.toString();
    }
}
