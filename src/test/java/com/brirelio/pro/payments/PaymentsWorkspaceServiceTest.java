package com.brirelio.pro.payments;

import com.brirelio.model.PainVersion;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.store.CollectionsStore;
import com.brirelio.pro.collections.store.WorkspaceLockedException;
import com.brirelio.pro.collections.ui.ImportFileReader;
import com.brirelio.pro.payments.export.PaymentExportOutcome;
import com.brirelio.pro.payments.imports.BeneficiaryImportMapping;
import com.brirelio.pro.payments.imports.BeneficiaryImportPlan;
import com.brirelio.pro.payments.imports.ImportKind;
import com.brirelio.pro.payments.imports.PaymentImportMapping;
import com.brirelio.pro.payments.imports.PaymentImportPlan;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentBatchStatus;
import com.brirelio.pro.payments.model.PaymentDestinationState;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.pro.payments.repeat.PaymentRepeatPlan;
import com.brirelio.pro.payments.review.PaymentReview;
import com.brirelio.pro.payments.store.PaymentsStore;
import com.brirelio.pro.profile.DebtorProfile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The payments jobs through PaymentsWorkspaceService and its planners, in a temporary store. */
class PaymentsWorkspaceServiceTest {

    @TempDir
    Path dir;
    private final DebtorProfile debtor = DebtorProfile.create("Acme", "Acme GmbH",
            "DE89370400440532013000", "COBADEFFXXX", "Acme GmbH", (String) null, null);
    private final LocalDate date = LocalDate.now().plusDays(3);
    private PaymentsWorkspaceService service;

    @BeforeEach
    void open() throws Exception {
        System.setProperty(PaymentsStore.DIRECTORY_PROPERTY, dir.resolve("payments").toString());
        System.setProperty(CollectionsStore.DIRECTORY_PROPERTY, dir.resolve("collections").toString());
        service = open(PaymentsStore.defaultDirectory());
    }

    private PaymentsWorkspaceService open(Path store) throws Exception {
        return PaymentsWorkspaceService.open(new PaymentsStore(store),
                id -> debtor.getId().equals(id) ? debtor : null);
    }

    @AfterEach
    void close() throws Exception {
        service.close();
    }

    private Beneficiary add(String name, String iban, String bic) throws Exception {
        return service.addBeneficiary(new BeneficiaryInput(name, iban, bic));
    }

    private PaymentBatch draft(PainVersion version, Beneficiary... paid) throws Exception {
        List<PaymentLineInput> lines = new ArrayList<>();
        for (Beneficiary b : paid) {
            lines.add(new PaymentLineInput(b.getId(), "100.50", "Invoice " + b.getName()));
        }
        return service.createDraft(debtor.getId(), null, date, version, lines);
    }

    private PaymentExportRecord export(PaymentBatch batch, Set<String> confirmed) throws Exception {
        PaymentExportOutcome outcome = service.exportDraft(batch.getId(),
                dir.resolve(batch.getId() + ".xml"), confirmed);
        assertTrue(outcome.isSavedToDestination(), outcome.getDestinationProblem());
        return outcome.getRecord();
    }

    private CustomerImportTable csv(String text) throws Exception {
        Path file = Files.writeString(dir.resolve("import" + text.hashCode() + ".csv"), text);
        return new ImportFileReader().readCustomerImportTable(file.toString());
    }

    @Test
    void openHoldsTheLockAndKeepsTheWorkspaceOnDisk() throws Exception {
        add("Bolt Supplies", "FR1420041010050500013M02606", null);
        assertThrows(WorkspaceLockedException.class, () -> open(PaymentsStore.defaultDirectory()));
        service.close();
        service = open(PaymentsStore.defaultDirectory());
        assertEquals("Bolt Supplies", service.snapshot().beneficiaries().get(0).getName());
        assertTrue(Files.readString(PaymentsStore.defaultDirectory().resolve("workspace.json"))
                .contains("\"formatVersion\": 1"));
    }

    @Test
    void beneficiaryUsedByADraftCannotBeRemoved() throws Exception {
        Beneficiary bolt = add("Bolt Supplies", "FR1420041010050500013M02606", null);
        Beneficiary kept = add("Nord Staff", "NL91ABNA0417164300", "ABNANL2A");
        assertEquals("Bolt Trading", service.updateBeneficiary(bolt.getId(),
                new BeneficiaryInput("Bolt Trading", bolt.getIban(), null)).getName());
        PaymentBatch batch = draft(null, bolt);
        assertThrows(PaymentValidationException.class, () -> service.removeBeneficiary(bolt.getId()));
        service.removeBeneficiary(kept.getId());
        service.deleteDraft(batch.getId());
        service.removeBeneficiary(bolt.getId());
        assertTrue(service.snapshot().beneficiaries().isEmpty());
    }

    @Test
    void beneficiaryImportAddsAndUpdates() throws Exception {
        BeneficiaryInput bolt = new BeneficiaryInput("Bolt Supplies", "FR1420041010050500013M02606", null);
        bolt.reference = "B-1";
        service.addBeneficiary(bolt);
        CustomerImportTable table = csv("Beneficiary name;Reference;IBAN;BIC\n"
                + "Bolt Supplies;B-1;BE68539007547034;\n"
                + "Nord Staff;N-1;NL91ABNA0417164300;ABNANL2A\n");
        BeneficiaryImportMapping mapping = BeneficiaryImportMapping.suggest(table.getHeaders());
        BeneficiaryImportPlan plan = service.previewBeneficiaryImport(table, mapping);
        assertEquals(1, plan.count(ImportKind.NEW));
        assertEquals(1, plan.count(ImportKind.UPDATE));
        service.applyBeneficiaryImport(table, mapping, plan, List.of(plan.getRows().get(0).getRowNumber()), true);
        assertEquals("BE68539007547034", service.snapshot().beneficiaries().get(0).getIban());
        assertEquals(2, service.snapshot().beneficiaries().size());
    }

    @Test
    void draftsDefaultToPain09AndTakeImportedPayments() throws Exception {
        Beneficiary bolt = add("Bolt Supplies", "FR1420041010050500013M02606", null);
        PaymentBatch batch = draft(null);
        assertEquals(PainVersion.PAIN_001_001_09, batch.getVersion());
        assertEquals("Payments " + date, batch.getName());
        CustomerImportTable table = csv("IBAN;Amount;Remittance\n"
                + "FR1420041010050500013M02606;12.30;March\n");
        PaymentImportMapping mapping = PaymentImportMapping.suggest(table.getHeaders());
        PaymentImportPlan plan = service.previewPaymentImport(batch.getId(), table, mapping);
        service.applyPaymentImport(batch.getId(), table, mapping, plan, false, false);
        PaymentBatch updated = service.snapshot().findBatch(batch.getId());
        assertEquals(bolt.getId(), updated.getLines().get(0).getBeneficiaryId());
        assertEquals("12.30", updated.total().toPlainString());
        service.updateDraft(batch.getId(), "March", date, PainVersion.PAIN_001_001_03,
                List.of(new PaymentLineInput(bolt.getId(), "7", null)));
        assertEquals(PainVersion.PAIN_001_001_03, service.snapshot().findBatch(batch.getId()).getVersion());
    }

    @Test
    void reviewExportHistoryAndRepeat() throws Exception {
        Beneficiary bolt = add("Bolt Supplies", "FR1420041010050500013M02606", null);
        PaymentBatch batch = draft(null, bolt);
        PaymentReview review = service.reviewDraft(batch.getId());
        assertFalse(review.hasErrors(), review.getFindings().toString());
        PaymentExportRecord record = export(batch, Collections.emptySet());
        assertEquals(PaymentBatchStatus.EXPORTED, service.snapshot().findBatch(batch.getId()).getStatus());
        assertEquals(PaymentDestinationState.SAVED, record.getDestinationState());
        assertTrue(Files.readString(dir.resolve(batch.getId() + ".xml")).contains("pain.001.001.09"));

        Path copy = dir.resolve("copy.xml");
        service.saveCopyOfOriginal(record.getId(), copy);
        assertArrayEquals(service.readOriginal(record.getId()), Files.readAllBytes(copy));
        assertTrue(service.setUploadReported(record.getId(), true).isUploadReported());

        PaymentRepeatPlan plan = service.planRepeat(batch.getId());
        assertEquals(1, plan.getLines().size());
        assertThrows(PaymentValidationException.class, () -> service.createRepeatDraft(batch.getId(),
                null, LocalDate.now().minusDays(1), null, List.of(), false));
        PaymentBatch repeat = service.createRepeatDraft(batch.getId(), null, plan.getSuggestedDate(),
                null, List.of(new PaymentLineInput(bolt.getId(), plan.getLines().get(0).getAmount(), null)),
                false);
        assertEquals(batch.getId(), repeat.getSourceBatchId());
    }

    @Test
    void pain03ExportPassesItsSchema() throws Exception {
        PaymentBatch batch = draft(PainVersion.PAIN_001_001_03,
                add("Nord Staff", "NL91ABNA0417164300", "ABNANL2A"));
        PaymentExportRecord record = export(batch, null);
        assertEquals(PainVersion.PAIN_001_001_03, record.getVersion());
        assertTrue(new String(service.readOriginal(record.getId())).contains("pain.001.001.03"));
    }

    @Test
    void changedBankDetailsMustBeConfirmedBeforeTheNextExport() throws Exception {
        Beneficiary bolt = add("Bolt Supplies", "FR1420041010050500013M02606", null);
        export(draft(null, bolt), null);
        service.updateBeneficiary(bolt.getId(), new BeneficiaryInput(bolt.getName(), "BE68539007547034", null));
        PaymentBatch next = draft(null, bolt);
        PaymentReview review = service.reviewDraft(next.getId());
        assertTrue(review.requiresBankDetailConfirmation());
        assertThrows(PaymentValidationException.class, () -> export(next, Collections.emptySet()));
        assertNull(service.snapshot().findBatch(next.getId()).getExportId());
        export(next, review.bankDetailConfirmationKeys());
    }
}
