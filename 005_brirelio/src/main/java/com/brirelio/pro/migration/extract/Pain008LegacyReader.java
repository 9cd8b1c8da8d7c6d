/*
 * Reads a pain.008.001.02 direct debit XML file in one forward StAX pass and turns it into a
 * MigrationDirectDebitDocument, collecting findings as it goes. read opens the file and hands the
 * stream reader to a fresh Walk, whose parse method descends through group header, payment groups,
 * transactions, mandates and payment type info with one hand-written loop per element. While
 * descending, Walk keeps the current group index, global transaction index and EndToEndId, and its
 * loc override turns these into the source location of each finding. Once the whole tree is read,
 * checkIntegrity compares declared counts and control sums with the parsed data, and the document
 * and the findings are returned together.
 */
package com.brirelio.pro.migration.extract;

import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.migration.model.MigrationAuthorisation;
import com.brirelio.pro.migration.model.MigrationDirectDebitDocument;
import com.brirelio.pro.migration.model.MigrationDirectDebitGroup;
import com.brirelio.pro.migration.model.MigrationDirectDebitGroupHeader;
import com.brirelio.pro.migration.model.MigrationDirectDebitTransaction;
import com.brirelio.pro.migration.model.MigrationMandate;
import com.brirelio.pro.migration.model.MigrationMandateAmendment;
import com.brirelio.pro.migration.model.MigrationMonetaryAmount;
import com.brirelio.pro.migration.model.MigrationPaymentTypeInfo;
import com.brirelio.pro.migration.model.MigrationRegulatoryReporting;
import com.brirelio.pro.migration.model.MigrationSequenceType;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.service.i18n.ServiceText;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Parses a pain.008.001.02 document into the internal source model, emitting normalization
 * findings, integrity checks (group / transaction counts and control sums) and
 * unsupported or unmodelled-data findings.
 */
final class Pain008LegacyReader {

    /** Result of extraction: the document plus every finding gathered. */
    static final class Parsed {
        /**
         * The model built from the XML. Its header may be null when no GrpHdr element was seen.
         */
        final MigrationDirectDebitDocument document;
        /**
         * This is the Walk's own findings list, passed by reference rather than copied, so it
         * holds every finding added during the walk and the integrity checks.
         */
        final List<MigrationExtractionFinding> findings;

        /**
         * Plain holder with no checks. Either argument is stored as given.
         */
        Parsed(MigrationDirectDebitDocument document, List<MigrationExtractionFinding> findings) {
            this.document = document;
            this.findings = findings;
        }
    }

    /** Parses {@code xmlFile} with a hardened StAX factory. */
    Parsed read(Path xmlFile, MigrationPath path) throws XMLStreamException, IOException {
        // The factory comes from the shared base class, so this reader uses the same parser
        // settings as the other legacy readers.
        XMLInputFactory factory = LegacyIso20022Reader.hardenedFactory();
        try (InputStream in = Files.newInputStream(xmlFile)) {
            // XMLStreamReader.close does not close the underlying stream, so the reader is closed
            // in the finally block and the InputStream by try-with-resources. XML or IO errors
            // reach the caller unchanged.
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            try {
                // A new Walk is created for every call, because its counters and context fields
                // only ever grow or change during one document.
                return new Walk(reader, path).parse();
            } finally {
                LegacyIso20022Reader.closeQuietly(reader);
            }
        }
    }

    // ------------------------------------------------------------------
    // Stateful walk
    // ------------------------------------------------------------------

    private static final class Walk extends LegacyIso20022Reader {

        /**
         * Copied into the built document so later stages know which migration route produced it.
         */
        private final MigrationPath path;

        /**
         * Counts PmtInf elements in document order, 1-based, and is never reset, so each group's
         * sourceIndex is unique within the document.
         */
        private int groupCounter = 0;
        /**
         * Counts DrctDbtTxInf elements across all groups. It is never reset per group, so the
         * first transaction of a second group follows on from the last one of the first group.
         */
        private int globalTxCounter = 0;
        /** PmtInf index being parsed, for location capture. */
        private Integer curGroupIndex;
        /** Global DrctDbtTxInf index being parsed, for location capture. */
        private Integer curTxIndex;
        /** EndToEndId of the transaction being parsed, for location capture. */
        private String curEndToEndId;

        /**
         * The reader is kept by the base class, and every parse method below advances that same
         * cursor.
         */
        Walk(XMLStreamReader reader, MigrationPath path) {
            super(reader);
            this.path = path;
        }

        /**
         * Expects the reader to be before the root element. Each nested parse method is entered
         * just after its start tag and must leave the reader on its own end tag, so the loops here
         * only ever see direct children.
         */
        Parsed parse() throws XMLStreamException {
            // Stays null if no GrpHdr appears. A later GrpHdr replaces an earlier one.
            MigrationDirectDebitGroupHeader header = null;
            List<MigrationDirectDebitGroup> groups = new ArrayList<>();
            // Position on the root element.
            while (reader.hasNext() && reader.next() != XMLStreamReader.START_ELEMENT) {
                // skip prolog
            }
            // Handles GrpHdr and PmtInf both directly under the root and inside CstmrDrctDbtInitn,
            // so either nesting yields the same model.
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String name = reader.getLocalName();
                    if ("GrpHdr".equals(name)) {
                        header = parseGroupHeader();
                    } else if ("PmtInf".equals(name)) {
                        groups.add(parsePaymentGroup());
                    } else if ("CstmrDrctDbtInitn".equals(name)) {
                        // The payload comes back as a two-slot array: slot 0 is the header or
                        // null, slot 1 is the group list.
                        Object[] payload = parsePayload();
                        // A null header from the payload does not wipe out a header already read
                        // at root level.
                        if (payload[0] != null) {
                            header = (MigrationDirectDebitGroupHeader) payload[0];
                        }
                        @SuppressWarnings("unchecked")
                        List<MigrationDirectDebitGroup> parsed =
                                (List<MigrationDirectDebitGroup>) payload[1];
                        // Groups are appended, so groups from both nesting levels end up in one
                        // list in document order.
                        groups.addAll(parsed);
                    } else {
                        // Unknown root children are skipped whole. Without this, their end tags
                        // would hit the END_ELEMENT branch and stop the walk early.
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    // Because every child branch consumes its own subtree, the first end tag seen
                    // here is the root's. Any content after it is not read.
                    break; // </Document>
                }
            }
            // The document is built before the integrity checks because those checks read the
            // computed totals from it.
            MigrationDirectDebitDocument document = MigrationDirectDebitDocument.builder()
                    .sourceSchema(SepaSchema.PAIN_008_001_02)
                    .migrationPath(path)
                    .groupHeader(header)
                    .groups(groups)
                    .build();
            // Runs after all group and transaction context fields have been cleared, so its
            // findings carry document or explicit group locations only.
            checkIntegrity(document);
            // Findings are returned in the order they were added: parse-time findings first,
            // integrity findings last.
            return new Parsed(document, findings);
        }

        /** Parses the {@code CstmrDrctDbtInitn} payload into header and groups. */
        private Object[] parsePayload() throws XMLStreamException {
            // Mirrors the root loop but scoped to CstmrDrctDbtInitn. Within it, a later GrpHdr
            // overrides an earlier one.
            MigrationDirectDebitGroupHeader header = null;
            List<MigrationDirectDebitGroup> groups = new ArrayList<>();
            // Breaks on the first end tag, which is </CstmrDrctDbtInitn> only because every child
            // branch consumes its own end tag.
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String name = reader.getLocalName();
                    if ("GrpHdr".equals(name)) {
                        header = parseGroupHeader();
                    } else if ("PmtInf".equals(name)) {
                        groups.add(parsePaymentGroup());
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    break; // </CstmrDrctDbtInitn>
                }
            }
            // An untyped array avoids a separate result class. The caller casts slot 1 back to a
            // group list.
            return new Object[] {header, groups};
        }

        /**
         * Reads the GrpHdr children into a builder. Values are taken as text and converted by
         * inherited helpers, so a missing element just leaves that builder field unset.
         */
        private MigrationDirectDebitGroupHeader parseGroupHeader() throws XMLStreamException {
            MigrationDirectDebitGroupHeader.Builder b = MigrationDirectDebitGroupHeader.builder();
            // Every Authstn occurrence is collected, so repeated elements keep their order.
            List<MigrationAuthorisation> authorisations = new ArrayList<>();
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("MsgId".equals(n)) {
                        b.messageId(readText());
                    } else if ("CreDtTm".equals(n)) {
                        b.creationDateTime(readText());
                    } else if ("Authstn".equals(n)) {
                        // parseCodeChoice returns a two-slot array: code in slot 0, proprietary
                        // value in slot 1.
                        String[] cp = parseCodeChoice();
                        // When both slots are filled, only the code is kept. When neither is,
                        // nothing is added.
                        if (cp[0] != null) {
                            authorisations.add(MigrationAuthorisation.code(cp[0]));
                        } else if (cp[1] != null) {
                            authorisations.add(MigrationAuthorisation.proprietary(cp[1]));
                        }
                        // One normalization finding is added for each non-empty Authstn, so two
                        // authorisations produce two findings.
                        if (cp[0] != null || cp[1] != null) {
                            emitNormalized(MigrationFindingCode.AUTHORISATION, "Authstn",
                                    ServiceText.t("migration.finding.authorisation"));
                        }
                    } else if ("NbOfTxs".equals(n)) {
                        // Declared count is kept only for comparison in checkIntegrity. It is not
                        // used while parsing.
                        b.declaredTransactionCount(parseInt(readText()));
                    } else if ("CtrlSum".equals(n)) {
                        // The declared control sum is checked later against the document's
                        // computed sum using compareTo.
                        b.declaredControlSum(parseDecimal(readText()));
                    } else if ("InitgPty".equals(n)) {
                        b.initiatingParty(parseParty());
                    } else if ("FwdgAgt".equals(n)) {
                        b.forwardingAgent(parseAgent());
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    break; // </GrpHdr>
                }
            }
            // Set after the loop so the list holds every Authstn seen, even when one follows other
            // header fields.
            b.authorisations(authorisations);
            return b.build();
        }

        /**
         * Called on a PmtInf start tag. It sets the group context before reading children so that
         * findings raised inside the group point at it.
         */
        private MigrationDirectDebitGroup parsePaymentGroup() throws XMLStreamException {
            // 1-based: the third PmtInf in the file gets index 3, whether it sits under the root
            // or under CstmrDrctDbtInitn.
            groupCounter++;
            curGroupIndex = groupCounter;
            // Clears the transaction context left by the last transaction. Otherwise findings on
            // group-level fields such as PmtTpInf would be tagged with a transaction from an
            // earlier group.
            curTxIndex = null;
            curEndToEndId = null;
            MigrationDirectDebitGroup.Builder b = MigrationDirectDebitGroup.builder();
            b.sourceIndex(groupCounter);
            List<MigrationDirectDebitTransaction> transactions = new ArrayList<>();
            // Per-group position of each transaction, starting again at 1 for every group.
            // globalTxCounter keeps running across groups.
            int groupTxCounter = 0;
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("PmtInfId".equals(n)) {
                        b.paymentInformationId(readText());
                    } else if ("PmtMtd".equals(n)) {
                        // The raw value is stored unchanged. Only the check trims it.
                        String method = readText();
                        b.paymentMethod(method);
                        // A trimmed value of "DD" passes, so " DD " passes too. Any other value
                        // gives an unsupported finding. An absent element gives none.
                        if (method != null && !"DD".equals(method.trim())) {
                            emitUnsupported(MigrationFindingCode.PAYMENT_METHOD_NOT_DIRECT_DEBIT,
                                    "PmtMtd",
                                    ServiceText.t("migration.finding.paymentMethodNotDirectDebit"));
                        }
                    } else if ("BtchBookg".equals(n)) {
                        b.batchBooking(parseBoolean(readText()));
                    } else if ("NbOfTxs".equals(n)) {
                        b.declaredTransactionCount(parseInt(readText()));
                    } else if ("CtrlSum".equals(n)) {
                        b.declaredControlSum(parseDecimal(readText()));
                    } else if ("PmtTpInf".equals(n)) {
                        // Group-level PmtTpInf fills the same three builder fields that the
                        // transaction-level branch fills on transactions.
                        PtiResult pti = parsePaymentTypeInfo();
                        b.paymentTypeInfo(pti.paymentTypeInfo);
                        b.sequenceType(pti.sequenceType);
                        b.sequenceTypeCode(pti.sequenceTypeCode);
                    } else if ("ReqdColltnDt".equals(n)) {
                        b.requestedCollectionDate(readText());
                    } else if ("Cdtr".equals(n)) {
                        b.creditor(parseParty());
                    } else if ("CdtrAcct".equals(n)) {
                        b.creditorAccount(parseAccount());
                    } else if ("CdtrAgt".equals(n)) {
                        b.creditorAgent(parseAgent());
                    } else if ("CdtrAgtAcct".equals(n)) {
                        b.creditorAgentAccount(parseAccount());
                    } else if ("UltmtCdtr".equals(n)) {
                        b.ultimateCreditor(parseParty());
                    } else if ("ChrgBr".equals(n)) {
                        // Stored as text with no check on the value.
                        b.chargeBearer(readText());
                    } else if ("ChrgsAcct".equals(n) || "ChrgsAcctAgt".equals(n)) {
                        // not modelled - dropped with a finding
                        emitUnmodeled(MigrationFindingCode.CHARGES_ACCOUNT, n,
                                ServiceText.t("migration.finding.chargesAccount"));
                        // The element was only reported, so its whole subtree must be consumed
                        // here to keep the loop on the PmtInf's direct children.
                        skipSubtree();
                    } else if ("CdtrSchmeId".equals(n)) {
                        b.creditorSchemeId(parseParty());
                    } else if ("DrctDbtTxInf".equals(n)) {
                        // Incremented before parsing, so the first transaction of the group gets
                        // sourceIndex 1.
                        groupTxCounter++;
                        transactions.add(parseTransaction(groupTxCounter));
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    break; // </PmtInf>
                }
            }
            // Transactions are set once after the loop, in document order, including any that
            // appear before other group fields.
            b.transactions(transactions);
            MigrationDirectDebitGroup group = b.build();
            // Cleared after build so later findings, such as integrity ones, are not tagged with
            // this group.
            curGroupIndex = null;
            return group;
        }

        /**
         * groupTxIndex is the 1-based position within the current group. The global index comes
         * from globalTxCounter. Example: groups with 3 and 2 transactions give the fourth
         * transaction overall sourceIndex 1 and globalIndex 4.
         */
        private MigrationDirectDebitTransaction parseTransaction(int groupTxIndex)
                throws XMLStreamException {
            globalTxCounter++;
            curTxIndex = globalTxCounter;
            // The EndToEndId is only known once PmtId is read, so findings raised before that in
            // this transaction carry no EndToEndId.
            curEndToEndId = null;
            MigrationDirectDebitTransaction.Builder b = MigrationDirectDebitTransaction.builder();
            b.sourceIndex(groupTxIndex);
            b.globalIndex(globalTxCounter);
            // Collects every RgltryRptg occurrence in order.
            List<MigrationRegulatoryReporting> regulatory = new ArrayList<>();
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("PmtId".equals(n)) {
                        parsePaymentId(b);
                    } else if ("PmtTpInf".equals(n)) {
                        PtiResult pti = parsePaymentTypeInfo();
                        b.paymentTypeInfo(pti.paymentTypeInfo);
                        b.sequenceType(pti.sequenceType);
                        b.sequenceTypeCode(pti.sequenceTypeCode);
                    } else if ("InstdAmt".equals(n)) {
                        // The Ccy attribute must be read while the reader is still on the InstdAmt
                        // start tag. Under StAX, attributes can only be read on a start tag, and
                        // readText moves the reader past it.
                        String ccy = reader.getAttributeValue(null, "Ccy");
                        String value = readText();
                        // A missing Ccy attribute leaves the currency null. The amount is still
                        // recorded.
                        b.instructedAmount(new MigrationMonetaryAmount(parseDecimal(value), ccy));
                    } else if ("ChrgBr".equals(n)) {
                        b.chargeBearer(readText());
                    } else if ("DrctDbtTx".equals(n)) {
                        parseDirectDebitTx(b);
                    } else if ("UltmtCdtr".equals(n)) {
                        b.ultimateCreditor(parseParty());
                    } else if ("DbtrAgt".equals(n)) {
                        b.debtorAgent(parseAgent());
                    } else if ("DbtrAgtAcct".equals(n)) {
                        b.debtorAgentAccount(parseAccount());
                    } else if ("Dbtr".equals(n)) {
                        b.debtor(parseParty());
                    } else if ("DbtrAcct".equals(n)) {
                        b.debtorAccount(parseAccount());
                    } else if ("UltmtDbtr".equals(n)) {
                        b.ultimateDebtor(parseParty());
                    } else if ("InstrForCdtrAgt".equals(n)) {
                        b.instructionForCreditorAgent(readText());
                    } else if ("Purp".equals(n)) {
                        // Unlike Authstn, both code and proprietary parts are stored, whether or
                        // not both are present.
                        String[] cp = parseCodeChoice();
                        b.purposeCode(cp[0]);
                        b.purposeProprietary(cp[1]);
                    } else if ("RgltryRptg".equals(n)) {
                        regulatory.add(parseRegulatoryReporting());
                    } else if ("Tax".equals(n)) {
                        // Tax data has no place in the model, so it is reported once per Tax
                        // element and then skipped entirely.
                        emitUnmodeled(MigrationFindingCode.TAX_INFORMATION, "Tax",
                                ServiceText.t("migration.finding.taxInformation"));
                        skipSubtree();
                    } else if ("RltdRmtInf".equals(n)) {
                        emitUnmodeled(MigrationFindingCode.RELATED_REMITTANCE_LOCATION,
                                "RltdRmtInf",
                                ServiceText.t("migration.finding.relatedRemittanceLocation"));
                        skipSubtree();
                    } else if ("RmtInf".equals(n)) {
                        // Only the last RmtInf in a transaction is kept, because each one
                        // overwrites the builder field.
                        b.remittance(parseRemittance());
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    break; // </DrctDbtTxInf>
                }
            }
            // Set after the loop so every RgltryRptg element is included.
            b.regulatoryReporting(regulatory);
            MigrationDirectDebitTransaction tx = b.build();
            // Clears transaction context so findings raised by later group fields do not point at
            // this transaction.
            curTxIndex = null;
            curEndToEndId = null;
            return tx;
        }

        /**
         * Writes straight into the transaction builder. It also records EndToEndId in the walk
         * context so that later findings in the same transaction can quote it.
         */
        private void parsePaymentId(MigrationDirectDebitTransaction.Builder b)
                throws XMLStreamException {
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("InstrId".equals(n)) {
                        b.instructionId(readText());
                    } else if ("EndToEndId".equals(n)) {
                        String value = readText();
                        b.endToEndId(value);
                        // Stored even if null, so loc then leaves the EndToEndId out.
                        curEndToEndId = value;
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    break; // </PmtId>
                }
            }
        }

        /**
         * Reads the DrctDbtTx wrapper into the transaction builder. The mandate is delegated to
         * parseMandate, while scheme ID and pre-notification are read inline.
         */
        private void parseDirectDebitTx(MigrationDirectDebitTransaction.Builder b)
                throws XMLStreamException {
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("MndtRltdInf".equals(n)) {
                        b.mandate(parseMandate());
                    } else if ("CdtrSchmeId".equals(n)) {
                        b.creditorSchemeId(parseParty());
                    } else if ("PreNtfctnId".equals(n)) {
                        b.preNotificationId(readText());
                    } else if ("PreNtfctnDt".equals(n)) {
                        b.preNotificationDate(readText());
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    break; // </DrctDbtTx>
                }
            }
        }

        /**
         * The mandate fields are also kept in locals so their consistency can be checked after the
         * whole MndtRltdInf has been read, whatever order the children came in.
         */
        private MigrationMandate parseMandate() throws XMLStreamException {
            MigrationMandate.Builder b = MigrationMandate.builder();
            Boolean amendmentIndicator = null;
            MigrationMandateAmendment amendment = null;
            String mandateId = null;
            String dateOfSignature = null;
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("MndtId".equals(n)) {
                        mandateId = readText();
                        b.mandateId(mandateId);
                    } else if ("DtOfSgntr".equals(n)) {
                        dateOfSignature = readText();
                        b.dateOfSignature(dateOfSignature);
                    } else if ("AmdmntInd".equals(n)) {
                        // Stays null when AmdmntInd is absent. The check below treats null like
                        // false.
                        amendmentIndicator = parseBoolean(readText());
                        b.amendmentIndicator(amendmentIndicator);
                    } else if ("AmdmntInfDtls".equals(n)) {
                        amendment = parseAmendment();
                        b.amendment(amendment);
                    } else if ("ElctrncSgntr".equals(n)) {
                        b.electronicSignature(readText());
                    } else if ("FrstColltnDt".equals(n)) {
                        b.firstCollectionDate(readText());
                    } else if ("FnlColltnDt".equals(n)) {
                        b.finalCollectionDate(readText());
                    } else if ("Frqcy".equals(n)) {
                        b.frequencyCode(readText());
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    break; // </MndtRltdInf>
                }
            }
            // A present but empty AmdmntInfDtls counts as no details.
            boolean hasAmendmentDetails = amendment != null && !amendment.isEmpty();
            boolean indicatorTrue = Boolean.TRUE.equals(amendmentIndicator);
            // Indicator true with no usable details gives a normalization finding. Because loc
            // runs after the loop, its line and column reflect the reader on the mandate's closing
            // tag.
            if (indicatorTrue && !hasAmendmentDetails) {
                findings.add(MigrationExtractionFinding.normalized(
                        MigrationFindingCode.MANDATE_AMENDMENT_WITHOUT_DETAILS, "AmdmntInd",
                        ServiceText.t("migration.finding.mandateAmendmentWithoutDetails"),
                        loc("AmdmntInd")));
            }
            // Details present while the indicator is false or missing gives an integrity finding,
            // the reverse of the case above.
            if (hasAmendmentDetails && !indicatorTrue) {
                findings.add(MigrationExtractionFinding.integrity(
                        MigrationFindingCode.MANDATE_AMENDMENT_INCONSISTENT, "AmdmntInfDtls",
                        ServiceText.t("migration.finding.mandateAmendmentInconsistent"),
                        loc("AmdmntInfDtls")));
            }
            // Missing MndtId or missing DtOfSgntr gives one integrity warning, not one per missing
            // field.
            if (mandateId == null || dateOfSignature == null) {
                findings.add(MigrationExtractionFinding.of(
                        MigrationFindingCode.MANDATE_DATA_INCOMPLETE,
                        MigrationDataDisposition.INTEGRITY, MigrationImpact.WARNING,
                        "MndtRltdInf", ServiceText.t("migration.finding.mandateDataIncomplete"),
                        loc("MndtRltdInf")));
            }
            // The mandate is returned even when findings were raised, so incomplete data still
            // reaches the model.
            return b.build();
        }

        /**
         * Maps each Orgnl* child to the matching amendment field. Other children are skipped, and
         * an element with none of these yields an amendment whose isEmpty result parseMandate
         * checks.
         */
        private MigrationMandateAmendment parseAmendment() throws XMLStreamException {
            MigrationMandateAmendment.Builder b = MigrationMandateAmendment.builder();
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("OrgnlMndtId".equals(n)) {
                        b.originalMandateId(readText());
                    } else if ("OrgnlCdtrSchmeId".equals(n)) {
                        b.originalCreditorSchemeId(parseParty());
                    } else if ("OrgnlCdtrAgt".equals(n)) {
                        b.originalCreditorAgent(parseAgent());
                    } else if ("OrgnlCdtrAgtAcct".equals(n)) {
                        b.originalCreditorAgentAccount(parseAccount());
                    } else if ("OrgnlDbtr".equals(n)) {
                        b.originalDebtor(parseParty());
                    } else if ("OrgnlDbtrAcct".equals(n)) {
                        b.originalDebtorAccount(parseAccount());
                    } else if ("OrgnlDbtrAgt".equals(n)) {
                        b.originalDebtorAgent(parseAgent());
                    } else if ("OrgnlDbtrAgtAcct".equals(n)) {
                        b.originalDebtorAgentAccount(parseAccount());
                    } else if ("OrgnlFnlColltnDt".equals(n)) {
                        b.originalFinalCollectionDate(readText());
                    } else if ("OrgnlFrqcy".equals(n)) {
                        b.originalFrequencyCode(readText());
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    break; // </AmdmntInfDtls>
                }
            }
            return b.build();
        }

        /** PaymentTypeInfo plus the resolved sequence type / raw code. */
        private static final class PtiResult {
            /**
             * Built from the PmtTpInf children other than SeqTp.
             */
            final MigrationPaymentTypeInfo paymentTypeInfo;
            /**
             * Null when SeqTp is absent or its code is not recognised by fromCode.
             */
            final MigrationSequenceType sequenceType;
            /**
             * Raw SeqTp text, kept so an unrecognised value is not lost.
             */
            final String sequenceTypeCode;

            PtiResult(MigrationPaymentTypeInfo paymentTypeInfo, MigrationSequenceType sequenceType,
                    String sequenceTypeCode) {
                this.paymentTypeInfo = paymentTypeInfo;
                this.sequenceType = sequenceType;
                this.sequenceTypeCode = sequenceTypeCode;
            }
        }

        /**
         * Shared by group-level and transaction-level PmtTpInf. Findings raised here take their
         * location from whichever group and transaction context is current.
         */
        private PtiResult parsePaymentTypeInfo() throws XMLStreamException {
            MigrationPaymentTypeInfo.Builder b = MigrationPaymentTypeInfo.builder();
            // Overwritten by every CtgyPurp, so only the last occurrence decides whether the
            // finding is raised.
            boolean categoryNormalized = false;
            String seqTpCode = null;
            String localInstrumentCode = null;
            String localInstrumentProprietary = null;
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamReader.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("InstrPrty".equals(n)) {
                        b.instructionPriority(readText());
                    } else if ("SvcLvl".equals(n)) {
                        String[] cp = parseCodeChoice();
                        b.serviceLevelCode(cp[0]);
                        b.serviceLevelProprietary(cp[1]);
                    } else if ("LclInstrm".equals(n)) {
                        String[] cp = parseCodeChoice();
                        // Kept in locals as well as in the builder because classification runs
                        // after the loop.
                        localInstrumentCode = cp[0];
                        localInstrumentProprietary = cp[1];
                        b.localInstrumentCode(cp[0]);
                        b.localInstrumentProprietary(cp[1]);
                    } else if ("SeqTp".equals(n)) {
                        seqTpCode = readText();
                    } else if ("CtgyPurp".equals(n)) {
                        String[] cp = parseCodeChoice();
                        b.categoryPurposeCode(cp[0]);
                        b.categoryPurposeProprietary(cp[1]);
                        categoryNormalized = cp[0] != null || cp[1] != null;
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamReader.END_ELEMENT) {
                    break; // </PmtTpInf>
                }
            }
            // Raised after the loop, once per PmtTpInf whose last CtgyPurp had a value.
            if (categoryNormalized) {
                emitNormalized(MigrationFindingCode.CATEGORY_PURPOSE_NORMALIZED, "CtgyPurp",
                        ServiceText.t("migration.finding.categoryPurposeNormalized"));
            }
            // Runs even when LclInstrm is absent. Both arguments are then null and nothing is
            // added.
            classifyLocalInstrument(localInstrumentCode, localInstrumentProprietary);
            MigrationSequenceType sequenceType = MigrationSequenceType.fromCode(seqTpCode);
            // A present but unrecognised code, for example "XXXX", gives an unsupported finding
            // while the raw text is still returned. An absent SeqTp gives no finding.
            if (seqTpCode != null && sequenceType == null) {
                emitUnsupported(MigrationFindingCode.SEQUENCE_TYPE_UNSUPPORTED, "SeqTp",
                        ServiceText.t("migration.finding.sequenceTypeUnsupported"));
            }
            return new PtiResult(b.build(), sequenceType, seqTpCode);
        }

        /** CORE/B2B are clean; COR1 warns; any other code or a proprietary value warns. */
        private void classifyLocalInstrument(String code, String proprietary) {
            // The code takes precedence: when a code is present, the proprietary value is never
            // looked at.
            if (code != null) {
                // Trimmed only for comparison, so " CORE " counts as CORE and adds nothing.
                String trimmed = code.trim();
                if ("CORE".equals(trimmed) || "B2B".equals(trimmed)) {
                    return;
                }
                if ("COR1".equals(trimmed)) {
                    findings.add(MigrationExtractionFinding.of(
                            MigrationFindingCode.LOCAL_INSTRUMENT_COR1,
                            MigrationDataDisposition.NORMALIZED, MigrationImpact.WARNING,
                            "LclInstrm",
                            ServiceText.t("migration.finding.localInstrumentCor1"),
                            loc("LclInstrm")));
                    return;
                }
                // Any other code, for example "ABC", gives the unrecognized-instrument warning.
                findings.add(MigrationExtractionFinding.of(
                        MigrationFindingCode.LOCAL_INSTRUMENT_UNRECOGNIZED,
                        MigrationDataDisposition.NORMALIZED, MigrationImpact.WARNING,
                        "LclInstrm",
                        ServiceText.t("migration.finding.localInstrumentUnrecognized"),
                        loc("LclInstrm")));
            } else if (proprietary != null) {
                // A proprietary value with no code uses the same finding code but a different
                // message key.
                findings.add(MigrationExtractionFinding.of(
                        MigrationFindingCode.LOCAL_INSTRUMENT_UNRECOGNIZED,
                        MigrationDataDisposition.NORMALIZED, MigrationImpact.WARNING,
                        "LclInstrm",
                        ServiceText.t("migration.finding.localInstrumentProprietary"),
                        loc("LclInstrm")));
            }
        }

        // ------------------------------------------------------------------
        // Integrity checks
        // ------------------------------------------------------------------

        private void checkIntegrity(MigrationDirectDebitDocument document) {
            // Document-level checks are skipped when there is no header or the header has no
            // declared value.
            MigrationDirectDebitGroupHeader header = document.getGroupHeader();
            Integer declaredCount = header == null ? null : header.getDeclaredTransactionCount();
            // Compares with the document's computed count. Example: NbOfTxs 5 with 4 parsed
            // transactions gives one mismatch finding.
            if (declaredCount != null
                    && declaredCount.intValue() != document.getComputedTransactionCount()) {
                findings.add(MigrationExtractionFinding.integrity(
                        MigrationFindingCode.TRANSACTION_COUNT_MISMATCH, "NbOfTxs",
                        ServiceText.count("migration.finding.transactionCountMismatch",
                                document.getComputedTransactionCount(),
                                String.valueOf(declaredCount),
                                String.valueOf(document.getComputedTransactionCount())),
                        MigrationSourceLocation.document()));
            }
            BigDecimal declaredSum = header == null ? null : header.getDeclaredControlSum();
            // Uses compareTo, so 100.0 and 100.00 count as equal. equals would treat them as
            // different because of scale.
            if (declaredSum != null
                    && declaredSum.compareTo(document.getComputedControlSum()) != 0) {
                findings.add(MigrationExtractionFinding.integrity(
                        MigrationFindingCode.CONTROL_SUM_MISMATCH, "CtrlSum",
                        ServiceText.t("migration.finding.controlSumMismatch",
                                declaredSum.toPlainString(),
                                document.getComputedControlSum().toPlainString()),
                        MigrationSourceLocation.document()));
            }
            // Each group is checked independently against its own declared values. The location
            // names the group but has no line or column, since the stream has been fully read.
            for (MigrationDirectDebitGroup g : document.getGroups()) {
                Integer groupDeclared = g.getDeclaredTransactionCount();
                // Counts the transactions actually parsed under this PmtInf, using list size.
                int actual = g.getTransactions().size();
                MigrationSourceLocation loc = MigrationSourceLocation.builder()
                        .paymentGroupIndex(g.getSourceIndex())
                        .elementPath("PmtInf[" + g.getSourceIndex() + "]").build();
                if (groupDeclared != null && groupDeclared.intValue() != actual) {
                    findings.add(MigrationExtractionFinding.integrity(
                            MigrationFindingCode.TRANSACTION_COUNT_MISMATCH, "NbOfTxs",
                            ServiceText.count("migration.finding.groupTransactionCountMismatch",
                                    actual, String.valueOf(g.getSourceIndex()),
                                    String.valueOf(groupDeclared), String.valueOf(actual)), loc));
                }
                BigDecimal groupDeclaredSum = g.getDeclaredControlSum();
                if (groupDeclaredSum != null) {
                    // Recomputed here from the group's transactions. Example: amounts 100.00 and
                    // 50 give 150.00, which matches a declared 150 under compareTo.
                    BigDecimal groupSum = BigDecimal.ZERO;
                    for (MigrationDirectDebitTransaction t : g.getTransactions()) {
                        // Transactions without an amount or amount value add nothing. Currencies
                        // are not compared, so mixed currencies are summed as plain numbers.
                        if (t.getInstructedAmount() != null
                                && t.getInstructedAmount().getValue() != null) {
                            groupSum = groupSum.add(t.getInstructedAmount().getValue());
                        }
                    }
                    if (groupDeclaredSum.compareTo(groupSum) != 0) {
                        findings.add(MigrationExtractionFinding.integrity(
                                MigrationFindingCode.CONTROL_SUM_MISMATCH, "CtrlSum",
                                ServiceText.t("migration.finding.groupControlSumMismatch",
                                        String.valueOf(g.getSourceIndex()),
                                        groupDeclaredSum.toPlainString(),
                                        groupSum.toPlainString()), loc));
                    }
                }
            }
        }

        // ------------------------------------------------------------------
        // Location capture
        // ------------------------------------------------------------------

        /** Builds a source location from the current walk context and stream position. */
        @Override
        protected MigrationSourceLocation loc(String element) {
            // Each part is added only when the walk context has it, so a finding outside any group
            // gets no group, transaction or EndToEndId.
            MigrationSourceLocation.Builder b = MigrationSourceLocation.builder();
            if (curGroupIndex != null) {
                b.paymentGroupIndex(curGroupIndex);
            }
            if (curTxIndex != null) {
                b.transactionIndex(curTxIndex);
            }
            if (curEndToEndId != null) {
                b.endToEndId(curEndToEndId);
            }
            // Builds a readable path. Example: group 2, global transaction 5 and element
            // "AmdmntInd" give "PmtInf[2]/DrctDbtTxInf[5]/AmdmntInd". The transaction index is
            // global, not per group.
            StringBuilder p = new StringBuilder();
            if (curGroupIndex != null) {
                p.append("PmtInf[").append(curGroupIndex).append(']');
            }
            if (curTxIndex != null) {
                if (p.length() > 0) {
                    p.append('/');
                }
                p.append("DrctDbtTxInf[").append(curTxIndex).append(']');
            }
            if (element != null) {
                if (p.length() > 0) {
                    p.append('/');
                }
                p.append(element);
            }
            // With no context and a null element, no element path is set.
            if (p.length() > 0) {
                b.elementPath(p.toString());
            }
            // Line and column come from the reader's current position, which is usually just past
            // the element that raised the finding.
            Location location = reader.getLocation();
            if (location != null) {
                // StAX reports -1 when a position is unknown, so only positive values are stored.
                if (location.getLineNumber() > 0) {
                    b.line(location.getLineNumber());
                }
                if (location.getColumnNumber() > 0) {
                    b.column(location.getColumnNumber());
                }
            }
            return b.build();
        }
    }
}
