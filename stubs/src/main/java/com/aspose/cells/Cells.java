// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The cells of a sheet, kept by row and column (both from 0); a cell is made when first asked for. */
public class Cells {

    private final TreeMap<Integer, TreeMap<Integer, Cell>> rows = new TreeMap<>();

    /** The cell at an address such as "A1" or "AB12". */
    public Cell get(String name) {
        int i = 0, column = 0;
        String upper = name.trim().toUpperCase();
        while (i < upper.length() && Character.isLetter(upper.charAt(i))) {
            column = column * 26 + (upper.charAt(i++) - 'A' + 1);
        }
        if (i == 0 || i == upper.length()) {
            throw new IllegalArgumentException("Invalid cell name: " + name);
        }
        return get(Integer.parseInt(upper.substring(i)) - 1, column - 1);
    }

    Cell get(int row, int column) {
        return rows.computeIfAbsent(row, _ -> new TreeMap<>()).computeIfAbsent(column, _ -> new Cell(row, column));
    }

    Cell find(int row, int column) {
        Map<Integer, Cell> r = rows.get(row);
        return r == null ? null : r.get(column);
    }

    /** The rows up to the last one that holds a cell. */
    public RowCollection getRows() {
        return new RowCollection(maxRow() + 1);
    }

    int maxRow() {
        return rows.isEmpty() ? -1 : rows.lastKey();
    }

    int maxColumn() {
        return rows.values().stream().filter(r -> !r.isEmpty()).mapToInt(TreeMap::lastKey).max().orElse(-1);
    }

    List<Cell> all() {
        List<Cell> list = new ArrayList<>();
        rows.values().forEach(r -> list.addAll(r.values()));
        return list;
    }
}
