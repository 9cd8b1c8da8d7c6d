package com.brirelio.pro.migration.convert;

import com.brirelio.pro.migration.extract.MigrationExtractionResult;
import com.brirelio.pro.migration.extract.MigrationSourceLocation;
import com.brirelio.pro.migration.model.MigrationContactDetails;
import com.brirelio.pro.migration.model.MigrationDateAndPlaceOfBirth;
import com.brirelio.pro.migration.model.MigrationDocument;
import com.brirelio.pro.migration.model.MigrationGroupHeader;
import com.brirelio.pro.migration.model.MigrationIdEntry;
import com.brirelio.pro.migration.model.MigrationMonetaryAmount;
import com.brirelio.pro.migration.model.MigrationNamedValue;
import com.brirelio.pro.migration.model.MigrationParty;
import com.brirelio.pro.migration.model.MigrationPartyIdentification;
import com.brirelio.pro.migration.model.MigrationPaymentGroup;
import com.brirelio.pro.migration.model.MigrationPaymentTypeInfo;
import com.brirelio.pro.migration.model.MigrationRegulatoryReporting;
import com.brirelio.pro.migration.model.MigrationTransaction;
import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Inspects an extracted credit-transfer document against the pain.001.001.09 target, the
 * credit-transfer sibling of {@link Pain08TargetMapper}. It collects blocking findings for data
 * the target cannot carry or that SEPA does not allow (non-EUR or non-positive amounts, missing
 * required parties, non-SEPA service level, a charge bearer other than SLEV, unsupported
 * identifiers and contact details), normalization notes, the payment information id of each
 * group and the recomputed count and control sum.
 */
final class Pain09TargetMapper {

    private static final String SEPA = "SEPA";
    private static final String SLEV = "SLEV";
    private static final String EUR = "EUR";
    static final String TARGET_LABEL = "pain.001.001.09";
    /** Max35Text: the length limit of a payment information id. */
    private static final int MAX_ID_LENGTH = 35;

    /** The authorisation codes pain.001.001.09 knows; anything else is written as proprietary. */
    static final Set<String> AUTHORISATION_CODES = new HashSet<>(Arrays.asList("AUTH", "FDET", "FSUM", "ILEV"));

    /** The contact detail children accepted by the target. */
    private static final Set<String> CONTACT_WHITELIST = new HashSet<>(Arrays.asList(
            "NmPrfx", "Nm", "PhneNb", "MobNb", "FaxNb", "EmailAdr"));

    /** The inspection result. */
    static final class Plan {
        /** True exactly when no finding is blocking. */
        final boolean eligible;
        final List<MigrationConversionFinding> findings;
        /** Entry i belongs to payment group i + 1. */
        final List<String> resolvedPaymentInformationIds;
        final int recomputedTransactionCount;
        final BigDecimal recomputedControlSum;

        private Plan(boolean eligible, List<MigrationConversionFinding> findings,
                List<String> resolvedPaymentInformationIds, int recomputedTransactionCount,
                BigDecimal recomputedControlSum) {
            this.eligible = eligible;
            this.findings = findings;
            this.resolvedPaymentInformationIds = resolvedPaymentInformationIds;
            this.recomputedTransactionCount = recomputedTransactionCount;
            this.recomputedControlSum = recomputedControlSum;
        }
    }

    /**
     * A payment information id for a group that has none: {@code <messageId>-<groupIndex>}, the
     * message id shortened so the result fits Max35Text, and a further {@code -2}, {@code -3}, ...
     * until it is not among {@code usedIds}. A blank message id gives {@code PMTINF-<groupIndex>}.
     */
    static String derivePaymentInformationId(String messageId, int groupIndex, Set<String> usedIds) {
        String base = messageId == null || messageId.trim().isEmpty() ? "PMTINF" : messageId.trim();
        String suffix = "-" + groupIndex;
        String candidate = fit(base, suffix);
        for (int n = 2; usedIds != null && usedIds.contains(candidate); n++) {
            candidate = fit(base, suffix + "-" + n);
        }
        return candidate;
    }

    private static String fit(String base, String suffix) {
        int room = MAX_ID_LENGTH - suffix.length();
        return (base.length() > room ? base.substring(0, room) : base) + suffix;
    }

    /** Inspects the whole document. */
    Plan audit(MigrationExtractionResult extraction) {
        List<MigrationConversionFinding> findings = new ArrayList<>();
        MigrationDocument doc = extraction.getDocument();
        MigrationGroupHeader header = doc.getGroupHeader();
        MigrationSourceLocation docLoc = MigrationSourceLocation.document();

        requirePresent(header.getInitiatingParty() != null, findings, docLoc,
                ServiceText.t("migration.conversion.initiatingPartyMissing"));
        auditParty(header.getInitiatingParty(), findings, docLoc);
        for (String authorisation : header.getAuthorisations()) {
            if (!AUTHORISATION_CODES.contains(authorisation.trim())) {
                findings.add(MigrationConversionFinding.normalized(
                        MigrationConversionFindingCode.AUTHORISATION_AS_PROPRIETARY,
                        ServiceText.t("migration.conversion.authorisationAsProprietary"), docLoc));
            }
        }

        List<String> resolvedIds = new ArrayList<>();
        Set<String> usedIds = new HashSet<>();
        for (MigrationPaymentGroup group : doc.getPaymentGroups()) {
            if (group.getPaymentInformationId() != null && !group.getPaymentInformationId().trim().isEmpty()) {
                usedIds.add(group.getPaymentInformationId());
            }
        }
        boolean batchBookingDistributed = false;
        int groupIndex = 0;
        int txCount = 0;
        BigDecimal controlSum = BigDecimal.ZERO;

        for (MigrationPaymentGroup group : doc.getPaymentGroups()) {
            groupIndex++;
            MigrationSourceLocation groupLoc = MigrationSourceLocation.builder().paymentGroupIndex(groupIndex).build();
            String id = group.getPaymentInformationId();
            if (id == null || id.trim().isEmpty()) {
                id = derivePaymentInformationId(header.getMessageId(), groupIndex, usedIds);
                usedIds.add(id);
                findings.add(MigrationConversionFinding.normalized(
                        MigrationConversionFindingCode.PAYMENT_INFORMATION_ID_DERIVED,
                        ServiceText.t("migration.conversion.paymentInformationIdDerived", id), groupLoc));
            }
            resolvedIds.add(id);
            if (group.getBatchBooking() == null && header.getBatchBooking() != null && !batchBookingDistributed) {
                batchBookingDistributed = true;
                findings.add(MigrationConversionFinding.normalized(
                        MigrationConversionFindingCode.HEADER_BATCH_BOOKING_DISTRIBUTED,
                        ServiceText.t("migration.conversion.headerBatchBookingDistributed"), docLoc));
            }
            requirePresent(!isBlank(group.getRequestedExecutionDate()), findings, groupLoc,
                    ServiceText.t("migration.conversion.requestedExecutionDateMissing"));
            requirePresent(group.getDebtor() != null, findings, groupLoc,
                    ServiceText.t("migration.conversion.debtorMissing"));
            requirePresent(group.getDebtorAccount() != null, findings, groupLoc,
                    ServiceText.t("migration.conversion.debtorAccountMissing"));
            requirePresent(group.getDebtorAgent() != null, findings, groupLoc,
                    ServiceText.t("migration.conversion.debtorAgentMissing"));
            auditParty(group.getDebtor(), findings, groupLoc);
            auditParty(group.getUltimateDebtor(), findings, groupLoc);
            checkChargeBearer(group.getChargeBearer(), findings, groupLoc);
            auditPaymentType(group.getPaymentTypeInfo(), findings, groupLoc);
            boolean groupSepa = SEPA.equals(serviceLevel(group.getPaymentTypeInfo()));
            if (serviceLevel(group.getPaymentTypeInfo()) != null && !groupSepa) {
                findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.SERVICE_LEVEL_NOT_SEPA,
                        ServiceText.t("migration.conversion.groupServiceLevelNotSepa"), groupLoc));
            }

            for (MigrationTransaction tx : group.getTransactions()) {
                txCount++;
                MigrationSourceLocation txLoc = MigrationSourceLocation.builder()
                        .paymentGroupIndex(groupIndex).transactionIndex(tx.getGlobalIndex())
                        .endToEndId(tx.getEndToEndId()).build();
                controlSum = controlSum.add(auditAmount(tx.getInstructedAmount(), findings, txLoc));
                auditTransaction(tx, groupSepa, findings, txLoc);
            }
        }

        boolean eligible = true;
        for (MigrationConversionFinding f : findings) {
            if (f.isBlocking()) {
                eligible = false;
                break;
            }
        }
        return new Plan(eligible, findings, resolvedIds, txCount, controlSum);
    }

    private void auditTransaction(MigrationTransaction tx, boolean groupSepa,
            List<MigrationConversionFinding> findings, MigrationSourceLocation loc) {
        if (isBlank(tx.getEndToEndId())) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.MISSING_REQUIRED_TARGET_DATA,
                    ServiceText.t("migration.conversion.endToEndIdMissing"), loc));
        }
        String txLevel = serviceLevel(tx.getPaymentTypeInfo());
        if (txLevel != null && !SEPA.equals(txLevel)) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.SERVICE_LEVEL_NOT_SEPA,
                    ServiceText.t("migration.conversion.transactionServiceLevelNotSepa"), loc));
        } else if (txLevel == null && !groupSepa) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.SERVICE_LEVEL_MISSING,
                    ServiceText.t("migration.conversion.serviceLevelMissing"), loc));
        }
        auditPaymentType(tx.getPaymentTypeInfo(), findings, loc);
        checkChargeBearer(tx.getChargeBearer(), findings, loc);
        requirePresent(tx.getCreditor() != null, findings, loc,
                ServiceText.t("migration.conversion.creditorMissing"));
        requirePresent(tx.getCreditorAccount() != null, findings, loc,
                ServiceText.t("migration.conversion.creditorAccountMissing"));
        auditParty(tx.getCreditor(), findings, loc);
        auditParty(tx.getUltimateCreditor(), findings, loc);
        auditParty(tx.getUltimateDebtor(), findings, loc);
        if (tx.getRemittance() != null && tx.getRemittance().isOtherStructuredData()) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.UNCONVERTED_SOURCE_DATA,
                    ServiceText.t("migration.conversion.remittanceUnsupported"), loc));
        }
        for (MigrationRegulatoryReporting reporting : tx.getRegulatoryReporting()) {
            if (reporting.getDetailCount() > 1) {
                findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.UNCONVERTED_SOURCE_DATA,
                        ServiceText.t("migration.conversion.regulatoryDetailsUnsupported"), loc));
            }
        }
    }

    /** The trimmed, upper-cased service level code, the proprietary value as is, or null when absent. */
    private static String serviceLevel(MigrationPaymentTypeInfo pti) {
        if (pti == null) {
            return null;
        }
        if (!isBlank(pti.getServiceLevelCode())) {
            return pti.getServiceLevelCode().trim().toUpperCase(Locale.ROOT);
        }
        return isBlank(pti.getServiceLevelProprietary()) ? null : pti.getServiceLevelProprietary();
    }

    /** pain.001.001.09 has no clearing channel, so a legacy ClrChanl cannot be carried over. */
    private static void auditPaymentType(MigrationPaymentTypeInfo pti, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc) {
        if (pti != null && !isBlank(pti.getClearingChannel())) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.UNCONVERTED_SOURCE_DATA,
                    ServiceText.t("migration.conversion.clearingChannelUnsupported"), loc));
        }
    }

    private static void checkChargeBearer(String chargeBearer, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc) {
        if (!isBlank(chargeBearer) && !SLEV.equals(chargeBearer.trim().toUpperCase(Locale.ROOT))) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.CHARGE_BEARER_UNSUPPORTED,
                    ServiceText.t("migration.conversion.chargeBearerUnsupported"), loc));
        }
    }

    /** Requires a positive EUR amount; returns the value to fold into the control sum. */
    private static BigDecimal auditAmount(MigrationMonetaryAmount amount, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc) {
        if (amount == null || amount.getValue() == null || amount.getValue().signum() <= 0) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.AMOUNT_INVALID,
                    ServiceText.t("migration.conversion.amountInvalid"), loc));
            return BigDecimal.ZERO;
        }
        if (isBlank(amount.getCurrency()) || !EUR.equals(amount.getCurrency().trim().toUpperCase(Locale.ROOT))) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.CURRENCY_NOT_EUR,
                    ServiceText.t("migration.conversion.currencyNotEur"), loc));
        }
        return amount.getValue();
    }

    private static void requirePresent(boolean present, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc, String message) {
        if (!present) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.MISSING_REQUIRED_TARGET_DATA,
                    message, loc));
        }
    }

    /** Classifies every identifier entry, birth details and contact child of a party. */
    private static void auditParty(MigrationParty party, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc) {
        if (party == null) {
            return;
        }
        MigrationPartyIdentification id = party.getIdentification();
        if (id != null) {
            for (MigrationIdEntry entry : id.getEntries()) {
                IdentifierArmMapping.Arm arm = IdentifierArmMapping.classify(id.getKind(), entry);
                if (arm.blocking) {
                    findings.add(MigrationConversionFinding.blocking(
                            MigrationConversionFindingCode.IDENTIFIER_SCHEME_UNSUPPORTED,
                            ServiceText.t("migration.conversion.identifierSchemeUnsupported",
                                    arm.schemeLabel == null ? "unknown" : arm.schemeLabel, TARGET_LABEL), loc));
                } else if (arm.normalized) {
                    findings.add(MigrationConversionFinding.normalized(
                            MigrationConversionFindingCode.IDENTIFIER_SCHEME_MAPPED,
                            ServiceText.t("migration.conversion.identifierSchemeMapped", arm.schemeLabel), loc));
                }
            }
            MigrationDateAndPlaceOfBirth b = id.getDateAndPlaceOfBirth();
            if (b != null && (isBlank(b.getBirthDate()) || isBlank(b.getCityOfBirth())
                    || isBlank(b.getCountryOfBirth()))) {
                findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.MISSING_REQUIRED_TARGET_DATA,
                        ServiceText.t("migration.conversion.birthDetailsIncomplete"), loc));
            }
        }
        MigrationContactDetails contact = party.getContactDetails();
        if (contact != null) {
            for (MigrationNamedValue entry : contact.getEntries()) {
                if (!CONTACT_WHITELIST.contains(entry.getName())) {
                    findings.add(MigrationConversionFinding.blocking(
                            MigrationConversionFindingCode.CONTACT_DETAIL_UNSUPPORTED,
                            ServiceText.t("migration.conversion.contactDetailUnsupported",
                                    entry.getName() == null ? "unknown" : entry.getName(), TARGET_LABEL), loc));
                }
            }
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
