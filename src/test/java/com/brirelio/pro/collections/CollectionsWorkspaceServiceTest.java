package com.brirelio.pro.collections;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;
import com.brirelio.model.dd.SequenceType;
import com.brirelio.pro.collections.export.CollectionValidationException;
import com.brirelio.pro.collections.export.ExportArchive;
import com.brirelio.pro.collections.export.ExportOutcome;
import com.brirelio.pro.collections.imports.AmountImportLine;
import com.brirelio.pro.collections.imports.AmountImportMapping;
import com.brirelio.pro.collections.imports.AmountImportPlan;
import com.brirelio.pro.collections.imports.CustomerImportMapping;
import com.brirelio.pro.collections.imports.CustomerImportPlan;
import com.brirelio.pro.collections.imports.CustomerImportRow;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.collections.repeat.RepeatPlan;
import com.brirelio.pro.collections.store.CollectionsStore;
import com.brirelio.pro.collections.store.WorkspaceLockedException;
import com.brirelio.pro.collections.ui.ImportFileReader;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.pro.schema.XsdValidator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class CollectionsWorkspaceServiceTest {

    @TempDir
    Path dir;

    private final CreditorProfile creditor = new CreditorProfile("cred-1", "Main", "ACME SARL",
            "DE89370400440532013000", "COBADEFFXXX", "DE98ZZZ09999999999", 0, 0);
    private final String date = LocalDate.now().plusDays(5).toString();
    private CollectionsWorkspaceService service;

    @BeforeEach
    void open() throws Exception {
        service = openService();
    }

    @AfterEach
    void close() throws Exception {
        service.close();
    }

    private CollectionsWorkspaceService openService() throws Exception {
        return CollectionsWorkspaceService.open(new CollectionsStore(dir.resolve("ws")),
                id -> creditor.getId().equals(id) ? creditor : null);
    }

    private Mandate addMandate(String name, String reference, String iban) throws Exception {
        NewCustomerMandate input = new NewCustomerMandate();
        input.creditorProfileId = creditor.getId();
        input.customerName = name;
        input.mandateReference = reference;
        input.debtorIban = iban;
        input.signatureDate = LocalDate.now().minusMonths(2);
        input.scheme = DirectDebitScheme.CORE;
        return service.addCustomerWithMandate(input);
    }

    private CollectionBatch draft(Mandate... mandates) throws Exception {
        List<DraftLineInput> lines = new ArrayList<>();
        for (Mandate mandate : mandates) {
            lines.add(new DraftLineInput(mandate.getId(), "12,50", "Subscription", SequenceType.RCUR));
        }
        return service.createDraft(creditor.getId(), null, LocalDate.parse(date), DirectDebitScheme.CORE,
                DirectDebitVersion.PAIN_008_001_08, lines);
    }

    private CustomerImportTable csv(String text) throws Exception {
        Path file = dir.resolve("import.csv");
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return new ImportFileReader().readCustomerImportTable(file.toString());
    }

    @Test
    void workspaceSurvivesRestartAndSecondInstanceIsRefused() throws Exception {
        addMandate("Anna Meyer", "M-1", "FR1420041010050500013M02606");
        assertThrows(WorkspaceLockedException.class, this::openService);
        service.close();
        service = openService();
        assertEquals(1, service.snapshot().mandates().size());
        assertTrue(new String(Files.readAllBytes(dir.resolve("ws/workspace.json")), StandardCharsets.UTF_8)
                .contains("\"formatVersion\": 1"));
    }

    @Test
    void mandateUsedByDraftCannotBeRemoved() throws Exception {
        Mandate used = addMandate("Anna Meyer", "M-1", "FR1420041010050500013M02606");
        CollectionBatch batch = draft(used);
        assertThrows(CollectionValidationException.class, () -> service.removeCustomerWithMandate(used.getId()));
        service.deleteDraft(batch.getId());
        service.removeCustomerWithMandate(used.getId());
        assertTrue(service.snapshot().customers().isEmpty());
    }

    @Test
    void customerImportShowsBadIbanAsProblem() throws Exception {
        CustomerImportTable table = csv("Customer name;Mandate reference;Debtor IBAN;Signature date\n"
                + "Anna Meyer;M-10;FR1420041010050500013M02606;15/01/2024\n"
                + "Bob Stone;M-11;DE00370400440532013000;2024-01-15\n");
        CustomerImportMapping mapping = CustomerImportMapping.suggest(table.getHeaders());
        CustomerImportPlan plan = service.previewCustomerImport(creditor.getId(), table, mapping);
        assertEquals(CustomerImportRow.Kind.NEW, plan.getRows().get(0).getKind());
        assertEquals(CustomerImportRow.Kind.INVALID, plan.getRows().get(1).getKind());
        assertEquals(3, plan.getRows().get(1).getRowNumber());
        assertTrue(plan.getRows().get(1).getIssues().get(0).getMessage().contains("IBAN"));
        assertEquals(1, service.applyCustomerImport(creditor.getId(), table, mapping, plan, Set.of())
                .getCreatedMandates());
    }

    @Test
    void importReaderReadsExcelDatesAndAmounts() throws Exception {
        Path file = dir.resolve("customers.xlsx");
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook()) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("Signature date");
            sheet.getRow(0).createCell(1).setCellValue("Default amount");
            org.apache.poi.ss.usermodel.Cell date = sheet.createRow(2).createCell(0);
            date.setCellValue(LocalDate.of(2024, 1, 15));
            org.apache.poi.ss.usermodel.CellStyle style = book.createCellStyle();
            style.setDataFormat(book.createDataFormat().getFormat("dd/mm/yyyy"));
            date.setCellStyle(style);
            sheet.getRow(2).createCell(1).setCellValue(12.5);
            try (java.io.OutputStream out = Files.newOutputStream(file)) {
                book.write(out);
            }
        }
        CustomerImportTable table = new ImportFileReader().readCustomerImportTable(file.toString());
        assertEquals(List.of("Signature date", "Default amount"), table.getHeaders());
        assertEquals(3, table.getRows().get(0).getNumber());
        assertEquals(List.of("2024-01-15", "12.5"), table.getRows().get(0).getCells());
    }

    @Test
    void amountImportUpdatesDraftLine() throws Exception {
        Mandate mandate = addMandate("Anna Meyer", "M-1", "FR1420041010050500013M02606");
        draft(mandate);
        CustomerImportTable table = csv("Mandate reference,Amount\nM-1,40.00\n");
        List<AmountImportLine> lines = List.of(new AmountImportLine(mandate.getId(), "12.50", null, true));
        AmountImportPlan plan = service.previewAmountImport(creditor.getId(), lines, table,
                AmountImportMapping.suggest(table.getHeaders()));
        Map<String, AmountImportLine> changed = plan.applyTo(lines, Set.of(2));
        assertEquals("40.00", changed.get(mandate.getId()).getAmount());
    }

    @Test
    void exportArchivesValidFileThenHistoryAndRepeat() throws Exception {
        Mandate anna = addMandate("Anna Meyer", "M-1", "FR1420041010050500013M02606");
        Mandate bob = addMandate("Bob Stone", "M-2", "NL91ABNA0417164300");
        CollectionBatch batch = draft(anna, bob);
        assertFalse(service.reviewDraft(batch.getId()).hasErrors());

        Path target = dir.resolve("out/collection.xml");
        ExportOutcome outcome = service.exportDraft(batch.getId(), target);
        assertTrue(outcome.isSavedToDestination());
        String sha = outcome.getRecord().getSha256();
        assertEquals(ExportArchive.sha256(target), sha);
        assertEquals(sha.toLowerCase(), sha);
        assertTrue(new XsdValidator().validate(target,
                SepaSchema.forDirectDebitVersion(outcome.getRecord().getVersion())).isValid());

        // history: copy, mark uploaded
        String exportId = outcome.getRecord().getId();
        assertTrue(service.saveCopyOfOriginal(exportId, dir.resolve("copy.xml")).isSavedToDestination());
        assertTrue(service.setUploadReported(exportId, true).isUploadReported());

        // the reference of an exported mandate is locked
        NewCustomerMandate edit = new NewCustomerMandate();
        edit.customerName = "Anna Meyer";
        edit.mandateReference = "M-1-NEW";
        edit.debtorIban = anna.getDebtorIban();
        edit.signatureDate = LocalDate.parse(anna.getSignatureDate());
        edit.scheme = DirectDebitScheme.CORE;
        assertThrows(CollectionValidationException.class, () -> service.updateCustomerWithMandate(anna.getId(), edit));

        // a new draft on the same mandate and date is flagged as a possible duplicate
        CollectionBatch again = draft(anna);
        assertTrue(service.reviewDraft(again.getId()).requiresDuplicateAcknowledgement());

        // repeat
        RepeatPlan plan = service.planRepeat(batch.getId());
        assertEquals(2, plan.getLines().size());
        List<DraftLineInput> lines = new ArrayList<>();
        for (RepeatPlan.Line line : plan.getLines()) {
            lines.add(new DraftLineInput(line.getMandate().getId(), line.getAmount(), line.getRemittance(),
                    line.getSequenceType()));
        }
        CollectionBatch repeat = service.createRepeatDraft(batch.getId(), null, plan.getSuggestedDate(),
                batch.getVersion(), lines);
        assertEquals(batch.getId(), repeat.getSourceBatchId());

        // an altered archive is refused
        Files.write(outcome.getArchivedFile(), "<x/>".getBytes(StandardCharsets.UTF_8));
        assertThrows(java.io.IOException.class, () -> service.saveCopyOfOriginal(exportId, dir.resolve("c2.xml")));
    }
}
