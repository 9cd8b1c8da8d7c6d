package com.aspose.chart2.example;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.Chart;
import com.aspose.cells.ImageOptions;
import com.aspose.cells.Workbook;
import com.aspose.chart2.ChartConverter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Example: reads a CSV of categories (first column) and series (one per further column, name in
 * the first row), builds a clustered column, a line, a pie and a scatter chart of it and saves
 * them as PNG files. Arguments: [csv file] [output folder]; without them the bundled sales.csv is
 * used and the images go to the working folder.
 */
public class CsvCharts {

    public static void main(String[] args) throws Exception {
        File csv;
        if (args.length > 0) {
            csv = new File(args[0]);
        } else {
            csv = File.createTempFile("sales", ".csv");
            csv.deleteOnExit();
            try (InputStream in = CsvCharts.class.getResourceAsStream("sales.csv")) {
                Files.copy(in, csv.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File out = new File(args.length > 1 ? args[1] : ".");
        Workbook workbook = new Workbook(csv.getPath());
        Cells cells = workbook.getWorksheets().get(0).getCells();
        // chart type codes: 16 clustered column, 40 line with markers, 64 pie, 264 scatter
        save(build(workbook, cells, 16, "Sales by quarter", false), new File(out, "column.png"));
        save(build(workbook, cells, 40, "Sales trend", false), new File(out, "line.png"));
        save(build(workbook, cells, 64, "North by quarter", false), new File(out, "pie.png"));
        save(build(workbook, cells, 264, "South and West against North", true), new File(out, "scatter.png"));
    }

    /**
     * A chart of the CSV: one series per column; for a scatter chart the first series' values are
     * the X values of the others. A pie shows the first series only.
     */
    static Chart build(Workbook workbook, Cells cells, int type, String title, boolean xy) {
        int rows = 1, columns = 0;
        while (!empty(cells.get(cell(0, rows + 1)))) {
            rows++;
        }
        while (!empty(cells.get(cell(columns + 1, 1)))) {
            columns++;
        }
        Chart chart = new Chart(workbook, type, 600, 400);
        chart.getTitle().setText(title);
        int first = xy ? 2 : 1;
        int last = type == 64 ? 1 : columns;
        for (int c = first; c <= last; c++) {
            Object[] values = new Object[rows - 1];
            Object[] categories = new Object[rows - 1];
            for (int r = 1; r < rows; r++) {
                values[r - 1] = number(cells.get(cell(c, r + 1)));
                categories[r - 1] = xy ? number(cells.get(cell(1, r + 1))) : cells.get(cell(0, r + 1));
            }
            chart.getNSeries().add(cells.get(cell(c, 1)).getStringValue(), values).setCategories(categories);
        }
        return chart;
    }

    private static void save(Chart chart, File file) {
        ImageOptions options = new ImageOptions(5);
        options.setFashion(5);
        new ChartConverter(chart).save(file.getPath(), options);
        System.out.println("Saved " + file);
    }

    /** The CSV holds text: a cell whose text is a number gets it as a number. */
    private static Cell number(Cell cell) {
        cell.putValue(Double.valueOf(cell.getStringValue().trim()));
        return cell;
    }

    private static boolean empty(Cell cell) {
        return cell.getValue() == null;
    }

    private static String cell(int column, int row) {
        return (char) ('A' + column) + Integer.toString(row);
    }
}
