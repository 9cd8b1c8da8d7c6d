package com.brirelio.pro.payments;

import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.PainVersion;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.ui.ImportFileReader;
import com.brirelio.pro.payments.export.PaymentExportOutcome;
import com.brirelio.pro.payments.imports.BeneficiaryImportMapping;
import com.brirelio.pro.payments.imports.BeneficiaryImportPlan;
import com.brirelio.pro.payments.imports.ImportKind;
import com.brirelio.pro.payments.imports.PaymentImportMapping;
import com.brirelio.pro.payments.imports.PaymentImportPlan;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.repeat.PaymentRepeatPlan;
import com.brirelio.pro.payments.store.PaymentsStore;
import com.brirelio.pro.profile.DebtorProfile;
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
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class PaymentsWorkspaceServiceTest {

    @TempDir
    Path dir;

    private final DebtorProfile debtor = new DebtorProfile("deb-1", "Main", "ACME SARL",
            "DE89370400440532013000", "COBADEFFXXX", "ACME SARL", (InitiatingPartyIdentifier) null, null, 0, 0);
    private final LocalDate date = LocalDate.now().plusDays(3);
    private PaymentsWorkspaceService service;

    @BeforeEach
    void open() throws Exception {
        service = PaymentsWorkspaceService.open(new PaymentsStore(dir.resolve("ws")),
                id -> debtor.getId().equals(id) ? debtor : null, dir.resolve("collections"));
    }

    @AfterEach
    void close() throws Exception {
        service.close();
    }

    private Beneficiary add(String name, String reference, String iban) throws Exception {
        BeneficiaryInput input = new BeneficiaryInput(name, iban, null);
        input.reference = reference;
        return service.addBeneficiary(input);
    }

    private PaymentBatch draft(PainVersion version, Beneficiary... beneficiaries) throws Exception {
        List<PaymentLineInput> lines = new ArrayList<>();
        for (Beneficiary beneficiary : beneficiaries) {
            lines.add(new PaymentLineInput(beneficiary.getId(), "25.00", "Invoice 7"));
        }
        return service.createDraft(debtor.getId(), null, date, version, lines);
    }

    private CustomerImportTable csv(String text) throws Exception {
        Path file = dir.resolve("import.csv");
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return new ImportFileReader().readCustomerImportTable(file.toString());
    }

    private PaymentExportOutcome export(PaymentBatch batch, Set<String> confirmed, String name) throws Exception {
        Path target = dir.resolve(name);
        PaymentExportOutcome outcome = service.exportDraft(batch.getId(), target, confirmed);
        assertTrue(new XsdValidator().validate(target, SepaSchema.forPainVersion(batch.getVersion())).isValid());
        return outcome;
    }

    @Test
    void beneficiaryUsedByDraftCannotBeRemoved() throws Exception {
        Beneficiary anna = add("Anna Meyer", "B-1", "FR1420041010050500013M02606");
        draft(PainVersion.PAIN_001_001_09, anna);
        assertThrows(PaymentValidationException.class, () -> service.removeBeneficiary(anna.getId()));
    }

    @Test
    void importsExportHistoryAndRepeat() throws Exception {
        Beneficiary anna = add("Anna Meyer", "B-1", "FR1420041010050500013M02606");
        CustomerImportTable beneficiaries = csv("Beneficiary name,Beneficiary reference,IBAN\n"
                + "Carl Berg,B-3,BE68539007547034\n");
        BeneficiaryImportMapping mapping = BeneficiaryImportMapping.suggest(beneficiaries.getHeaders());
        BeneficiaryImportPlan plan = service.previewBeneficiaryImport(beneficiaries, mapping);
        assertEquals(1, service.applyBeneficiaryImport(beneficiaries, mapping, plan, Set.of(), false).getCreated());

        PaymentBatch batch = draft(PainVersion.PAIN_001_001_09, anna);
        CustomerImportTable payments = csv("Beneficiary reference,Amount,Remittance\nB-3,99.00,Invoice 8\n");
        PaymentImportMapping paymentMapping = PaymentImportMapping.suggest(payments.getHeaders());
        PaymentImportPlan paymentPlan = service.previewPaymentImport(batch.getId(), payments, paymentMapping);
        assertEquals(1, service.applyPaymentImport(batch.getId(), payments, paymentMapping, paymentPlan,
                false, false).getAdded());
        assertFalse(service.reviewDraft(batch.getId()).hasErrors());

        PaymentExportOutcome outcome = export(batch, Set.of(), "out/payments.xml");
        String exportId = outcome.getRecord().getId();
        assertTrue(service.saveCopyOfOriginal(exportId, dir.resolve("copy.xml")).isSavedToDestination());
        assertTrue(service.setUploadReported(exportId, true).isUploadReported());

        PaymentRepeatPlan repeat = service.planRepeat(batch.getId());
        List<PaymentLineInput> lines = new ArrayList<>();
        for (PaymentRepeatPlan.Line line : repeat.getLines()) {
            lines.add(new PaymentLineInput(line.getBeneficiary().getId(), line.getAmount(), line.getRemittance()));
        }
        assertThrows(PaymentValidationException.class, () -> service.createRepeatDraft(batch.getId(), null,
                LocalDate.now().minusDays(1), null, lines, false));
        PaymentBatch again = service.createRepeatDraft(batch.getId(), null, repeat.getSuggestedDate(),
                PainVersion.PAIN_001_001_03, lines, false);
        assertEquals(2, again.getLines().size());
        export(again, Set.of(), "out/payments-03.xml");
    }

    @Test
    void bankDetailChangesNeedConfirmation() throws Exception {
        Beneficiary anna = add("Anna Meyer", "B-1", "FR1420041010050500013M02606");
        export(draft(PainVersion.PAIN_001_001_09, anna), Set.of(), "first.xml");

        CustomerImportTable table = csv("Beneficiary name,Beneficiary reference,IBAN\n"
                + "Anna Meyer,B-1,NL91ABNA0417164300\n");
        BeneficiaryImportMapping mapping = BeneficiaryImportMapping.suggest(table.getHeaders());
        BeneficiaryImportPlan plan = service.previewBeneficiaryImport(table, mapping);
        assertEquals(ImportKind.UPDATE, plan.getRows().get(0).getKind());
        assertTrue(plan.getRows().get(0).isBankDetailsChanged());
        assertThrows(PaymentValidationException.class,
                () -> service.applyBeneficiaryImport(table, mapping, plan, Set.of(2), false));
        assertEquals(1, service.applyBeneficiaryImport(table, mapping, plan, Set.of(2), true).getUpdated());

        PaymentBatch next = draft(PainVersion.PAIN_001_001_09, anna);
        assertThrows(PaymentValidationException.class,
                () -> service.exportDraft(next.getId(), dir.resolve("second.xml"), Set.of()));
        export(next, service.reviewDraft(next.getId()).bankDetailConfirmationKeys(), "second.xml");
    }
}
