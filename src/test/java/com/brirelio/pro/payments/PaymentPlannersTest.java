package com.brirelio.pro.payments;

import com.brirelio.model.PainVersion;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.payments.export.PaymentDocumentBuilder;
import com.brirelio.pro.payments.imports.BeneficiaryImportMapping;
import com.brirelio.pro.payments.imports.BeneficiaryImportPlan;
import com.brirelio.pro.payments.imports.BeneficiaryImportPlanner;
import com.brirelio.pro.payments.imports.ImportKind;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.pro.payments.model.PaymentBatch;
import com.brirelio.pro.payments.model.PaymentBatchStatus;
import com.brirelio.pro.payments.model.PaymentLine;
import com.brirelio.pro.payments.model.PaymentsWorkspace;
import com.brirelio.pro.payments.repeat.PaymentRepeatPlanner;
import com.brirelio.pro.profile.DebtorProfile;
import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the payment planners and the document builder enforce. */
class PaymentPlannersTest {

    @Test
    void changedBankDetailsAreImportedOnlyWhenConfirmed() throws Exception {
        PaymentsWorkspace workspace = PaymentsWorkspace.empty();
        workspace.beneficiaries().add(new Beneficiary("b1", "Bolt Supplies",
                "FR1420041010050500013M02606", null, "B-1", null, null, null, 1L));
        CustomerImportTable table = new CustomerImportTable(List.of("Beneficiary name", "Reference", "IBAN"),
                List.of(new CustomerImportTable.Row(2, List.of("Bolt Supplies", "B-1", "BE68539007547034"))));
        BeneficiaryImportPlan plan = new BeneficiaryImportPlanner(new PaymentRules())
                .plan(workspace, table, BeneficiaryImportMapping.suggest(table.getHeaders()));
        assertEquals(ImportKind.UPDATE, plan.getRows().get(0).getKind());
        assertThrows(IllegalArgumentException.class,
                () -> plan.applyTo(workspace, Set.of(2), false, 2L, () -> "new"));
        assertEquals("FR1420041010050500013M02606", workspace.findBeneficiary("b1").getIban());
        assertEquals(1, plan.applyTo(workspace, Set.of(2), true, 2L, () -> "new").getUpdated());
        assertEquals("BE68539007547034", workspace.findBeneficiary("b1").getIban());
    }

    @Test
    void executionDatesAreNeverInThePast() {
        LocalDate today = LocalDate.now();
        PaymentBatch old = new PaymentBatch("p1", "d1", "January", today.minusMonths(3).toString(),
                PainVersion.PAIN_001_001_09, PaymentBatchStatus.DRAFT,
                List.of(new PaymentLine("l1", "b1", "10.00", null)), null, null, 1L, 1L);
        assertEquals(today, PaymentRepeatPlanner.suggestedDate(old, today));
        DebtorProfile debtor = new DebtorProfile("d1", "Acme", "Acme GmbH", "DE89370400440532013000",
                "COBADEFFXXX", "Acme GmbH", (String) null, null, 1L, 1L);
        PaymentsWorkspace workspace = PaymentsWorkspace.empty();
        workspace.beneficiaries().add(new Beneficiary("b1", "Bolt Supplies",
                "FR1420041010050500013M02606", null, null, null, null, null, 1L));
        List<PaymentIssue> issues = new PaymentDocumentBuilder().check(workspace, old, debtor);
        assertEquals(1, issues.size(), issues.toString());
    }
}
