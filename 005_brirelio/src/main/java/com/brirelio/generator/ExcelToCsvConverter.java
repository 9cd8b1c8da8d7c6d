package com.brirelio.generator;

import com.opencsv.CSVWriter;

import java.io.File;
import java.math.BigDecimal;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;

/**
 * Converts the first sheet of an Excel workbook (.xls or .xlsx) to a temporary UTF-8 CSV file,
 * cell by cell as Excel shows it (formulas evaluated). The caller deletes the file.
 */
public final class ExcelToCsvConverter {

    private ExcelToCsvConverter() {
    }

    public static Path convert(String inputFile, String prefix) throws Exception {
        Path csv = Files.createTempFile(prefix, ".csv");
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(new File(inputFile), null, true);
             CSVWriter writer = new CSVWriter(new OutputStreamWriter(Files.newOutputStream(csv), StandardCharsets.UTF_8))) {
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            Sheet sheet = workbook.getSheetAt(0);
            int width = sheet.getRow(sheet.getFirstRowNum()) == null ? 0 : sheet.getRow(sheet.getFirstRowNum()).getLastCellNum();
            for (Row row : sheet) {
                List<String> values = new ArrayList<>();
                boolean blank = true;
                for (int c = 0; c < Math.max(width, row.getLastCellNum()); c++) {
                    Cell cell = row.getCell(c);
                    String value = cell == null ? "" : text(cell, formatter, evaluator);
                    blank &= value.isEmpty();
                    values.add(value);
                }
                // Rows left empty in the sheet are not payments.
                if (!blank) {
                    writer.writeNext(values.toArray(new String[0]), false);
                }
            }
        } catch (Exception e) {
            Files.deleteIfExists(csv);
            throw e;
        }
        return csv;
    }

    /**
     * Dates become ISO dates and numbers plain decimals (no grouping, no locale), so amounts and
     * mandate dates read the same whatever the cell format; other cells as Excel shows them.
     */
    private static String text(Cell cell, DataFormatter formatter, FormulaEvaluator evaluator) {
        CellType type = cell.getCellType() == CellType.FORMULA ? evaluator.evaluateFormulaCell(cell) : cell.getCellType();
        if (type == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell)) {
                return cell.getLocalDateTimeCellValue().toLocalDate().toString();
            }
            return new BigDecimal(NumberToTextConverter.toText(cell.getNumericCellValue())).stripTrailingZeros().toPlainString();
        }
        return formatter.formatCellValue(cell, evaluator).trim();
    }
}
