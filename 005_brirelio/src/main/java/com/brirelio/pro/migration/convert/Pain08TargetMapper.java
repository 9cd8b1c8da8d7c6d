/*
 * Audits an extracted direct debit document against the pain.008.001.08 target and reports what
 * stands in the way of converting it. The audit walks the group header's initiating party, then
 * each payment group in source order, then each transaction in that group. Every helper appends to
 * one shared findings list instead of throwing, so findings follow document order. Along the way
 * it tracks the first usable scheme, the payment information ids already used, whether any agent
 * account was seen, and a running transaction count and control sum. The returned Plan is eligible
 * only when no finding reports itself as blocking.
 */
package com.brirelio.pro.migration.convert;

import com.brirelio.model.dd.CreditorIdValidator;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.MandateSignatureDateValidator;
import com.brirelio.pro.migration.extract.DirectDebitMigrationExtractionResult;
import com.brirelio.pro.migration.extract.MigrationSourceLocation;
import com.brirelio.pro.migration.model.MigrationAccount;
import com.brirelio.pro.migration.model.MigrationContactDetails;
import com.brirelio.pro.migration.model.MigrationDateAndPlaceOfBirth;
import com.brirelio.pro.migration.model.MigrationDirectDebitDocument;
import com.brirelio.pro.migration.model.MigrationDirectDebitGroup;
import com.brirelio.pro.migration.model.MigrationDirectDebitTransaction;
import com.brirelio.pro.migration.model.MigrationIdEntry;
import com.brirelio.pro.migration.model.MigrationMandate;
import com.brirelio.pro.migration.model.MigrationMandateAmendment;
import com.brirelio.pro.migration.model.MigrationMonetaryAmount;
import com.brirelio.pro.migration.model.MigrationNamedValue;
import com.brirelio.pro.migration.model.MigrationParty;
import com.brirelio.pro.migration.model.MigrationPartyIdentification;
import com.brirelio.pro.migration.model.MigrationPaymentTypeInfo;
import com.brirelio.service.i18n.ServiceText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Inspects a direct debit document against the supported pain.008.001.08 target. It never builds a target
 * envelope: it collects findings for source elements that prevent a conversion or need review, and
 * recomputes the transaction count and control sum.
 *
 * <p>Checked explicitly: a creditor scheme identifier with a valid SEPA creditor id per transaction, a
 * CORE/B2B/COR1 local instrument (COR1 normalized to CORE), SLEV as the only accepted charge bearer, a
 * mandate with id and a valid signature date, and a sequence type. Every identifier entry is classified
 * through {@link IdentifierArmMapping}.
 */
final class Pain08TargetMapper {

    /**
     * Most checks compare these constants with trimmed, upper-cased source values. The exception
     * is sepaCreditorId, which compares the scheme name exactly.
     */
    private static final String SEPA = "SEPA";
    private static final String CORE = "CORE";
    private static final String COR1 = "COR1";
    private static final String B2B = "B2B";
    private static final String SLEV = "SLEV";
    private static final String EUR = "EUR";

    /** The contact detail children accepted by the target. */
    private static final Set<String> CONTACT_WHITELIST = new HashSet<>(Arrays.asList(
            "NmPrfx", "Nm", "PhneNb", "MobNb", "FaxNb", "EmailAdr"));

    /**
     * The three outcomes of serviceLevelOf. ABSENT blocks only when a transaction and its group
     * both lack a service level.
     */
    private enum Svc {
        SEPA_LEVEL, NOT_SEPA, ABSENT
    }

    /** The inspection result. */
    static final class Plan {
        /**
         * False as soon as any collected finding is blocking; warnings and normalizations leave it
         * true.
         */
        final boolean eligible;
        final List<MigrationConversionFinding> findings;
        /**
         * One entry per payment group, in group order, holding either the source id or a derived
         * one.
         */
        final List<String> resolvedPaymentInformationIds;
        /**
         * The scheme of the first group whose local instrument could be classified, or null if no
         * group could be.
         */
        final DirectDebitScheme targetScheme;
        final int recomputedTransactionCount;
        /**
         * Sum of every positive instructed amount. Currency is not considered, so a USD amount is
         * still added.
         */
        final BigDecimal recomputedControlSum;
        final boolean aosPresent;
        /**
         * Always equal to aosPresent, because audit passes the same flag to both parameters.
         */
        final boolean bankProfileReviewRequired;

        private Plan(boolean eligible, List<MigrationConversionFinding> findings,
                List<String> resolvedPaymentInformationIds, DirectDebitScheme targetScheme,
                int recomputedTransactionCount, BigDecimal recomputedControlSum, boolean aosPresent,
                boolean bankProfileReviewRequired) {
            this.eligible = eligible;
            this.findings = findings;
            this.resolvedPaymentInformationIds = resolvedPaymentInformationIds;
            this.targetScheme = targetScheme;
            this.recomputedTransactionCount = recomputedTransactionCount;
            this.recomputedControlSum = recomputedControlSum;
            this.aosPresent = aosPresent;
            this.bankProfileReviewRequired = bankProfileReviewRequired;
        }
    }

    /** Inspects the whole document against the supported profile matrix. */
    Plan audit(DirectDebitMigrationExtractionResult extraction) {
        // Shared by every helper below; each check adds to it, and none removes or reorders
        // findings.
        List<MigrationConversionFinding> findings = new java.util.ArrayList<>();
        MigrationDirectDebitDocument doc = extraction.getDocument();
        // The initiating party gets only the party checks (identifiers, birth details, contact
        // children) and is reported at document level; its presence is not required.
        auditParty(doc.getGroupHeader().getInitiatingParty(), findings, MigrationSourceLocation.document());

        List<String> resolvedIds = new java.util.ArrayList<>();
        // Collects every payment information id seen so far, so that ids derived for later groups
        // can avoid them.
        Set<String> usedIds = new HashSet<>();
        AosState aos = new AosState();
        // Stays null until the first group with a classifiable local instrument. Groups that
        // return null never set it and never take part in the mixing comparison.
        DirectDebitScheme documentScheme = null;
        // Makes sure scheme mixing is reported only once per document, however many groups differ.
        boolean schemeMixingReported = false;
        // One-based, because it is incremented before the first use. The same number feeds both
        // the source location and the id derivation.
        int groupIndex = 0;
        int txCount = 0;
        BigDecimal controlSum = BigDecimal.ZERO;

        for (MigrationDirectDebitGroup group : doc.getGroups()) {
            groupIndex++;
            MigrationSourceLocation groupLoc = MigrationSourceLocation.builder().paymentGroupIndex(groupIndex).build();
            // Ids are resolved one group at a time, so when an id is derived for a group, only the
            // ids of earlier groups are in usedIds.
            resolvedIds.add(resolvePaymentInformationId(doc.getGroupHeader().getMessageId(), group, groupIndex, usedIds));

            // Example: groups with CORE, B2B, B2B give one SCHEME_MIXING_UNSUPPORTED finding, at
            // group 2. Groups with CORE and COR1 give none, because COR1 comes back as CORE.
            DirectDebitScheme groupScheme = classifyLocalInstrument(group, findings, groupLoc);
            if (groupScheme != null) {
                if (documentScheme == null) {
                    documentScheme = groupScheme;
                } else if (documentScheme != groupScheme && !schemeMixingReported) {
                    findings.add(MigrationConversionFinding.blocking(
                            MigrationConversionFindingCode.SCHEME_MIXING_UNSUPPORTED,
                            ServiceText.t("migration.conversion.schemeMixing"), groupLoc));
                    schemeMixingReported = true;
                }
            }
            checkChargeBearer(group.getChargeBearer(), findings, groupLoc);
            Svc groupSvc = serviceLevelOf(group.getPaymentTypeInfo());
            // The group-level check reports only NOT_SEPA. A missing level is judged per
            // transaction, where the group's level can still make up for it.
            if (groupSvc == Svc.NOT_SEPA) {
                findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.SERVICE_LEVEL_NOT_SEPA,
                        ServiceText.t("migration.conversion.groupServiceLevelNotSepa"), groupLoc));
            }
            requirePresent(group.getCreditor() != null, findings, groupLoc,
                    ServiceText.t("migration.conversion.creditorMissing"));
            requirePresent(group.getCreditorAccount() != null, findings, groupLoc,
                    ServiceText.t("migration.conversion.creditorAccountMissing"));
            requirePresent(group.getCreditorAgent() != null, findings, groupLoc,
                    ServiceText.t("migration.conversion.creditorAgentMissing"));
            // auditParty ignores null parties, so a missing creditor produces only the
            // requirePresent finding above.
            auditParty(group.getCreditor(), findings, groupLoc);
            auditParty(group.getUltimateCreditor(), findings, groupLoc);
            // A non-null creditor agent account adds a warning and sets the shared AOS flag.
            recordAos(group.getCreditorAgentAccount(), aos, findings, groupLoc,
                    ServiceText.t("migration.conversion.aos.creditorAgentAccount"));

            for (MigrationDirectDebitTransaction tx : group.getTransactions()) {
                // Every transaction is counted, even one whose amount is rejected and adds nothing
                // to controlSum.
                txCount++;
                MigrationSourceLocation txLoc = MigrationSourceLocation.builder()
                        .paymentGroupIndex(groupIndex).transactionIndex(tx.getGlobalIndex())
                        .endToEndId(tx.getEndToEndId()).build();
                // Example: amounts of 10.00 EUR, -5.00 EUR and 3.50 USD give a control sum of
                // 13.50. They also add one AMOUNT_INVALID and one CURRENCY_NOT_EUR finding.
                controlSum = controlSum.add(auditAmount(tx.getInstructedAmount(), findings, txLoc));
                auditTransaction(group, tx, groupSvc, aos, findings, txLoc);
            }
        }
        // However many agent accounts were found, they lead to just one document-level review
        // warning.
        if (aos.present) {
            findings.add(MigrationConversionFinding.warning(MigrationConversionFindingCode.BANK_PROFILE_REVIEW_REQUIRED,
                    ServiceText.t("migration.conversion.bankProfileReviewRequired"), MigrationSourceLocation.document()));
        }

        // Eligibility is worked out only after every finding has been collected, so it also
        // reflects findings added late, such as the review warning.
        boolean eligible = true;
        for (MigrationConversionFinding f : findings) {
            if (f.isBlocking()) {
                eligible = false;
                break;
            }
        }
        return new Plan(eligible, findings, resolvedIds, documentScheme, txCount, controlSum,
                aos.present, aos.present);
    }

    private void auditTransaction(MigrationDirectDebitGroup group, MigrationDirectDebitTransaction tx, Svc groupSvc,
            AosState aos, List<MigrationConversionFinding> findings, MigrationSourceLocation loc) {
        // A blank or whitespace-only end-to-end id counts as missing, the same as null.
        if (isBlank(tx.getEndToEndId())) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.MISSING_REQUIRED_TARGET_DATA,
                    ServiceText.t("migration.conversion.endToEndIdMissing"), loc));
        }
        Svc txSvc = serviceLevelOf(tx.getPaymentTypeInfo());
        if (txSvc == Svc.NOT_SEPA) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.SERVICE_LEVEL_NOT_SEPA,
                    ServiceText.t("migration.conversion.transactionServiceLevelNotSepa"), loc));
        } else if (txSvc == Svc.ABSENT && groupSvc == Svc.ABSENT) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.SERVICE_LEVEL_MISSING,
                    ServiceText.t("migration.conversion.serviceLevelMissing"), loc));
        }
        // The transaction's charge bearer is checked on its own; an accepted group value does not
        // excuse a different transaction value.
        checkChargeBearer(tx.getChargeBearer(), findings, loc);
        auditSequenceType(group, tx, findings, loc);
        auditCreditorScheme(group, tx, findings, loc);
        auditMandate(tx.getMandate(), findings, loc);
        requirePresent(tx.getDebtor() != null, findings, loc, ServiceText.t("migration.conversion.debtorMissing"));
        requirePresent(tx.getDebtorAccount() != null, findings, loc,
                ServiceText.t("migration.conversion.debtorAccountMissing"));
        requirePresent(tx.getDebtorAgent() != null, findings, loc,
                ServiceText.t("migration.conversion.debtorAgentMissing"));
        auditParty(tx.getDebtor(), findings, loc);
        auditParty(tx.getUltimateDebtor(), findings, loc);
        auditParty(tx.getUltimateCreditor(), findings, loc);
        recordAos(tx.getDebtorAgentAccount(), aos, findings, loc,
                ServiceText.t("migration.conversion.aos.debtorAgentAccount"));
        // Unlike auditMandate, this runs for any non-null amendment, even one whose isEmpty is
        // true.
        MigrationMandate mandate = tx.getMandate();
        if (mandate != null && mandate.getAmendment() != null) {
            MigrationMandateAmendment a = mandate.getAmendment();
            recordAos(a.getOriginalCreditorAgentAccount(), aos, findings, loc,
                    ServiceText.t("migration.conversion.aos.originalCreditorAgentAccount"));
            recordAos(a.getOriginalDebtorAgentAccount(), aos, findings, loc,
                    ServiceText.t("migration.conversion.aos.originalDebtorAgentAccount"));
            auditParty(a.getOriginalCreditorSchemeId(), findings, loc);
            auditParty(a.getOriginalDebtor(), findings, loc);
        }
    }

    /** Maps the exact local instrument to a scheme, or emits a blocking finding and returns {@code null}. */
    private DirectDebitScheme classifyLocalInstrument(MigrationDirectDebitGroup group,
            List<MigrationConversionFinding> findings, MigrationSourceLocation loc) {
        MigrationPaymentTypeInfo pti = group.getPaymentTypeInfo();
        // A missing payment type info block is treated like a missing code, so it ends in the
        // localInstrumentMissing finding.
        String code = pti == null ? null : pti.getLocalInstrumentCode();
        String proprietary = pti == null ? null : pti.getLocalInstrumentProprietary();
        // A proprietary local instrument blocks even when a code is also present, because it is
        // checked first.
        if (!isBlank(proprietary)) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.LOCAL_INSTRUMENT_UNSUPPORTED,
                    ServiceText.t("migration.conversion.localInstrumentProprietary"), loc));
            return null;
        }
        if (isBlank(code)) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.LOCAL_INSTRUMENT_UNSUPPORTED,
                    ServiceText.t("migration.conversion.localInstrumentMissing"), loc));
            return null;
        }
        // Example: " cor1 " becomes "COR1", so the result is CORE plus a normalized finding rather
        // than a blocking one.
        String cleaned = code.trim().toUpperCase(Locale.ROOT);
        if (CORE.equals(cleaned)) {
            return DirectDebitScheme.CORE;
        }
        if (B2B.equals(cleaned)) {
            return DirectDebitScheme.B2B;
        }
        if (COR1.equals(cleaned)) {
            findings.add(MigrationConversionFinding.normalized(
                    MigrationConversionFindingCode.COR1_NORMALIZED_TO_CORE,
                    ServiceText.t("migration.conversion.cor1NormalizedToCore"), loc));
            return DirectDebitScheme.CORE;
        }
        // Any other code, for example an unknown four-letter one, blocks the group and leaves
        // documentScheme unaffected.
        findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.LOCAL_INSTRUMENT_UNSUPPORTED,
                ServiceText.t("migration.conversion.localInstrumentUnsupported"), loc));
        return null;
    }

    /** {@code ChrgBr} is absent or exactly SLEV; anything else is rejected. */
    private void checkChargeBearer(String chargeBearer, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc) {
        // Example: null, "" and " slev " all pass; "SHAR" adds a blocking finding.
        if (!isBlank(chargeBearer) && !SLEV.equals(chargeBearer.trim().toUpperCase(Locale.ROOT))) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.CHARGE_BEARER_UNSUPPORTED,
                    ServiceText.t("migration.conversion.chargeBearerUnsupported"), loc));
        }
    }

    /** Classifies a Service Level block; {@code Prtry} is never a SEPA indicator. */
    private Svc serviceLevelOf(MigrationPaymentTypeInfo pti) {
        if (pti == null) {
            return Svc.ABSENT;
        }
        String code = pti.getServiceLevelCode();
        String proprietary = pti.getServiceLevelProprietary();
        // A present block with neither code nor proprietary value is treated the same as a missing
        // block.
        if (isBlank(code) && isBlank(proprietary)) {
            return Svc.ABSENT;
        }
        // The code is tested before the proprietary value, so code "SEPA" wins even if a
        // proprietary value is also set. A proprietary value on its own always gives NOT_SEPA.
        if (!isBlank(code) && SEPA.equals(code.trim().toUpperCase(Locale.ROOT))) {
            return Svc.SEPA_LEVEL;
        }
        return Svc.NOT_SEPA;
    }

    private void auditSequenceType(MigrationDirectDebitGroup group, MigrationDirectDebitTransaction tx,
            List<MigrationConversionFinding> findings, MigrationSourceLocation loc) {
        {
            // Only when neither the transaction nor the group has a parsed sequence type does the
            // raw code decide the outcome.
            if (tx.getSequenceType() == null && group.getSequenceType() == null) {
                // The transaction's raw code is preferred. A non-blank raw code that did not parse
                // is reported as unsupported rather than missing.
                String rawCode = tx.getSequenceTypeCode() != null ? tx.getSequenceTypeCode()
                        : group.getSequenceTypeCode();
                if (!isBlank(rawCode)) {
                    findings.add(MigrationConversionFinding.blocking(
                            MigrationConversionFindingCode.SEQUENCE_TYPE_UNSUPPORTED,
                            ServiceText.t("migration.conversion.sequenceTypeUnsupported"), loc));
                } else {
                    findings.add(MigrationConversionFinding.blocking(
                            MigrationConversionFindingCode.SEQUENCE_TYPE_MISSING,
                            ServiceText.t("migration.conversion.sequenceTypeMissing"), loc));
                }
                return;
            }
        }
    }

    /** Resolves the creditor scheme id (transaction first, then group) and requires a valid SEPA creditor id. */
    private void auditCreditorScheme(MigrationDirectDebitGroup group, MigrationDirectDebitTransaction tx,
            List<MigrationConversionFinding> findings, MigrationSourceLocation loc) {
        // A transaction-level scheme id replaces the group one completely. If it has no SEPA
        // entry, the group's id is not consulted.
        MigrationParty scheme = tx.getCreditorSchemeId() != null ? tx.getCreditorSchemeId()
                : group.getCreditorSchemeId();
        if (scheme == null) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.CREDITOR_SCHEME_ID_MISSING,
                    ServiceText.t("migration.conversion.creditorSchemeIdMissing"), loc));
            return;
        }
        String creditorId = sepaCreditorId(scheme);
        if (creditorId == null) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.CREDITOR_SCHEME_ID_NOT_SEPA,
                    ServiceText.t("migration.conversion.creditorSchemeIdNotSepa"), loc));
            return;
        }
        // The check runs only after a SEPA-scheme value was found, so each transaction yields at
        // most one of the three creditor scheme findings.
        if (!new CreditorIdValidator().isValid(creditorId, null)) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.CREDITOR_SCHEME_ID_INVALID,
                    ServiceText.t("migration.conversion.creditorSchemeIdInvalid"), loc));
        }
    }

    /** The trimmed value of the first non-blank identifier entry whose proprietary scheme is SEPA. */
    private static String sepaCreditorId(MigrationParty party) {
        MigrationPartyIdentification id = party.getIdentification();
        if (id == null) {
            return null;
        }
        for (MigrationIdEntry entry : id.getEntries()) {
            // The scheme name must equal "SEPA" exactly, with no trimming or case folding. Entries
            // with a blank value are skipped in favour of later ones.
            if (SEPA.equals(entry.getSchemeProprietary()) && !isBlank(entry.getValue())) {
                return entry.getValue().trim();
            }
        }
        return null;
    }

    private void auditMandate(MigrationMandate mandate, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc) {
        // A null mandate yields both the missing-id and the missing-signature-date findings before
        // the method returns early.
        if (mandate == null || isBlank(mandate.getMandateId())) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.MANDATE_ID_MISSING,
                    ServiceText.t("migration.conversion.mandateIdMissing"), loc));
        }
        String signature = mandate == null ? null : mandate.getDateOfSignature();
        if (isBlank(signature)) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.MANDATE_SIGNATURE_DATE_MISSING,
                    ServiceText.t("migration.conversion.mandateSignatureDateMissing"), loc));
        } else if (!new MandateSignatureDateValidator().isValid(signature, null)) {
            findings.add(MigrationConversionFinding.blocking(
                    MigrationConversionFindingCode.MANDATE_SIGNATURE_DATE_FUTURE,
                    ServiceText.t("migration.conversion.mandateSignatureDateInvalid"), loc));
        }
        if (mandate == null) {
            return;
        }
        Boolean indicator = mandate.getAmendmentIndicator();
        MigrationMandateAmendment amendment = mandate.getAmendment();
        // An amendment object whose isEmpty is true counts as absent here.
        boolean amendmentPresent = amendment != null && !amendment.isEmpty();
        // A TRUE indicator with no amendment details blocks. Details with a null or FALSE
        // indicator only warn.
        if (Boolean.TRUE.equals(indicator)) {
            if (!amendmentPresent) {
                findings.add(MigrationConversionFinding.blocking(
                        MigrationConversionFindingCode.MANDATE_AMENDMENT_DETAILS_MISSING,
                        ServiceText.t("migration.conversion.mandateAmendmentDetailsMissing"), loc));
            }
        } else if (amendmentPresent) {
            findings.add(MigrationConversionFinding.warning(
                    MigrationConversionFindingCode.MANDATE_AMENDMENT_WITHOUT_INDICATOR,
                    ServiceText.t("migration.conversion.mandateAmendmentWithoutIndicator"), loc));
        }
    }

    /** Requires a positive EUR amount; returns the value to fold into the control sum. */
    private BigDecimal auditAmount(MigrationMonetaryAmount amount, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc) {
        // Rejected amounts contribute zero, so recomputedControlSum covers only amounts greater
        // than zero.
        if (amount == null || amount.getValue() == null || amount.getValue().signum() <= 0) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.AMOUNT_INVALID,
                    ServiceText.t("migration.conversion.amountInvalid"), loc));
            return BigDecimal.ZERO;
        }
        // A blank currency is reported as not EUR; the comparison trims and ignores case.
        if (isBlank(amount.getCurrency()) || !EUR.equals(amount.getCurrency().trim().toUpperCase(Locale.ROOT))) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.CURRENCY_NOT_EUR,
                    ServiceText.t("migration.conversion.currencyNotEur"), loc));
        }
        // The value is still added to the control sum after a currency finding, since that finding
        // does not return early.
        return amount.getValue();
    }

    private void requirePresent(boolean present, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc, String message) {
        // Every presence check shares the MISSING_REQUIRED_TARGET_DATA code and differs only in
        // the message passed in.
        if (!present) {
            findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.MISSING_REQUIRED_TARGET_DATA,
                    message, loc));
        }
    }

    private void recordAos(MigrationAccount account, AosState aos, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc, String message) {
        // Absent accounts are ignored and do not touch the shared flag.
        if (account == null) {
            return;
        }
        // Sets the flag that audit reads at the end to decide on the document-level review
        // warning.
        aos.present = true;
        findings.add(MigrationConversionFinding.warning(MigrationConversionFindingCode.AOS_ELEMENT_PRESERVED, message,
                loc));
    }

    /** Classifies every identifier entry, birth details and contact child of a party. */
    private void auditParty(MigrationParty party, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc) {
        if (party == null) {
            return;
        }
        MigrationPartyIdentification id = party.getIdentification();
        if (id != null) {
            for (MigrationIdEntry entry : id.getEntries()) {
                // The classification depends on both the identification kind and the individual
                // entry.
                IdentifierArmMapping.Arm arm = IdentifierArmMapping.classify(id.getKind(), entry);
                // Blocking takes precedence. An arm that is also marked normalized gets no
                // separate mapped finding, and an arm with neither flag adds nothing.
                if (arm.blocking) {
                    findings.add(MigrationConversionFinding.blocking(
                            MigrationConversionFindingCode.IDENTIFIER_SCHEME_UNSUPPORTED,
                            ServiceText.t("migration.conversion.identifierSchemeUnsupported",
                                    safeLabel(arm.schemeLabel), "pain.008.001.08"), loc));
                } else if (arm.normalized) {
                    findings.add(MigrationConversionFinding.normalized(
                            MigrationConversionFindingCode.IDENTIFIER_SCHEME_MAPPED,
                            ServiceText.t("migration.conversion.identifierSchemeMapped", safeLabel(arm.schemeLabel)),
                            loc));
                }
            }
            MigrationDateAndPlaceOfBirth b = id.getDateAndPlaceOfBirth();
            // Birth details need all three fields. Example: a date and a country without a city
            // still block.
            if (b != null && (isBlank(b.getBirthDate()) || isBlank(b.getCityOfBirth())
                    || isBlank(b.getCountryOfBirth()))) {
                findings.add(MigrationConversionFinding.blocking(MigrationConversionFindingCode.MISSING_REQUIRED_TARGET_DATA,
                        ServiceText.t("migration.conversion.birthDetailsIncomplete"), loc));
            }
        }
        auditContact(party.getContactDetails(), findings, loc);
    }

    /** Any {@code CtctDtls} child outside the whitelist blocks the conversion. */
    private void auditContact(MigrationContactDetails contact, List<MigrationConversionFinding> findings,
            MigrationSourceLocation loc) {
        if (contact == null) {
            return;
        }
        for (MigrationNamedValue entry : contact.getEntries()) {
            // Names are matched case-sensitively. A null name is not in the set, so it blocks and
            // is labelled "unknown".
            if (!CONTACT_WHITELIST.contains(entry.getName())) {
                findings.add(MigrationConversionFinding.blocking(
                        MigrationConversionFindingCode.CONTACT_DETAIL_UNSUPPORTED,
                        ServiceText.t("migration.conversion.contactDetailUnsupported",
                                safeLabel(entry.getName()), "pain.008.001.08"), loc));
            }
        }
    }

    /** The source Payment Information Id if present; otherwise a derived id unique among those used. */
    private String resolvePaymentInformationId(String messageId, MigrationDirectDebitGroup group, int groupIndex,
            Set<String> usedIds) {
        String existing = group.getPaymentInformationId();
        // A non-blank source id is returned untrimmed and recorded, so later derived ids can avoid
        // it.
        if (existing != null && !existing.trim().isEmpty()) {
            usedIds.add(existing);
            return existing;
        }
        // The id is derived by the pain.009 mapper's helper from the message id and one-based
        // group index, with the ids used so far passed in.
        String derived = Pain09TargetMapper.derivePaymentInformationId(messageId, groupIndex, usedIds);
        usedIds.add(derived);
        return derived;
    }

    private static boolean isBlank(String s) {
        // Whitespace-only strings count as blank, which is why " " is rejected everywhere a value
        // is required.
        return s == null || s.trim().isEmpty();
    }

    private static String safeLabel(String s) {
        // Keeps message arguments non-null when a scheme label or contact name is missing.
        return s == null ? "unknown" : s;
    }

    /**
     * A mutable holder, so helpers can set the flag that audit reads afterwards; a plain boolean
     * parameter could not carry the change back.
     */
    private static final class AosState {
        boolean present;
    }
}
