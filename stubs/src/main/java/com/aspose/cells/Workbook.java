// Stand-in for the spreadsheet library com.aspose.cells (grid part), written from the project's
// callers. Reads and writes CSV with commons-csv, and xls/xlsx with Apache POI.
package com.aspose.cells;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A workbook of worksheets. File format codes, as the callers use them: 1 is CSV (the first
 * sheet only), 2 is the binary xls format (codes 1 to 4 are the old formats), 6 is xlsx.
 */
public class Workbook {

    static final int CSV = 1, XLS = 2, XLSX = 6;

    private final WorksheetCollection worksheets = new WorksheetCollection();
    private final WorkbookSettings settings = new WorkbookSettings();
    private int fileFormatType = XLSX;

    /** A new workbook with one empty sheet. */
    public Workbook() {
        worksheets.add(new Worksheet("Sheet1"));
    }

    /** Reads a workbook: a file named .csv as CSV, any other as xls or xlsx. */
    public Workbook(String fileName) throws Exception {
        if (fileName.toLowerCase().endsWith(".csv")) {
            fileFormatType = CSV;
            Worksheet sheet = new Worksheet("Sheet1");
            worksheets.add(sheet);
            try (Reader in = Files.newBufferedReader(Path.of(fileName), settings.getCharset())) {
                int r = 0;
                for (CSVRecord record : CSVFormat.DEFAULT.parse(in)) {
                    for (int c = 0; c < record.size(); c++) {
                        if (!record.get(c).isEmpty()) {
                            sheet.getCells().get(r, c).putValue(record.get(c));
                        }
                    }
                    r++;
                }
            }
            return;
        }
        try (org.apache.poi.ss.usermodel.Workbook book = WorkbookFactory.create(new File(fileName), null, true)) {
            fileFormatType = book instanceof HSSFWorkbook ? XLS : XLSX;
            for (Sheet poiSheet : book) {
                Worksheet sheet = new Worksheet(poiSheet.getSheetName());
                worksheets.add(sheet);
                for (org.apache.poi.ss.usermodel.Row poiRow : poiSheet) {
                    for (org.apache.poi.ss.usermodel.Cell poiCell : poiRow) {
                        Object value = read(poiCell);
                        if (value != null) {
                            sheet.getCells().get(poiCell.getRowIndex(), poiCell.getColumnIndex()).putValue(value);
                        }
                    }
                }
            }
        }
    }

    private static Object read(org.apache.poi.ss.usermodel.Cell cell) {
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        return switch (type) {
            case NUMERIC -> DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : (Object) cell.getNumericCellValue();
            case STRING -> cell.getStringCellValue();
            case BOOLEAN -> cell.getBooleanCellValue();
            case ERROR -> new DataFormatter().formatCellValue(cell);
            default -> null;
        };
    }

    public WorksheetCollection getWorksheets() {
        return worksheets;
    }

    public WorkbookSettings getSettings() {
        return settings;
    }

    /** The format the workbook was read from; a new workbook is xlsx. */
    public int getFileFormatType() {
        return fileFormatType;
    }

    /** Writes the workbook: format 1 as CSV in the settings' encoding, 2 as xls, any other as xlsx. */
    public void save(String fileName, int saveFormat) throws Exception {
        if (saveFormat == CSV) {
            Cells cells = worksheets.get(0).getCells();
            try (Writer out = Files.newBufferedWriter(Path.of(fileName), settings.getCharset());
                    CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT)) {
                for (int r = 0; r <= cells.maxRow(); r++) {
                    for (int c = 0; c <= cells.maxColumn(); c++) {
                        Cell cell = cells.find(r, c);
                        printer.print(cell == null ? "" : cell.getStringValue());
                    }
                    printer.println();
                }
            }
            return;
        }
        try (org.apache.poi.ss.usermodel.Workbook book = saveFormat == XLS ? new HSSFWorkbook() : new XSSFWorkbook();
                OutputStream out = new FileOutputStream(fileName)) {
            CellStyle dateStyle = book.createCellStyle();
            dateStyle.setDataFormat(book.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
            for (int i = 0; i < worksheets.getCount(); i++) {
                Worksheet sheet = worksheets.get(i);
                Sheet poiSheet = book.createSheet(sheet.getName());
                for (Cell cell : sheet.getCells().all()) {
                    org.apache.poi.ss.usermodel.Row poiRow = poiSheet.getRow(cell.getRow());
                    if (poiRow == null) {
                        poiRow = poiSheet.createRow(cell.getRow());
                    }
                    org.apache.poi.ss.usermodel.Cell poiCell = poiRow.createCell(cell.getColumn());
                    Object value = cell.getValue();
                    if (value instanceof Number n) {
                        poiCell.setCellValue(n.doubleValue());
                    } else if (value instanceof Boolean b) {
                        poiCell.setCellValue(b);
                    } else if (value instanceof Date d) {
                        poiCell.setCellValue(d);
                        poiCell.setCellStyle(dateStyle);
                    } else if (value != null) {
                        poiCell.setCellValue(cell.getStringValue());
                    }
                }
            }
            book.write(out);
        }
    }
}
