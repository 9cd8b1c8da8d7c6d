/*
 * Reads a legacy pain.001 credit-transfer XML file in one forward StAX pass and turns it into a
 * MigrationDocument plus the findings raised along the way. read opens the file and hands the
 * stream reader to a fresh Walk, whose parse method scans the root's children, optionally descends
 * into the version's payload wrapper, and passes GrpHdr and PmtInf elements to per-element methods
 * that each consume their element through its own end tag. While descending, Walk keeps counters
 * together with the current group index, transaction index and EndToEndId, which loc turns into a
 * source location. After the tree is built, checkIntegrity compares declared counts and control
 * sums with the parsed content and appends INTEGRITY findings.
 */
package com.brirelio.pro.migration.extract;

import com.brirelio.pro.migration.MigrationPath;
import com.brirelio.pro.migration.model.MigrationDocument;
import com.brirelio.pro.migration.model.MigrationGroupHeader;
import com.brirelio.pro.migration.model.MigrationInstructionForAgent;
import com.brirelio.pro.migration.model.MigrationMonetaryAmount;
import com.brirelio.pro.migration.model.MigrationPaymentGroup;
import com.brirelio.pro.migration.model.MigrationPaymentTypeInfo;
import com.brirelio.pro.migration.model.MigrationRegulatoryReporting;
import com.brirelio.pro.migration.model.MigrationTransaction;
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
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Walks a {@code pain.001.001.02} or {@code .03} document into a {@link MigrationDocument};
 * the {@link Pain001VersionProfile} carries the version-specific knobs.
 *
 * <p>One StAX pass collects extraction findings; {@link #read} returns the document and its
 * findings. Count and control-sum mismatches are recorded as INTEGRITY findings.</p>
 */
final class Pain001LegacyReader {

    /** The extracted document plus the findings raised while reading it. */
    static final class Parsed {
        final MigrationDocument document;
        final List<MigrationExtractionFinding> findings;

        Parsed(MigrationDocument document, List<MigrationExtractionFinding> findings) {
            this.document = document;
            this.findings = findings;
        }
    }

    /**
     * Each call builds a new Walk, so counters and cursor state start from zero for every file and
     * this reader object holds no state between calls. XML and I/O errors propagate to the caller
     * rather than becoming findings.
     */
    Parsed read(Path xmlFile, Pain001VersionProfile profile, MigrationPath path)
            throws XMLStreamException, IOException {
        // The factory comes from the shared LegacyIso20022Reader base, so every legacy reader
        // parses input with the same factory settings.
        XMLInputFactory factory = LegacyIso20022Reader.hardenedFactory();
        // Try-with-resources closes the file stream even if the walk throws.
        try (InputStream in = Files.newInputStream(xmlFile)) {
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            try {
                return new Walk(reader, profile, path).parse();
            } finally {
                // XMLStreamReader is not AutoCloseable, and closing it does not close the
                // underlying stream, so it gets its own finally block inside the stream's try
                // block.
                LegacyIso20022Reader.closeQuietly(reader);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Walk
    // -------------------------------------------------------------------------

    private static final class Walk extends LegacyIso20022Reader {

        /**
         * Supplies the payload wrapper name and the source schema recorded on the resulting
         * document.
         */
        private final Pain001VersionProfile profile;
        private final MigrationPath path;

        /**
         * Numbers PmtInf blocks in document order starting at 1, and is never reset within a walk.
         */
        private int groupCounter = 0;
        /**
         * Numbers CdtTrfTxInf elements across all groups starting at 1. For example, if group 1
         * holds two transactions, the first transaction of group 2 gets global index 3.
         */
        private int globalTxCounter = 0;
        /**
         * Index of the PmtInf currently being read, or null outside any group. loc reads it to
         * place findings.
         */
        private Integer curGroupIndex;
        /**
         * Global index of the transaction being read, or null between transactions.
         */
        private Integer curTxIndex;
        /**
         * EndToEndId of the current transaction once its PmtId has been read. It stays null until
         * then, so findings raised earlier in a transaction carry no end-to-end id.
         */
        private String curEndToEndId;

        Walk(XMLStreamReader reader, Pain001VersionProfile profile, MigrationPath path) {
            super(reader);
            this.profile = profile;
            this.path = path;
        }

        /**
         * Returns once the root's end tag is reached, or when the stream runs out. A document with
         * neither GrpHdr nor PmtInf still yields a document with a null header and no groups.
         */
        Parsed parse() throws XMLStreamException {
            MigrationGroupHeader groupHeader = null;
            List<MigrationPaymentGroup> groups = new ArrayList<>();

            // Advance to the document root.
            while (reader.hasNext() && reader.next() != XMLStreamConstants.START_ELEMENT) {
                // skip the prolog
            }
            // At this point the root start tag has been consumed, so every START_ELEMENT seen here
            // is a direct child of the root.
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String n = reader.getLocalName();
                    // Three shapes are accepted: the version's payload wrapper, or GrpHdr or
                    // PmtInf placed directly under the root. Which shape appears decides whether
                    // parsePayload is involved.
                    if (n.equals(profile.getPayloadElement())
                            || "GrpHdr".equals(n) || "PmtInf".equals(n)) {
                        if ("GrpHdr".equals(n)) {
                            groupHeader = parseGroupHeader();
                        } else if ("PmtInf".equals(n)) {
                            // no payload wrapper: the PmtInf elements sit directly under the root
                            groups.add(parsePaymentGroup());
                        } else {
                            // inside the payload wrapper
                            Object[] sec = parsePayload();
                            // If the wrapper held no GrpHdr, a header already read directly under
                            // the root is kept instead of being replaced by null.
                            if (sec[0] != null) {
                                groupHeader = (MigrationGroupHeader) sec[0];
                            }
                            // parsePayload always puts a List of groups in slot 1, so this
                            // unchecked cast holds.
                            @SuppressWarnings("unchecked")
                            List<MigrationPaymentGroup> more = (List<MigrationPaymentGroup>) sec[1];
                            // Groups from the wrapper are appended after any PmtInf already read
                            // at root level, keeping document order.
                            groups.addAll(more);
                        }
                    } else {
                        // Any other root child is skipped whole, so its descendants cannot be
                        // mistaken for GrpHdr or PmtInf.
                        skipSubtree(); // tolerate undeclared root children
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    // Child handlers consume their own end tags, so the first END_ELEMENT seen at
                    // this level is the root closing.
                    break;
                }
            }

            MigrationDocument document = MigrationDocument.builder()
                    .sourceSchema(profile.getSchema())
                    .migrationPath(path)
                    .groupHeader(groupHeader)
                    .paymentGroups(groups)
                    .build();
            // Integrity runs on the finished document, so it sees every group and transaction, and
            // its findings are appended after all extraction findings.
            checkIntegrity(document);
            // findings is the list inherited from the base reader, where the emit helpers and
            // checkIntegrity add entries.
            return new Parsed(document, findings);
        }

        /** Inside the payload root: continue until the enclosing root closes. @return [header, groups] */
        private Object[] parsePayload() throws XMLStreamException {
            // Reads the children of the payload wrapper and stops at the wrapper's own end tag,
            // not the root's. A second GrpHdr overwrites the first. The two results travel back as
            // an array because parse needs both.
            MigrationGroupHeader h = null;
            List<MigrationPaymentGroup> g = new ArrayList<>();
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("GrpHdr".equals(n)) {
                        h = parseGroupHeader();
                    } else if ("PmtInf".equals(n)) {
                        g.add(parsePaymentGroup());
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    // This END_ELEMENT is the wrapper's close, because each handled child is
                    // consumed through its end tag.
                    break;
                }
            }
            return new Object[] {h, g};
        }

        /**
         * Builds a location from the walk's cursor state and the reader's position. The element
         * path joins the group, transaction and element parts with slashes; the transaction part
         * uses the global index. For group 2, global transaction 5 and element "Amt" it yields
         * "PmtInf[2]/CdtTrfTxInf[5]/Amt". Line and column are set only when the parser reports
         * positive values.
         */
        @Override
        protected MigrationSourceLocation loc(String element) {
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
            StringBuilder path = new StringBuilder();
            if (curGroupIndex != null) {
                path.append("PmtInf[").append(curGroupIndex).append(']');
            }
            if (curTxIndex != null) {
                if (path.length() > 0) {
                    path.append('/');
                }
                path.append("CdtTrfTxInf[").append(curTxIndex).append(']');
            }
            if (element != null) {
                if (path.length() > 0) {
                    path.append('/');
                }
                path.append(element);
            }
            // When no group, transaction or element is known, no element path is set, leaving the
            // location to line and column alone.
            if (path.length() > 0) {
                b.elementPath(path.toString());
            }
            Location xmlLoc = reader.getLocation();
            if (xmlLoc != null) {
                if (xmlLoc.getLineNumber() > 0) {
                    b.line(xmlLoc.getLineNumber());
                }
                if (xmlLoc.getColumnNumber() > 0) {
                    b.column(xmlLoc.getColumnNumber());
                }
            }
            return b.build();
        }

        // ---------------------------------------------------------------- header

        private MigrationGroupHeader parseGroupHeader() throws XMLStreamException {
            // Reads GrpHdr children into a builder. The loop treats the first END_ELEMENT it meets
            // as GrpHdr closing, so every branch must consume its child through its end tag;
            // unknown children are skipped whole.
            MigrationGroupHeader.Builder b = MigrationGroupHeader.builder();
            List<String> authorisations = new ArrayList<>();

            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("MsgId".equals(n)) {
                        b.messageId(readText());
                    } else if ("CreDtTm".equals(n)) {
                        b.creationDateTime(readText());
                    } else if ("Authstn".equals(n)) {
                        String[] code = parseCodeChoice();
                        // Authstn is a code-or-proprietary choice; the code wins when both are
                        // present, and the proprietary text is used otherwise.
                        String effective = code[0] != null ? code[0] : code[1];
                        // An Authstn with neither value adds nothing and raises no finding. Each
                        // non-empty Authstn adds its own entry and its own finding.
                        if (effective != null) {
                            authorisations.add(effective);
                            emitNormalized(MigrationFindingCode.AUTHORISATION, "Authstn",
                                    ServiceText.t("migration.finding.authorisation"));
                        }
                    } else if ("BtchBookg".equals(n)) {
                        b.batchBooking(parseBoolean(readText()));
                    } else if ("NbOfTxs".equals(n)) {
                        b.declaredTransactionCount(readText());
                    } else if ("CtrlSum".equals(n)) {
                        b.declaredControlSum(parseDecimal(readText()));
                    } else if ("Grpg".equals(n)) {
                        b.grouping(readText());
                        // This finding is raised whenever Grpg is present, whatever its text.
                        emitNormalized(MigrationFindingCode.GROUPING_CODE, "Grpg",
                                ServiceText.t("migration.finding.groupingCode"));
                    } else if ("InitgPty".equals(n)) {
                        b.initiatingParty(parseParty());
                    } else if ("FwdgAgt".equals(n)) {
                        b.forwardingAgent(parseAgent());
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
            }
            // The list is set after the loop so that repeated Authstn elements accumulate instead
            // of replacing one another.
            b.authorisations(authorisations);
            return b.build();
        }

        // ---------------------------------------------------------------- payment group

        private MigrationPaymentGroup parsePaymentGroup() throws XMLStreamException {
            // Marks group context before reading any child, so findings raised inside this PmtInf
            // carry its index. Clearing the transaction fields keeps values left from the previous
            // group's last transaction out of group-level findings.
            groupCounter++;
            curGroupIndex = groupCounter;
            curTxIndex = null;
            curEndToEndId = null;
            MigrationPaymentGroup.Builder b = MigrationPaymentGroup.builder();
            // sourceIndex equals the running group counter, which checkIntegrity later uses to
            // label per-group mismatches.
            b.sourceIndex(groupCounter);
            List<MigrationTransaction> transactions = new ArrayList<>();
            // Per-group transaction numbering, restarted for each PmtInf, unlike the global
            // counter.
            int groupTxCounter = 0;

            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("PmtInfId".equals(n)) {
                        b.paymentInformationId(readText());
                    } else if ("PmtMtd".equals(n)) {
                        String pm = readText();
                        b.paymentMethod(pm);
                        // The value is trimmed and compared case-sensitively, so " TRF " passes
                        // while "trf" or "CHK" raises the finding. A null value raises nothing.
                        if (pm != null && !"TRF".equals(pm.trim())) {
                            emitUnsupported(MigrationFindingCode.PAYMENT_METHOD_NOT_TRANSFER,
                                    "PmtMtd", ServiceText.t("migration.finding.paymentMethodNotTransfer"));
                        }
                    } else if ("BtchBookg".equals(n)) {
                        b.batchBooking(parseBoolean(readText()));
                    } else if ("NbOfTxs".equals(n)) {
                        b.declaredTransactionCount(readText());
                    } else if ("CtrlSum".equals(n)) {
                        b.declaredControlSum(parseDecimal(readText()));
                    } else if ("PmtTpInf".equals(n)) {
                        b.paymentTypeInfo(parsePaymentTypeInfo());
                    } else if ("ReqdExctnDt".equals(n)) {
                        b.requestedExecutionDate(readText());
                    } else if ("PoolgAdjstmntDt".equals(n)) {
                        b.poolingAdjustmentDate(readText());
                        emitNormalized(MigrationFindingCode.POOLING_ADJUSTMENT_DATE, "PoolgAdjstmntDt",
                                ServiceText.t("migration.finding.poolingAdjustmentDate"));
                    } else if ("Dbtr".equals(n)) {
                        b.debtor(parseParty());
                    } else if ("DbtrAcct".equals(n)) {
                        b.debtorAccount(parseAccount());
                    } else if ("DbtrAgt".equals(n)) {
                        b.debtorAgent(parseAgent());
                    } else if ("DbtrAgtAcct".equals(n)) {
                        // Debtor agent accounts are not modeled; the finding records that the
                        // element was present before its subtree is skipped.
                        emitUnmodeled(MigrationFindingCode.AGENT_ACCOUNT, "DbtrAgtAcct",
                                ServiceText.t("migration.finding.debtorAgentAccount"));
                        skipSubtree();
                    } else if ("UltmtDbtr".equals(n)) {
                        b.ultimateDebtor(parseParty());
                    } else if ("ChrgBr".equals(n)) {
                        b.chargeBearer(readText());
                    } else if ("ChrgsAcct".equals(n) || "ChrgsAcctAgt".equals(n)) {
                        // Passing n as the element name lets one branch report either ChrgsAcct or
                        // ChrgsAcctAgt.
                        emitUnmodeled(MigrationFindingCode.CHARGES_ACCOUNT, n,
                                ServiceText.t("migration.finding.chargesAccount"));
                        skipSubtree();
                    } else if ("CdtTrfTxInf".equals(n)) {
                        // Incremented before the call, so the first CdtTrfTxInf in a group gets
                        // source index 1.
                        groupTxCounter++;
                        transactions.add(parseTransaction(groupTxCounter));
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
            }
            b.transactions(transactions);
            MigrationPaymentGroup group = b.build();
            // Cleared after the build so later header-level or root-level findings carry no group
            // index.
            curGroupIndex = null;
            return group;
        }

        // ---------------------------------------------------------------- transaction

        private MigrationTransaction parseTransaction(int groupTxIndex) throws XMLStreamException {
            // Advancing the global counter before reading children makes findings raised inside
            // this transaction carry its global index. The EndToEndId is cleared so the previous
            // transaction's id cannot leak into findings raised before this PmtId is read.
            globalTxCounter++;
            curTxIndex = globalTxCounter;
            curEndToEndId = null;
            MigrationTransaction.Builder b = MigrationTransaction.builder();
            // sourceIndex is the position within the group and globalIndex the position in the
            // whole document; both start at 1.
            b.sourceIndex(groupTxIndex);
            b.globalIndex(globalTxCounter);
            List<MigrationInstructionForAgent> instrForCdtr = new ArrayList<>();
            List<MigrationRegulatoryReporting> regulatory = new ArrayList<>();

            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("PmtId".equals(n)) {
                        parsePaymentId(b);
                    } else if ("PmtTpInf".equals(n)) {
                        b.paymentTypeInfo(parsePaymentTypeInfo());
                    } else if ("Amt".equals(n)) {
                        b.instructedAmount(parseAmount());
                    } else if ("XchgRateInf".equals(n)) {
                        emitUnmodeled(MigrationFindingCode.EXCHANGE_RATE_INFORMATION, "XchgRateInf",
                                ServiceText.t("migration.finding.exchangeRateInformation"));
                        skipSubtree();
                    } else if ("ChrgBr".equals(n)) {
                        b.chargeBearer(readText());
                    } else if ("ChqInstr".equals(n)) {
                        emitUnsupported(MigrationFindingCode.CHEQUE_INSTRUCTION, "ChqInstr",
                                ServiceText.t("migration.finding.chequeInstruction"));
                        skipSubtree();
                    } else if ("UltmtDbtr".equals(n)) {
                        b.ultimateDebtor(parseParty());
                    } else if ("IntrmyAgt1".equals(n) || "IntrmyAgt2".equals(n) || "IntrmyAgt3".equals(n)
                            || "IntrmyAgt1Acct".equals(n) || "IntrmyAgt2Acct".equals(n) || "IntrmyAgt3Acct".equals(n)) {
                        // All six intermediary-agent elements share one finding code, and n
                        // records which one appeared.
                        emitUnmodeled(MigrationFindingCode.INTERMEDIARY_AGENT, n,
                                ServiceText.t("migration.finding.intermediaryAgent"));
                        skipSubtree();
                    } else if ("CdtrAgt".equals(n)) {
                        b.creditorAgent(parseAgent());
                    } else if ("CdtrAgtAcct".equals(n)) {
                        emitUnmodeled(MigrationFindingCode.AGENT_ACCOUNT, "CdtrAgtAcct",
                                ServiceText.t("migration.finding.creditorAgentAccount"));
                        skipSubtree();
                    } else if ("Cdtr".equals(n)) {
                        b.creditor(parseParty());
                    } else if ("CdtrAcct".equals(n)) {
                        b.creditorAccount(parseAccount());
                    } else if ("UltmtCdtr".equals(n)) {
                        b.ultimateCreditor(parseParty());
                    } else if ("InstrForCdtrAgt".equals(n)) {
                        instrForCdtr.add(parseInstructionForAgent());
                    } else if ("InstrForDbtrAgt".equals(n)) {
                        b.instructionForDebtorAgent(readText());
                    } else if ("Purp".equals(n)) {
                        // Purp keeps both halves of the choice, unlike Authstn, which collapses
                        // them to one value.
                        String[] code = parseCodeChoice();
                        b.purposeCode(code[0]);
                        b.purposeProprietary(code[1]);
                    } else if ("RgltryRptg".equals(n)) {
                        regulatory.add(parseRegulatoryReporting());
                    } else if ("Tax".equals(n)) {
                        emitUnmodeled(MigrationFindingCode.TAX_INFORMATION, "Tax",
                                ServiceText.t("migration.finding.taxInformation"));
                        skipSubtree();
                    } else if ("RltdRmtInf".equals(n)) {
                        emitUnmodeled(MigrationFindingCode.RELATED_REMITTANCE_LOCATION, "RltdRmtInf",
                                ServiceText.t("migration.finding.relatedRemittanceLocation"));
                        skipSubtree();
                    } else if ("RmtInf".equals(n)) {
                        b.remittance(parseRemittance());
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
            }
            // Both repeatable lists are set after the loop, so every InstrForCdtrAgt and
            // RgltryRptg occurrence is kept in document order.
            b.instructionsForCreditorAgent(instrForCdtr);
            b.regulatoryReporting(regulatory);
            MigrationTransaction tx = b.build();
            // Transaction context is cleared on exit so later group-level children of the same
            // PmtInf are located at group level only.
            curTxIndex = null;
            curEndToEndId = null;
            return tx;
        }

        /**
         * Writes InstrId and EndToEndId straight into the transaction builder and also records the
         * EndToEndId for loc, so findings raised after PmtId carry it.
         */
        private void parsePaymentId(MigrationTransaction.Builder b) throws XMLStreamException {
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("InstrId".equals(n)) {
                        b.instructionId(readText());
                    } else if ("EndToEndId".equals(n)) {
                        String e2e = readText();
                        b.endToEndId(e2e);
                        curEndToEndId = e2e;
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
            }
        }

        /**
         * Returns null when Amt holds no InstdAmt, and when several appear the last one wins. A
         * null amount is skipped by the group control-sum check.
         */
        private MigrationMonetaryAmount parseAmount() throws XMLStreamException {
            MigrationMonetaryAmount amount = null;
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("InstdAmt".equals(n)) {
                        // The Ccy attribute must be read while the reader is still on the InstdAmt
                        // start tag, because readText moves the cursor past it.
                        String ccy = reader.getAttributeValue(null, "Ccy");
                        String s = readText();
                        amount = new MigrationMonetaryAmount(parseDecimal(s), ccy);
                    } else if ("EqvtAmt".equals(n)) {
                        // EqvtAmt raises a finding and is dropped, so a transaction carrying only
                        // an equivalent amount ends with a null amount.
                        emitUnsupported(MigrationFindingCode.EQUIVALENT_AMOUNT, "EqvtAmt",
                                ServiceText.t("migration.finding.equivalentAmount"));
                        skipSubtree();
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
            }
            return amount;
        }

        /**
         * Missing Cd or InstrInf children leave the matching field null; the object is built
         * anyway.
         */
        private MigrationInstructionForAgent parseInstructionForAgent() throws XMLStreamException {
            String code = null;
            String info = null;
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("Cd".equals(n)) {
                        code = readText();
                    } else if ("InstrInf".equals(n)) {
                        info = readText();
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
            }
            return new MigrationInstructionForAgent(code, info);
        }

        /**
         * Shared by group-level and transaction-level PmtTpInf. Each code-or-proprietary child
         * keeps both halves in separate builder fields.
         */
        private MigrationPaymentTypeInfo parsePaymentTypeInfo() throws XMLStreamException {
            MigrationPaymentTypeInfo.Builder b = MigrationPaymentTypeInfo.builder();
            boolean legacyCtgyPurp = false;
            while (reader.hasNext()) {
                int ev = reader.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String n = reader.getLocalName();
                    if ("InstrPrty".equals(n)) {
                        b.instructionPriority(readText());
                    } else if ("SvcLvl".equals(n)) {
                        String[] code = parseCodeChoice();
                        b.serviceLevelCode(code[0]);
                        b.serviceLevelProprietary(code[1]);
                    } else if ("ClrChanl".equals(n)) {
                        b.clearingChannel(readText());
                    } else if ("LclInstrm".equals(n)) {
                        String[] code = parseCodeChoice();
                        b.localInstrumentCode(code[0]);
                        b.localInstrumentProprietary(code[1]);
                    } else if ("CtgyPurp".equals(n)) {
                        String[] code = parseCodeChoice(); // [code, proprietary]
                        b.categoryPurposeCode(code[0]);
                        b.categoryPurposeProprietary(code[1]);
                        // Assigned rather than OR-ed, so if CtgyPurp appears twice the last
                        // occurrence decides whether the finding is raised.
                        legacyCtgyPurp = code[0] != null || code[1] != null;
                    } else {
                        skipSubtree();
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
            }
            // Raised after the loop, so at most one category-purpose finding is raised per
            // PmtTpInf.
            if (legacyCtgyPurp) {
                emitNormalized(MigrationFindingCode.CATEGORY_PURPOSE_NORMALIZED, "CtgyPurp",
                        ServiceText.t("migration.finding.categoryPurposeNormalized"));
            }
            return b.build();
        }

        // ---------------------------------------------------------------- counts / control sums

        private void checkIntegrity(MigrationDocument document) {
            // Compares declared totals with parsed content at document and group level. A declared
            // value that parseInt or parseDecimal turned into null produces no comparison and no
            // finding.
            MigrationGroupHeader header = document.getGroupHeader();

            Integer declared = parseInt(header.getDeclaredTransactionCount());
            // The document-level count is compared with the document's computed transaction count.
            // For example, NbOfTxs "3" with two parsed transactions yields a
            // TRANSACTION_COUNT_MISMATCH located at document level.
            if (declared != null && declared.intValue() != document.getComputedTransactionCount()) {
                findings.add(MigrationExtractionFinding.integrity(
                        MigrationFindingCode.TRANSACTION_COUNT_MISMATCH, "NbOfTxs",
                        ServiceText.count("migration.finding.transactionCountMismatch",
                                document.getComputedTransactionCount(), String.valueOf(declared), String.valueOf(document.getComputedTransactionCount())),
                        MigrationSourceLocation.document()));
            }
            BigDecimal declaredSum = header.getDeclaredControlSum();
            // compareTo ignores scale, so a declared 15.5 matches a computed 15.50 and raises
            // nothing.
            if (declaredSum != null && declaredSum.compareTo(document.getComputedControlSum()) != 0) {
                findings.add(MigrationExtractionFinding.integrity(
                        MigrationFindingCode.CONTROL_SUM_MISMATCH, "CtrlSum",
                        ServiceText.t("migration.finding.controlSumMismatch", declaredSum.toPlainString(),
                                document.getComputedControlSum().toPlainString()),
                        MigrationSourceLocation.document()));
            }

            for (MigrationPaymentGroup group : document.getPaymentGroups()) {
                Integer gDeclared = parseInt(group.getDeclaredTransactionCount());
                int actual = group.getTransactions().size();
                // The group location is built from the stored sourceIndex rather than loc, because
                // the reader has already passed the end of the input and cursor state no longer
                // points at the group.
                MigrationSourceLocation groupLoc = MigrationSourceLocation.builder()
                        .paymentGroupIndex(group.getSourceIndex())
                        .elementPath("PmtInf[" + group.getSourceIndex() + "]")
                        .build();
                // The group count is compared with the transactions actually parsed. For example,
                // PmtInf 1 declaring "3" while holding two CdtTrfTxInf produces one finding at
                // PmtInf[1].
                if (gDeclared != null && gDeclared.intValue() != actual) {
                    findings.add(MigrationExtractionFinding.integrity(
                            MigrationFindingCode.TRANSACTION_COUNT_MISMATCH, "NbOfTxs",
                            ServiceText.count("migration.finding.groupTransactionCountMismatch", actual, String.valueOf(group.getSourceIndex()), String.valueOf(gDeclared), String.valueOf(actual)), groupLoc));
                }
                BigDecimal gDeclaredSum = group.getDeclaredControlSum();
                if (gDeclaredSum != null) {
                    // The group sum starts at zero and adds only non-null instructed amounts. For
                    // example, amounts 10.00 and 5.5 plus one missing amount sum to 15.50, which
                    // matches a declared 15.5.
                    BigDecimal sum = BigDecimal.ZERO;
                    for (MigrationTransaction tx : group.getTransactions()) {
                        if (tx.getInstructedAmount() != null && tx.getInstructedAmount().getValue() != null) {
                            sum = sum.add(tx.getInstructedAmount().getValue());
                        }
                    }
                    if (gDeclaredSum.compareTo(sum) != 0) {
                        findings.add(MigrationExtractionFinding.integrity(
                                MigrationFindingCode.CONTROL_SUM_MISMATCH, "CtrlSum",
                                ServiceText.t("migration.finding.groupControlSumMismatch", String.valueOf(group.getSourceIndex()), gDeclaredSum.toPlainString(), sum.toPlainString()), groupLoc));
                    }
                }
            }
        }
    }
}
