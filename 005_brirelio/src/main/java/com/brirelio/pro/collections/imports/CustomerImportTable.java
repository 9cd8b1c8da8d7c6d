package com.brirelio.pro.collections.imports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An import file read into a header row and numbered data rows. */
public final class CustomerImportTable {

    private final List<String> headers;
    private final List<Row> rows;

    public CustomerImportTable(List<String> headers, List<Row> rows) {
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<Row> getRows() {
        return rows;
    }

    /** The index of the column with this header, or -1 when absent. */
    public int columnOf(String header) {
        return header == null ? -1 : headers.indexOf(header);
    }

    /** The trimmed cell of the row in that column; "" when the row is shorter or the cell empty. */
    public static String cell(Row row, int column) {
        List<String> cells = row.getCells();
        if (column < 0 || column >= cells.size() || cells.get(column) == null) {
            return "";
        }
        return cells.get(column).trim();
    }

    /** One data row with its number as the user sees it in the file (the header is row 1). */
    public static final class Row {

        private final int number;
        private final List<String> cells;

        public Row(int number, List<String> cells) {
            this.number = number;
            this.cells = Collections.unmodifiableList(new ArrayList<>(cells));
        }

        public int getNumber() {
            return number;
        }

        public List<String> getCells() {
            return cells;
        }
    }
}
