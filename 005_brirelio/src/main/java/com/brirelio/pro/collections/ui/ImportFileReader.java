package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.service.i18n.ServiceText;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the import files of both workspaces: CSV (UTF-8 or Windows-1252, separated by commas,
 * semicolons or tabs) and the first sheet of an XLS/XLSX workbook. The first row holds the headers;
 * rows are numbered as in the file, and empty rows are skipped.
 */
public final class ImportFileReader implements CustomerImportFileReader {

    @Override
    public CustomerImportTable readCustomerImportTable(String path) throws Exception {
        String name = path.toLowerCase(Locale.ROOT);
        List<List<String>> records = name.endsWith(".xls") || name.endsWith(".xlsx")
                ? readWorkbook(new File(path)) : readCsv(new File(path));
        if (records.isEmpty() || records.get(0).stream().allMatch(String::isEmpty)) {
            throw new IOException(ServiceText.t("imports.file.noHeaders", new File(path).getName()));
        }
        List<String> headers = records.get(0);
        List<CustomerImportTable.Row> rows = new ArrayList<>();
        for (int i = 1; i < records.size(); i++) {
            List<String> cells = records.get(i);
            if (cells != null && !cells.stream().allMatch(String::isEmpty)) {
                rows.add(new CustomerImportTable.Row(i + 1, cells));
            }
        }
        return new CustomerImportTable(headers, rows);
    }

    /** Records in file order; an empty spreadsheet row gives an empty record. */
    private static List<List<String>> readWorkbook(File file) throws IOException {
        List<List<String>> records = new ArrayList<>();
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            Sheet sheet = workbook.getSheetAt(0);
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            DataFormatter formatter = new DataFormatter(Locale.ROOT);
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                List<String> cells = new ArrayList<>();
                if (row != null) {
                    for (int c = 0; c < Math.max(0, row.getLastCellNum()); c++) {
                        cells.add(text(row.getCell(c), evaluator, formatter).trim());
                    }
                }
                records.add(cells);
            }
        }
        return records;
    }

    /** Dates as ISO dates, other numbers as plain decimals, everything else as displayed. */
    private static String text(Cell cell, FormulaEvaluator evaluator, DataFormatter formatter) {
        if (cell == null) {
            return "";
        }
        CellType type = cell.getCellType() == CellType.FORMULA
                ? evaluator.evaluateFormulaCell(cell) : cell.getCellType();
        if (type == CellType.NUMERIC) {
            if (DateUtil.isCellDateFormatted(cell)) {
                return cell.getLocalDateTimeCellValue().toLocalDate().toString();
            }
            return new BigDecimal(NumberToTextConverter.toText(cell.getNumericCellValue())).stripTrailingZeros().toPlainString();
        }
        return formatter.formatCellValue(cell, evaluator);
    }

    private static List<List<String>> readCsv(File file) throws Exception {
        String text = decode(Files.readAllBytes(file.toPath()));
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        String firstLine = text.split("\r?\n", 2)[0];
        char separator = ',';
        for (char candidate : new char[] {';', '\t'}) {
            if (count(firstLine, candidate) > count(firstLine, separator)) {
                separator = candidate;
            }
        }
        List<List<String>> records = new ArrayList<>();
        try (CSVReader reader = new CSVReaderBuilder(new StringReader(text))
                .withCSVParser(new CSVParserBuilder().withSeparator(separator).build()).build()) {
            for (String[] record = reader.readNext(); record != null; record = reader.readNext()) {
                List<String> cells = new ArrayList<>();
                for (String cell : record) {
                    cells.add(cell == null ? "" : cell.trim());
                }
                records.add(cells);
            }
        }
        return records;
    }

    private static String decode(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("windows-1252"));
        }
    }

    private static int count(String text, char c) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }
}
