package com.brirelio.pro.migration.convert;

import com.brirelio.pro.migration.model.MigrationAccount;
import com.brirelio.pro.migration.model.MigrationAgent;
import com.brirelio.pro.migration.model.MigrationDateAndPlaceOfBirth;
import com.brirelio.pro.migration.model.MigrationDocument;
import com.brirelio.pro.migration.model.MigrationGroupHeader;
import com.brirelio.pro.migration.model.MigrationIdEntry;
import com.brirelio.pro.migration.model.MigrationInstructionForAgent;
import com.brirelio.pro.migration.model.MigrationMonetaryAmount;
import com.brirelio.pro.migration.model.MigrationNamedValue;
import com.brirelio.pro.migration.model.MigrationParty;
import com.brirelio.pro.migration.model.MigrationPartyIdentification;
import com.brirelio.pro.migration.model.MigrationPaymentGroup;
import com.brirelio.pro.migration.model.MigrationPaymentTypeInfo;
import com.brirelio.pro.migration.model.MigrationRegulatoryReporting;
import com.brirelio.pro.migration.model.MigrationRemittanceInfo;
import com.brirelio.pro.migration.model.MigrationTransaction;
import com.brirelio.pro.schema.SepaSchema;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * StAX writer of a pain.001.001.09 document from an audited legacy credit-transfer document. Group
 * header totals and each group's NbOfTxs / CtrlSum are recomputed from the transactions; a
 * batch-booking flag of the pain.001.001.02 group header goes to every group without its own.
 *
 * <p>The static helpers write the blocks pain.001.001.09 and pain.008.001.08 share (party, agent,
 * account, remittance, regulatory reporting) and are used by {@link MigrationPain08Writer} too.</p>
 */
final class MigrationPain09Writer implements MigrationTargetWriter {

    /** PostalAddress24 child order. */
    private static final List<String> ADDRESS_ORDER = Arrays.asList("AdrTp", "Dept", "SubDept", "StrtNm",
            "BldgNb", "BldgNm", "Flr", "PstBx", "Room", "PstCd", "TwnNm", "TwnLctnNm", "DstrctNm",
            "CtrySubDvsn", "Ctry", "AdrLine");
    /** Contact4 child order for the children the audit lets through. */
    private static final List<String> CONTACT_ORDER = Arrays.asList("NmPrfx", "Nm", "PhneNb", "MobNb",
            "FaxNb", "EmailAdr");

    @Override
    public void write(MigrationDocument document, Pain09TargetMapper.Plan plan, Path target) throws Exception {
        try (OutputStream out = Files.newOutputStream(target)) {
            XMLStreamWriter w = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("Document");
            w.writeDefaultNamespace(SepaSchema.PAIN_001_001_09.getNamespaceUri());
            w.writeStartElement("CstmrCdtTrfInitn");
            MigrationGroupHeader header = document.getGroupHeader();
            writeGroupHeader(w, header.getMessageId(), header.getCreationDateTime(), header.getAuthorisations(),
                    plan.recomputedTransactionCount, plan.recomputedControlSum, header.getInitiatingParty(),
                    header.getForwardingAgent());
            int index = 0;
            for (MigrationPaymentGroup group : document.getPaymentGroups()) {
                writeGroup(w, group, plan.resolvedPaymentInformationIds.get(index++), header.getBatchBooking());
            }
            w.writeEndElement();
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
        }
    }

    /** GrpHdr of both targets; each authorisation is a code when the target knows it, else proprietary. */
    static void writeGroupHeader(XMLStreamWriter w, String messageId, String creationDateTime,
            List<String> authorisations, int count, BigDecimal controlSum, MigrationParty initiatingParty,
            MigrationAgent forwardingAgent) throws XMLStreamException {
        w.writeStartElement("GrpHdr");
        text(w, "MsgId", messageId);
        text(w, "CreDtTm", creationDateTime);
        for (String authorisation : authorisations) {
            String a = authorisation.trim();
            codeChoice(w, "Authstn", Pain09TargetMapper.AUTHORISATION_CODES.contains(a) ? a : null,
                    Pain09TargetMapper.AUTHORISATION_CODES.contains(a) ? null : authorisation);
        }
        text(w, "NbOfTxs", String.valueOf(count));
        text(w, "CtrlSum", controlSum.toPlainString());
        party(w, "InitgPty", initiatingParty);
        agent(w, "FwdgAgt", forwardingAgent);
        w.writeEndElement();
    }

    private static void writeGroup(XMLStreamWriter w, MigrationPaymentGroup g, String paymentInformationId,
            Boolean headerBatchBooking) throws XMLStreamException {
        w.writeStartElement("PmtInf");
        text(w, "PmtInfId", paymentInformationId);
        text(w, "PmtMtd", "TRF");
        Boolean batchBooking = g.getBatchBooking() != null ? g.getBatchBooking() : headerBatchBooking;
        text(w, "BtchBookg", batchBooking == null ? null : batchBooking.toString());
        text(w, "NbOfTxs", String.valueOf(g.getTransactions().size()));
        text(w, "CtrlSum", sum(g.getTransactions()).toPlainString());
        paymentType(w, g.getPaymentTypeInfo(), null, null);
        w.writeStartElement("ReqdExctnDt");
        text(w, "Dt", g.getRequestedExecutionDate());
        w.writeEndElement();
        text(w, "PoolgAdjstmntDt", g.getPoolingAdjustmentDate());
        party(w, "Dbtr", g.getDebtor());
        account(w, "DbtrAcct", g.getDebtorAccount());
        agent(w, "DbtrAgt", g.getDebtorAgent());
        party(w, "UltmtDbtr", g.getUltimateDebtor());
        text(w, "ChrgBr", g.getChargeBearer());
        for (MigrationTransaction tx : g.getTransactions()) {
            writeTransaction(w, tx);
        }
        w.writeEndElement();
    }

    private static BigDecimal sum(List<MigrationTransaction> transactions) {
        BigDecimal sum = BigDecimal.ZERO;
        for (MigrationTransaction tx : transactions) {
            sum = sum.add(tx.getInstructedAmount().getValue());
        }
        return sum;
    }

    private static void writeTransaction(XMLStreamWriter w, MigrationTransaction tx) throws XMLStreamException {
        w.writeStartElement("CdtTrfTxInf");
        w.writeStartElement("PmtId");
        text(w, "InstrId", tx.getInstructionId());
        text(w, "EndToEndId", tx.getEndToEndId());
        w.writeEndElement();
        paymentType(w, tx.getPaymentTypeInfo(), null, null);
        w.writeStartElement("Amt");
        amount(w, "InstdAmt", tx.getInstructedAmount());
        w.writeEndElement();
        text(w, "ChrgBr", tx.getChargeBearer());
        party(w, "UltmtDbtr", tx.getUltimateDebtor());
        agent(w, "CdtrAgt", tx.getCreditorAgent());
        party(w, "Cdtr", tx.getCreditor());
        account(w, "CdtrAcct", tx.getCreditorAccount());
        party(w, "UltmtCdtr", tx.getUltimateCreditor());
        for (MigrationInstructionForAgent instruction : tx.getInstructionsForCreditorAgent()) {
            w.writeStartElement("InstrForCdtrAgt");
            text(w, "Cd", instruction.getCode());
            text(w, "InstrInf", instruction.getInstructionInformation());
            w.writeEndElement();
        }
        text(w, "InstrForDbtrAgt", tx.getInstructionForDebtorAgent());
        codeChoice(w, "Purp", tx.getPurposeCode(), tx.getPurposeProprietary());
        regulatoryReporting(w, tx.getRegulatoryReporting());
        remittance(w, tx.getRemittance());
        w.writeEndElement();
    }

    // ---------------------------------------------------------------- shared blocks

    /** PmtTpInf; {@code localInstrument} and {@code sequenceType} override / add (pain.008 only). */
    static void paymentType(XMLStreamWriter w, MigrationPaymentTypeInfo pti, String localInstrument,
            String sequenceType) throws XMLStreamException {
        if (pti == null && sequenceType == null) {
            return;
        }
        w.writeStartElement("PmtTpInf");
        if (pti != null) {
            text(w, "InstrPrty", pti.getInstructionPriority());
            codeChoice(w, "SvcLvl", pti.getServiceLevelCode(), pti.getServiceLevelProprietary());
            codeChoice(w, "LclInstrm", localInstrument != null ? localInstrument : pti.getLocalInstrumentCode(),
                    localInstrument != null ? null : pti.getLocalInstrumentProprietary());
        }
        text(w, "SeqTp", sequenceType);
        if (pti != null) {
            codeChoice(w, "CtgyPurp", pti.getCategoryPurposeCode(), pti.getCategoryPurposeProprietary());
        }
        w.writeEndElement();
    }

    static void amount(XMLStreamWriter w, String name, MigrationMonetaryAmount amount) throws XMLStreamException {
        if (amount == null || amount.getValue() == null) {
            return;
        }
        w.writeStartElement(name);
        w.writeAttribute("Ccy", amount.getCurrency().trim());
        w.writeCharacters(amount.getValue().toPlainString());
        w.writeEndElement();
    }

    static void party(XMLStreamWriter w, String name, MigrationParty party) throws XMLStreamException {
        if (party == null) {
            return;
        }
        w.writeStartElement(name);
        text(w, "Nm", party.getName());
        address(w, party.getPostalAddress());
        MigrationPartyIdentification id = party.getIdentification();
        if (id != null) {
            w.writeStartElement("Id");
            boolean organisation = id.getKind() == MigrationPartyIdentification.Kind.ORGANISATION;
            w.writeStartElement(organisation ? "OrgId" : "PrvtId");
            List<IdentifierArmMapping.Arm> others = new ArrayList<>();
            for (MigrationIdEntry entry : id.getEntries()) {
                IdentifierArmMapping.Arm arm = IdentifierArmMapping.classify(id.getKind(), entry);
                if (arm.anyBic != null) {
                    text(w, "AnyBIC", arm.anyBic);
                } else if (!arm.blocking) {
                    others.add(arm);
                }
            }
            MigrationDateAndPlaceOfBirth birth = id.getDateAndPlaceOfBirth();
            if (!organisation && birth != null) {
                w.writeStartElement("DtAndPlcOfBirth");
                text(w, "BirthDt", birth.getBirthDate());
                text(w, "PrvcOfBirth", birth.getProvinceOfBirth());
                text(w, "CityOfBirth", birth.getCityOfBirth());
                text(w, "CtryOfBirth", birth.getCountryOfBirth());
                w.writeEndElement();
            }
            for (IdentifierArmMapping.Arm arm : others) {
                w.writeStartElement("Othr");
                text(w, "Id", arm.othrId);
                codeChoice(w, "SchmeNm", arm.othrSchemeCode, arm.othrSchemeProprietary);
                text(w, "Issr", arm.othrIssuer);
                w.writeEndElement();
            }
            w.writeEndElement();
            w.writeEndElement();
        }
        text(w, "CtryOfRes", party.getCountryOfResidence());
        if (party.getContactDetails() != null) {
            w.writeStartElement("CtctDtls");
            ordered(w, party.getContactDetails().getEntries(), CONTACT_ORDER);
            w.writeEndElement();
        }
        w.writeEndElement();
    }

    private static void address(XMLStreamWriter w, List<MigrationNamedValue> lines) throws XMLStreamException {
        if (lines.isEmpty()) {
            return;
        }
        w.writeStartElement("PstlAdr");
        ordered(w, lines, ADDRESS_ORDER);
        w.writeEndElement();
    }

    /** Writes the entries in the target's child order; AdrTp becomes a code choice. */
    private static void ordered(XMLStreamWriter w, List<MigrationNamedValue> entries, List<String> order)
            throws XMLStreamException {
        for (String name : order) {
            for (MigrationNamedValue entry : entries) {
                if (!name.equals(entry.getName())) {
                    continue;
                }
                if ("AdrTp".equals(name)) {
                    codeChoice(w, name, entry.getValue(), null);
                } else {
                    text(w, name, entry.getValue());
                }
            }
        }
    }

    static void agent(XMLStreamWriter w, String name, MigrationAgent agent) throws XMLStreamException {
        if (agent == null) {
            return;
        }
        w.writeStartElement(name);
        w.writeStartElement("FinInstnId");
        text(w, "BICFI", agent.getBic());
        if (agent.getClearingSystemMemberId() != null) {
            w.writeStartElement("ClrSysMmbId");
            codeChoice(w, "ClrSysId", agent.getClearingSystemCode(), agent.getClearingSystemProprietary());
            text(w, "MmbId", agent.getClearingSystemMemberId());
            w.writeEndElement();
        }
        text(w, "Nm", agent.getName());
        address(w, agent.getPostalAddress());
        if (agent.getOtherId() != null) {
            w.writeStartElement("Othr");
            text(w, "Id", agent.getOtherId());
            codeChoice(w, "SchmeNm", agent.getOtherSchemeCode(), agent.getOtherSchemeProprietary());
            text(w, "Issr", agent.getOtherIssuer());
            w.writeEndElement();
        }
        w.writeEndElement();
        if (agent.getBranchId() != null) {
            w.writeStartElement("BrnchId");
            text(w, "Id", agent.getBranchId());
            w.writeEndElement();
        }
        w.writeEndElement();
    }

    static void account(XMLStreamWriter w, String name, MigrationAccount account) throws XMLStreamException {
        if (account == null) {
            return;
        }
        w.writeStartElement(name);
        w.writeStartElement("Id");
        if (account.getIban() != null) {
            text(w, "IBAN", account.getIban());
        } else {
            w.writeStartElement("Othr");
            text(w, "Id", account.getOtherId());
            codeChoice(w, "SchmeNm", account.getOtherSchemeCode(), account.getOtherSchemeProprietary());
            text(w, "Issr", account.getOtherIssuer());
            w.writeEndElement();
        }
        w.writeEndElement();
        codeChoice(w, "Tp", account.getTypeCode(), account.getTypeProprietary());
        text(w, "Ccy", account.getCurrency());
        text(w, "Nm", account.getName());
        w.writeEndElement();
    }

    static void regulatoryReporting(XMLStreamWriter w, List<MigrationRegulatoryReporting> reports)
            throws XMLStreamException {
        for (MigrationRegulatoryReporting r : reports) {
            w.writeStartElement("RgltryRptg");
            text(w, "DbtCdtRptgInd", r.getDebitCreditIndicator());
            if (r.getAuthorityName() != null || r.getAuthorityCountry() != null) {
                w.writeStartElement("Authrty");
                text(w, "Nm", r.getAuthorityName());
                text(w, "Ctry", r.getAuthorityCountry());
                w.writeEndElement();
            }
            if (r.getDetailCount() > 0) {
                w.writeStartElement("Dtls");
                text(w, "Tp", r.getDetailType());
                text(w, "Dt", r.getDetailDate());
                text(w, "Ctry", r.getDetailCountry());
                text(w, "Cd", r.getDetailCode());
                amount(w, "Amt", r.getDetailAmount());
                for (String information : r.getDetailInformation()) {
                    text(w, "Inf", information);
                }
                w.writeEndElement();
            }
            w.writeEndElement();
        }
    }

    static void remittance(XMLStreamWriter w, MigrationRemittanceInfo r) throws XMLStreamException {
        if (r == null) {
            return;
        }
        w.writeStartElement("RmtInf");
        for (String line : r.getUnstructured()) {
            text(w, "Ustrd", line);
        }
        if (r.getCreditorReference() != null || !r.getAdditionalInformation().isEmpty()) {
            w.writeStartElement("Strd");
            if (r.getCreditorReference() != null) {
                w.writeStartElement("CdtrRefInf");
                if (r.getCreditorReferenceTypeCode() != null || r.getCreditorReferenceTypeProprietary() != null) {
                    w.writeStartElement("Tp");
                    codeChoice(w, "CdOrPrtry", r.getCreditorReferenceTypeCode(),
                            r.getCreditorReferenceTypeProprietary());
                    text(w, "Issr", r.getCreditorReferenceIssuer());
                    w.writeEndElement();
                }
                text(w, "Ref", r.getCreditorReference());
                w.writeEndElement();
            }
            for (String line : r.getAdditionalInformation()) {
                text(w, "AddtlRmtInf", line);
            }
            w.writeEndElement();
        }
        w.writeEndElement();
    }

    /** {@code <name><Cd>..</Cd></name>} or {@code <name><Prtry>..</Prtry></name>}; nothing when both are null. */
    static void codeChoice(XMLStreamWriter w, String name, String code, String proprietary)
            throws XMLStreamException {
        if (code == null && proprietary == null) {
            return;
        }
        w.writeStartElement(name);
        if (code != null) {
            text(w, "Cd", code);
        } else {
            text(w, "Prtry", proprietary);
        }
        w.writeEndElement();
    }

    /** A simple element; nothing when the value is null. */
    static void text(XMLStreamWriter w, String name, String value) throws XMLStreamException {
        if (value == null) {
            return;
        }
        w.writeStartElement(name);
        w.writeCharacters(value);
        w.writeEndElement();
    }
}
