package com.brirelio.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brirelio.model.PainVersion;
import com.brirelio.pro.diagnostics.Diagnostic;
import com.brirelio.pro.diagnostics.FileValidationDiagnostics;
import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.pro.mapping.MappingStore;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.ui.AddressReadinessOutcome;
import com.brirelio.pro.ui.ExternalXmlValidationOutcome;
import com.brirelio.pro.ui.ValidationReportOutcome;
import com.brirelio.view.GenerationView;
import com.brirelio.view.main.center.FormPanel;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file generator's jobs, through the generator the window and the command line use. */
class SepaFileGeneratorTest {

    static final String CT_HEADER = "name,IBAN,BIC,amount,end_to_end_id,information,street,building_number,postcode,town,country";
    static final String CT = CT_HEADER + "\n"
            + "Alice Martin,FR7630006000011234567890189,AGRIFRPP,10.50,E2E-1,Invoice 1,Rue de Rivoli,12,75001,Paris,FR\n"
            + "Bob Durand,DE89370400440532013000,COBADEFFXXX,20,E2E-2,Invoice 2,,,,,\n"
            + "Carla Rossi,IT60X0542811101000000123456,BPMOIT22,\"5,25\",E2E-3,,,,,Milano,IT\n";
    static final String DD = "name,IBAN,BIC,amount,end_to_end_id,information,mandate_id,mandate_signature_date,sequence_type\n"
            + "Alice Martin,FR7630006000011234567890189,AGRIFRPP,30.00,DD-1,Subscription,M-1,2024-01-15,RCUR\n"
            + "Bob Durand,DE89370400440532013000,,12.10,DD-2,,M-2,2024-02-01,FRST\n";

    @TempDir
    Path dir;

    final List<String> results = new ArrayList<>();
    final GenerationView view = new GenerationView() {
        @Override
        public void showSuccessMessage(String message, String path) {
            results.add("ok " + path);
        }

        @Override
        public void showTableResult(List<String> data) {
            results.add("table " + data.get(0) + " " + data.get(1));
        }

        @Override
        public void showErrorMessage(String message) {
            results.add("error " + message);
        }
    };

    @BeforeEach
    void config() throws Exception {
        Path config = dir.resolve("config.json");
        Files.writeString(config, "{\"name\":\"ACME SARL\",\"iban\":\"FR76 3000 4000 0312 3456 7890 143\",\"bic\":\"BNPAFRPP\","
                + "\"initiatingPartyName\":\"ACME SARL\",\"initiatingPartyId\":\"12345678901234\",\"initiatingPartySchemeCode\":\"SRET\","
                + "\"town\":\"Lyon\",\"country\":\"FR\","
                + "\"directDebitCreditor\":{\"name\":\"ACME SARL\",\"iban\":\"FR7630004000031234567890143\",\"bic\":\"BNPAFRPP\","
                + "\"creditorId\":\"FR72ZZZ123456\"}}");
        System.setProperty("sepa.config.file", config.toString());
    }

    private Path write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text);
    }

    @Test
    void creditTransfersPassTheirSchemaWithCountAndTotal() throws Exception {
        Path csv = write("ct.csv", CT);
        SepaFileGenerator generator = new SepaFileGenerator(view);
        for (PainVersion version : new PainVersion[] {PainVersion.PAIN_001_001_03, PainVersion.PAIN_001_001_09, PainVersion.PAIN_001_001_02}) {
            results.clear();
            Path out = dir.resolve(version.getSchemaId() + ".xml");
            generator.generate(csv.toString(), out.toString(), LocalDate.now(), version);
            assertEquals(List.of("table 3 35.75", "ok " + out), results, version.name());
            assertEquals(ExternalXmlValidationOutcome.Result.VALID,
                    generator.validateExternalXml(out.toString(), dir.resolve("r.html").toString()).getResult());
        }
        assertTrue(Files.readString(dir.resolve("pain.001.001.09.xml")).contains("<BICFI>AGRIFRPP</BICFI>"));
    }

    @Test
    void excelInputGeneratesTheSameFile() throws Exception {
        Path xlsx = dir.resolve("ct.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
            Sheet sheet = workbook.createSheet();
            String[] lines = CT.split("\n");
            for (int r = 0; r < lines.length; r++) {
                Row row = sheet.createRow(r);
                String[] cells = lines[r].replace("\"5,25\"", "5.25").split(",", -1);
                for (int c = 0; c < cells.length; c++) {
                    if (r > 0 && c == 3) {
                        row.createCell(c).setCellValue(Double.parseDouble(cells[c]));
                    } else {
                        row.createCell(c).setCellValue(cells[c]);
                    }
                }
            }
            workbook.write(out);
        }
        Path out = dir.resolve("excel.xml");
        new SepaFileGenerator(view).generate(xlsx.toString(), out.toString(), LocalDate.now(), PainVersion.PAIN_001_001_03);
        assertEquals(List.of("table 3 35.75", "ok " + out), results);
    }

    @Test
    void excelFormulaAmountIsReadAsExcelShowsIt() throws Exception {
        Path xlsx = dir.resolve("formula.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
            Sheet sheet = workbook.createSheet();
            String[] lines = CT.replace("\"5,25\"", "5.25").split("\n");
            for (int r = 0; r < lines.length; r++) {
                String[] cells = lines[r].split(",", -1);
                Row row = sheet.createRow(r);
                for (int c = 0; c < cells.length; c++) {
                    row.createCell(c).setCellValue(cells[c]);
                }
            }
            // Excel shows 20; the double behind it is 20.000000000000004.
            sheet.getRow(2).getCell(3).setCellFormula("32.2-12.2");
            workbook.write(out);
        }
        ValidationReportOutcome report = new SepaFileGenerator(view).exportValidationReport(xlsx.toString(),
                dir.resolve("formula.html").toString(), LocalDate.now(), PainVersion.PAIN_001_001_03);
        assertEquals(0, report.getErrorCount(), report.getMessage());
    }

    @Test
    void mappingOfOtherColumnsGeneratesAndIsPreselectedForTheNextFile() throws Exception {
        String other = "Payee;Account;Bank;Sum;Ref\n"
                + "Alice Martin;FR7630006000011234567890189;AGRIFRPP;10.50;E2E-1\n"
                + "Bob Durand;DE89370400440532013000;COBADEFFXXX;20;E2E-2\n";
        SepaFileGenerator generator = new SepaFileGenerator(view);
        MappingStore store = new MappingStore(dir.resolve("mappings.json").toFile());
        ImportMapping saved = store.save(ImportMapping.create("Bank export", PaymentKind.CREDIT_TRANSFER,
                Map.of("name", "Payee", "IBAN", "Account", "BIC", "Bank", "amount", "Sum", "end_to_end_id", "Ref")));
        // A second file with the same headers: the form preselects the one mapping that fits, of its payment type only.
        Path second = write("second.csv", other);
        List<String> headers = generator.readSourceHeaders(second.toString());
        ImportMapping preselected = FormPanel.suggestedMapping(store, PaymentKind.CREDIT_TRANSFER, headers);
        assertEquals(saved.getId(), preselected.getId());
        assertNull(FormPanel.suggestedMapping(store, PaymentKind.DIRECT_DEBIT, headers));
        assertNull(FormPanel.suggestedMapping(store, PaymentKind.CREDIT_TRANSFER, List.of(CT_HEADER.split(","))));

        Path out = dir.resolve("mapped.xml");
        generator.generateWithMapping(second.toString(), out.toString(), LocalDate.now(),
                PainVersion.PAIN_001_001_03, preselected);
        assertEquals(List.of("table 2 30.50", "ok " + out), results);
        assertEquals(ExternalXmlValidationOutcome.Result.VALID,
                generator.validateExternalXml(out.toString(), dir.resolve("r.html").toString()).getResult());
    }

    @Test
    void invalidIbanIsRefusedAndListedInTheReport() throws Exception {
        Path csv = write("bad.csv", CT.replace("DE89370400440532013000", "DE89370400440532013001"));
        SepaFileGenerator generator = new SepaFileGenerator(view);
        Path out = dir.resolve("bad.xml");
        generator.generate(csv.toString(), out.toString(), LocalDate.now(), PainVersion.PAIN_001_001_03);
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("error ") && results.get(0).contains("IBAN"), results.get(0));
        assertFalse(Files.exists(out));

        Path html = dir.resolve("report.html");
        ValidationReportOutcome report = generator.exportValidationReport(csv.toString(), html.toString(),
                LocalDate.now(), PainVersion.PAIN_001_001_03);
        assertEquals(1, report.getErrorCount(), report.getMessage());
        String page = Files.readString(html);
        assertTrue(page.contains(">IBAN<") && page.contains("The IBAN is not valid"), page);
    }

    @Test
    void reportKeepsLineNumbersAfterAnUnreadableLine() throws Exception {
        String[] lines = CT.replace("DE89370400440532013000", "DE89370400440532013001").split("\n");
        // Line 2 has a stray field and cannot be read; Bob's bad IBAN is still on line 3.
        Path csv = write("shifted.csv", lines[0] + "\n" + lines[1] + ",extra\n" + lines[2] + "\n" + lines[3] + "\n");
        List<Integer> rows = new ArrayList<>();
        for (Diagnostic d : new FileValidationDiagnostics().analyze(csv.toString(), LocalDate.now()).getDiagnostics()) {
            rows.add(d.getRow());
        }
        assertEquals(List.of(2, 3), rows);
    }

    @Test
    void brokenFileIsInvalidWithAReport() throws Exception {
        Path csv = write("ct.csv", CT);
        Path out = dir.resolve("ct.xml");
        SepaFileGenerator generator = new SepaFileGenerator(view);
        generator.generate(csv.toString(), out.toString(), LocalDate.now(), PainVersion.PAIN_001_001_03);
        Path broken = write("broken.xml", Files.readString(out).replaceFirst("<MsgId>[^<]*</MsgId>", ""));
        ExternalXmlValidationOutcome outcome = generator.validateExternalXml(broken.toString(),
                dir.resolve("invalid.html").toString());
        assertEquals(ExternalXmlValidationOutcome.Result.INVALID, outcome.getResult());
        assertTrue(Files.readString(Path.of(outcome.getHtmlReportPath())).contains("MsgId"));
    }

    @Test
    void addressReadinessClassifiesTheGeneratedFile() throws Exception {
        Path csv = write("ct.csv", CT);
        Path out = dir.resolve("ct.xml");
        SepaFileGenerator generator = new SepaFileGenerator(view);
        generator.generate(csv.toString(), out.toString(), LocalDate.now(), PainVersion.PAIN_001_001_09);
        AddressReadinessOutcome outcome = generator.analyzeAddressReadiness(out.toString(),
                dir.resolve("readiness.html").toString());
        assertEquals(AddressReadinessOutcome.Result.COMPLETED, outcome.getResult(), outcome.getMessage());
        assertTrue(outcome.isXsdValid());
        // Debtor and two creditors carry an address; Bob has none.
        assertTrue(outcome.getAddressOccurrences() >= 3, "" + outcome.getAddressOccurrences());
        assertNotNull(outcome.getHtmlReportPath());
    }

    @Test
    void commandLineGeneratesBothKinds() throws Exception {
        Path ct = write("ct.csv", CT);
        Path dd = write("dd.csv", DD);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(out, true, StandardCharsets.UTF_8);
        CommandLineGeneration cli = new CommandLineGeneration(print, print);
        assertEquals(0, cli.run(new String[] {ct.toString(), dir.resolve("ct.xml").toString(), "--version=09"}), out.toString());
        for (String version : new String[] {"08", "02"}) {
            Path xml = dir.resolve("dd" + version + ".xml");
            assertEquals(0, new CommandLineGeneration(print, print).run(new String[] {dd.toString(), xml.toString(),
                    "--type=dd", "--version=" + version, "--date=" + LocalDate.now().plusDays(5)}), out.toString());
            String text = Files.readString(xml);
            // FRST comes before RCUR whatever the row order: one payment block per sequence type.
            assertTrue(text.indexOf("<SeqTp>FRST</SeqTp>") < text.indexOf("<SeqTp>RCUR</SeqTp>"));
            assertTrue(text.contains("<Id>NOTPROVIDED</Id>"));
        }
        assertTrue(out.toString().contains("2 transaction(s), total 42.10 EUR"), out.toString());
        assertEquals(1, new CommandLineGeneration(print, print).run(new String[] {dd.toString(), dir.resolve("x.xml").toString()}));
        assertTrue(out.toString().contains("--type=dd"));
    }
}
