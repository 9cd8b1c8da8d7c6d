package com.brirelio.pro.migration.convert;

import static com.brirelio.pro.migration.convert.MigrationPain09Writer.account;
import static com.brirelio.pro.migration.convert.MigrationPain09Writer.agent;
import static com.brirelio.pro.migration.convert.MigrationPain09Writer.amount;
import static com.brirelio.pro.migration.convert.MigrationPain09Writer.codeChoice;
import static com.brirelio.pro.migration.convert.MigrationPain09Writer.party;
import static com.brirelio.pro.migration.convert.MigrationPain09Writer.paymentType;
import static com.brirelio.pro.migration.convert.MigrationPain09Writer.regulatoryReporting;
import static com.brirelio.pro.migration.convert.MigrationPain09Writer.remittance;
import static com.brirelio.pro.migration.convert.MigrationPain09Writer.text;

import com.brirelio.pro.migration.model.MigrationAuthorisation;
import com.brirelio.pro.migration.model.MigrationDirectDebitDocument;
import com.brirelio.pro.migration.model.MigrationDirectDebitGroup;
import com.brirelio.pro.migration.model.MigrationDirectDebitGroupHeader;
import com.brirelio.pro.migration.model.MigrationDirectDebitTransaction;
import com.brirelio.pro.migration.model.MigrationMandate;
import com.brirelio.pro.migration.model.MigrationMandateAmendment;
import com.brirelio.pro.migration.model.MigrationPaymentTypeInfo;
import com.brirelio.pro.migration.model.MigrationSequenceType;
import com.brirelio.pro.schema.SepaSchema;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * StAX writer of a pain.008.001.08 document from an audited pain.008.001.02 document: totals are
 * recomputed, COR1 is written as CORE, frequencies become {@code Frqcy/Tp}, and each group gets the
 * payment information id the audit resolved.
 */
final class MigrationPain08Writer implements MigrationDirectDebitTargetWriter {

    @Override
    public void write(MigrationDirectDebitDocument document, Pain08TargetMapper.Plan plan, Path target)
            throws Exception {
        try (OutputStream out = Files.newOutputStream(target)) {
            XMLStreamWriter w = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("Document");
            w.writeDefaultNamespace(SepaSchema.PAIN_008_001_08.getNamespaceUri());
            w.writeStartElement("CstmrDrctDbtInitn");
            MigrationDirectDebitGroupHeader header = document.getGroupHeader();
            List<String> authorisations = new ArrayList<>();
            for (MigrationAuthorisation a : header.getAuthorisations()) {
                authorisations.add(a.getCode() != null ? a.getCode() : a.getProprietary());
            }
            MigrationPain09Writer.writeGroupHeader(w, header.getMessageId(), header.getCreationDateTime(),
                    authorisations, plan.recomputedTransactionCount, plan.recomputedControlSum,
                    header.getInitiatingParty(), header.getForwardingAgent());
            int index = 0;
            for (MigrationDirectDebitGroup group : document.getGroups()) {
                writeGroup(w, group, plan.resolvedPaymentInformationIds.get(index++));
            }
            w.writeEndElement();
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
        }
    }

    private static void writeGroup(XMLStreamWriter w, MigrationDirectDebitGroup g, String paymentInformationId)
            throws XMLStreamException {
        w.writeStartElement("PmtInf");
        text(w, "PmtInfId", paymentInformationId);
        text(w, "PmtMtd", "DD");
        text(w, "BtchBookg", g.getBatchBooking() == null ? null : g.getBatchBooking().toString());
        text(w, "NbOfTxs", String.valueOf(g.getTransactions().size()));
        BigDecimal sum = BigDecimal.ZERO;
        for (MigrationDirectDebitTransaction tx : g.getTransactions()) {
            sum = sum.add(tx.getInstructedAmount().getValue());
        }
        text(w, "CtrlSum", sum.toPlainString());
        paymentType(w, g.getPaymentTypeInfo(), localInstrument(g.getPaymentTypeInfo()), name(g.getSequenceType()));
        text(w, "ReqdColltnDt", g.getRequestedCollectionDate());
        party(w, "Cdtr", g.getCreditor());
        account(w, "CdtrAcct", g.getCreditorAccount());
        agent(w, "CdtrAgt", g.getCreditorAgent());
        account(w, "CdtrAgtAcct", g.getCreditorAgentAccount());
        party(w, "UltmtCdtr", g.getUltimateCreditor());
        text(w, "ChrgBr", g.getChargeBearer());
        party(w, "CdtrSchmeId", g.getCreditorSchemeId());
        for (MigrationDirectDebitTransaction tx : g.getTransactions()) {
            writeTransaction(w, tx);
        }
        w.writeEndElement();
    }

    /** The audited local instrument code, COR1 written as CORE; null keeps the source value. */
    private static String localInstrument(MigrationPaymentTypeInfo pti) {
        if (pti == null || pti.getLocalInstrumentCode() == null) {
            return null;
        }
        String code = pti.getLocalInstrumentCode().trim().toUpperCase(Locale.ROOT);
        return "COR1".equals(code) ? "CORE" : code;
    }

    private static String name(MigrationSequenceType type) {
        return type == null ? null : type.name();
    }

    private static void writeTransaction(XMLStreamWriter w, MigrationDirectDebitTransaction tx)
            throws XMLStreamException {
        w.writeStartElement("DrctDbtTxInf");
        w.writeStartElement("PmtId");
        text(w, "InstrId", tx.getInstructionId());
        text(w, "EndToEndId", tx.getEndToEndId());
        w.writeEndElement();
        paymentType(w, tx.getPaymentTypeInfo(), localInstrument(tx.getPaymentTypeInfo()), name(tx.getSequenceType()));
        amount(w, "InstdAmt", tx.getInstructedAmount());
        text(w, "ChrgBr", tx.getChargeBearer());
        MigrationMandate mandate = tx.getMandate();
        if (mandate != null || tx.getCreditorSchemeId() != null || tx.getPreNotificationId() != null
                || tx.getPreNotificationDate() != null) {
            w.writeStartElement("DrctDbtTx");
            mandate(w, mandate);
            party(w, "CdtrSchmeId", tx.getCreditorSchemeId());
            text(w, "PreNtfctnId", tx.getPreNotificationId());
            text(w, "PreNtfctnDt", tx.getPreNotificationDate());
            w.writeEndElement();
        }
        party(w, "UltmtCdtr", tx.getUltimateCreditor());
        agent(w, "DbtrAgt", tx.getDebtorAgent());
        account(w, "DbtrAgtAcct", tx.getDebtorAgentAccount());
        party(w, "Dbtr", tx.getDebtor());
        account(w, "DbtrAcct", tx.getDebtorAccount());
        party(w, "UltmtDbtr", tx.getUltimateDebtor());
        if (tx.getInstructionForCreditorAgent() != null) {
            text(w, "InstrForCdtrAgt", tx.getInstructionForCreditorAgent());
        }
        codeChoice(w, "Purp", tx.getPurposeCode(), tx.getPurposeProprietary());
        regulatoryReporting(w, tx.getRegulatoryReporting());
        remittance(w, tx.getRemittance());
        w.writeEndElement();
    }

    private static void mandate(XMLStreamWriter w, MigrationMandate m) throws XMLStreamException {
        if (m == null) {
            return;
        }
        w.writeStartElement("MndtRltdInf");
        text(w, "MndtId", m.getMandateId());
        text(w, "DtOfSgntr", m.getDateOfSignature());
        text(w, "AmdmntInd", m.getAmendmentIndicator() == null ? null : m.getAmendmentIndicator().toString());
        MigrationMandateAmendment a = m.getAmendment();
        if (a != null && !a.isEmpty()) {
            w.writeStartElement("AmdmntInfDtls");
            text(w, "OrgnlMndtId", a.getOriginalMandateId());
            party(w, "OrgnlCdtrSchmeId", a.getOriginalCreditorSchemeId());
            agent(w, "OrgnlCdtrAgt", a.getOriginalCreditorAgent());
            account(w, "OrgnlCdtrAgtAcct", a.getOriginalCreditorAgentAccount());
            party(w, "OrgnlDbtr", a.getOriginalDebtor());
            account(w, "OrgnlDbtrAcct", a.getOriginalDebtorAccount());
            agent(w, "OrgnlDbtrAgt", a.getOriginalDebtorAgent());
            account(w, "OrgnlDbtrAgtAcct", a.getOriginalDebtorAgentAccount());
            text(w, "OrgnlFnlColltnDt", a.getOriginalFinalCollectionDate());
            frequency(w, "OrgnlFrqcy", a.getOriginalFrequencyCode());
            w.writeEndElement();
        }
        text(w, "ElctrncSgntr", m.getElectronicSignature());
        text(w, "FrstColltnDt", m.getFirstCollectionDate());
        text(w, "FnlColltnDt", m.getFinalCollectionDate());
        frequency(w, "Frqcy", m.getFrequencyCode());
        w.writeEndElement();
    }

    /** pain.008.001.02 frequency codes become the {@code Tp} arm of the pain.008.001.08 choice. */
    private static void frequency(XMLStreamWriter w, String name, String code) throws XMLStreamException {
        if (code == null) {
            return;
        }
        w.writeStartElement(name);
        text(w, "Tp", code);
        w.writeEndElement();
    }
}
