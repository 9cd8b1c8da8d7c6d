package com.brirelio.pro.migration.extract;

import com.brirelio.pro.migration.model.MigrationAccount;
import com.brirelio.pro.migration.model.MigrationAgent;
import com.brirelio.pro.migration.model.MigrationContactDetails;
import com.brirelio.pro.migration.model.MigrationDateAndPlaceOfBirth;
import com.brirelio.pro.migration.model.MigrationIdEntry;
import com.brirelio.pro.migration.model.MigrationMonetaryAmount;
import com.brirelio.pro.migration.model.MigrationNamedValue;
import com.brirelio.pro.migration.model.MigrationParty;
import com.brirelio.pro.migration.model.MigrationPartyIdentification;
import com.brirelio.pro.migration.model.MigrationRegulatoryReporting;
import com.brirelio.pro.migration.model.MigrationRemittanceInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Shared base of the legacy pain.001 / pain.008 walks: the hardened StAX factory, the text and
 * code-choice readers, the parsers for the building blocks both message families share (party,
 * agent, account, remittance, regulatory reporting) and the finding emitters.
 *
 * <p>Every parseX method starts with the reader on its element's START_ELEMENT and consumes
 * everything up to the matching END_ELEMENT. Element names are matched by local name, so the
 * .02 and .03 spellings of the same block (BIC / BICFI, AuthrtyNm / Nm, ...) are both read.</p>
 */
abstract class LegacyIso20022Reader {

    protected final XMLStreamReader reader;
    protected final List<MigrationExtractionFinding> findings = new ArrayList<>();

    protected LegacyIso20022Reader(XMLStreamReader reader) {
        this.reader = reader;
    }

    /** The location of a finding raised now about {@code element}. */
    protected abstract MigrationSourceLocation loc(String element);

    /** A StAX factory with DTDs and external entities switched off. */
    static XMLInputFactory hardenedFactory() {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        return factory;
    }

    static void closeQuietly(XMLStreamReader reader) {
        try {
            reader.close();
        } catch (XMLStreamException ignored) {
            // best-effort cleanup only
        }
    }

    // ---------------------------------------------------------------- primitives

    /** The element's own text, as written (untrimmed); nested elements are skipped; null when empty. */
    protected String readText() throws XMLStreamException {
        StringBuilder text = new StringBuilder();
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA
                    || ev == XMLStreamConstants.SPACE) {
                text.append(reader.getText());
            } else if (ev == XMLStreamConstants.START_ELEMENT) {
                skipSubtree();
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return text.length() == 0 ? null : text.toString();
    }

    /** Consumes the current element with everything inside it. */
    protected void skipSubtree() throws XMLStreamException {
        int depth = 1;
        while (depth > 0 && reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                depth++;
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                depth--;
            }
        }
    }

    /**
     * Reads a code / proprietary choice as {@code [code, proprietary]}. A legacy element that
     * holds its code as plain text (pain.001.001.02 CtgyPurp, Authstn) yields that text as code.
     */
    protected String[] parseCodeChoice() throws XMLStreamException {
        String code = null;
        String proprietary = null;
        StringBuilder text = new StringBuilder();
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("Cd".equals(n)) {
                    code = readText();
                } else if ("Prtry".equals(n)) {
                    proprietary = readText();
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                text.append(reader.getText());
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        if (code == null && proprietary == null && !text.toString().trim().isEmpty()) {
            code = text.toString().trim();
        }
        return new String[] {code, proprietary};
    }

    protected static Boolean parseBoolean(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        if ("true".equals(v) || "1".equals(v)) {
            return Boolean.TRUE;
        }
        if ("false".equals(v) || "0".equals(v)) {
            return Boolean.FALSE;
        }
        return null;
    }

    protected static BigDecimal parseDecimal(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected static Integer parseInt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- shared blocks

    protected MigrationParty parseParty() throws XMLStreamException {
        MigrationParty.Builder b = MigrationParty.builder();
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("Nm".equals(n)) {
                    b.name(readText());
                } else if ("PstlAdr".equals(n)) {
                    b.postalAddress(parseNamedValues());
                } else if ("Id".equals(n)) {
                    b.identification(parsePartyIdentification());
                } else if ("CtryOfRes".equals(n)) {
                    b.countryOfResidence(readText());
                } else if ("CtctDtls".equals(n)) {
                    b.contactDetails(new MigrationContactDetails(parseNamedValues()));
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return b.build();
    }

    /** Each child element as name and text, in document order (postal address, contact details). */
    private List<MigrationNamedValue> parseNamedValues() throws XMLStreamException {
        List<MigrationNamedValue> values = new ArrayList<>();
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                values.add(new MigrationNamedValue(n, "AdrTp".equals(n) ? parseCodeChoice()[0] : readText()));
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return values;
    }

    /** {@code Id} of a party: the OrgId or PrvtId arm with its entries and birth details. */
    private MigrationPartyIdentification parsePartyIdentification() throws XMLStreamException {
        MigrationPartyIdentification.Builder b = MigrationPartyIdentification.builder();
        List<MigrationIdEntry> entries = new ArrayList<>();
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String arm = reader.getLocalName();
                b.kind("OrgId".equals(arm) ? MigrationPartyIdentification.Kind.ORGANISATION
                        : MigrationPartyIdentification.Kind.PERSON);
                parseIdentificationArm(b, entries);
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        b.entries(entries);
        return b.build();
    }

    private void parseIdentificationArm(MigrationPartyIdentification.Builder b, List<MigrationIdEntry> entries)
            throws XMLStreamException {
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("DtAndPlcOfBirth".equals(n)) {
                    b.dateAndPlaceOfBirth(parseBirth());
                } else if ("Issr".equals(n) && !entries.isEmpty()) {
                    // pain.001.001.02 person identification: one issuer after the identifier.
                    MigrationIdEntry last = entries.remove(entries.size() - 1);
                    entries.add(MigrationIdEntry.builder().scheme(last.getScheme()).value(last.getValue())
                            .schemeCode(last.getSchemeCode()).schemeProprietary(last.getSchemeProprietary())
                            .issuer(readText()).build());
                } else {
                    entries.add(parseIdEntry(n));
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
    }

    /** One identifier: a plain value (BIC, DUNS, TaxIdNb, ...) or a block with Id, SchmeNm and Issr. */
    private MigrationIdEntry parseIdEntry(String scheme) throws XMLStreamException {
        MigrationIdEntry.Builder b = MigrationIdEntry.builder().scheme(scheme);
        StringBuilder text = new StringBuilder();
        boolean hasId = false;
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("Id".equals(n)) {
                    b.value(readText());
                    hasId = true;
                } else if ("SchmeNm".equals(n)) {
                    String[] code = parseCodeChoice();
                    b.schemeCode(code[0]);
                    b.schemeProprietary(code[1]);
                } else if ("IdTp".equals(n)) {
                    b.schemeProprietary(readText());
                } else if ("Issr".equals(n)) {
                    b.issuer(readText());
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                text.append(reader.getText());
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        if (!hasId && text.length() > 0) {
            b.value(text.toString());
        }
        return b.build();
    }

    private MigrationDateAndPlaceOfBirth parseBirth() throws XMLStreamException {
        MigrationDateAndPlaceOfBirth.Builder b = MigrationDateAndPlaceOfBirth.builder();
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("BirthDt".equals(n)) {
                    b.birthDate(readText());
                } else if ("PrvcOfBirth".equals(n)) {
                    b.provinceOfBirth(readText());
                } else if ("CityOfBirth".equals(n)) {
                    b.cityOfBirth(readText());
                } else if ("CtryOfBirth".equals(n)) {
                    b.countryOfBirth(readText());
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return b.build();
    }

    protected MigrationAgent parseAgent() throws XMLStreamException {
        MigrationAgent.Builder b = MigrationAgent.builder();
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("FinInstnId".equals(n)) {
                    parseFinancialInstitution(b);
                } else if ("BrnchId".equals(n)) {
                    b.branchId(parseChildText("Id"));
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return b.build();
    }

    private void parseFinancialInstitution(MigrationAgent.Builder b) throws XMLStreamException {
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("BIC".equals(n) || "BICFI".equals(n)) {
                    b.bic(readText());
                } else if ("Nm".equals(n)) {
                    b.name(readText());
                } else if ("PstlAdr".equals(n)) {
                    b.postalAddress(parseNamedValues());
                } else if ("NmAndAdr".equals(n)) {
                    // pain.001.001.02: name and address in one block.
                    parseFinancialInstitution(b);
                } else if ("ClrSysMmbId".equals(n)) {
                    parseClearingMember(b);
                } else if ("Othr".equals(n) || "PrtryId".equals(n)) {
                    MigrationIdEntry other = parseIdEntry(n);
                    b.otherId(other.getValue()).otherSchemeCode(other.getSchemeCode())
                            .otherSchemeProprietary(other.getSchemeProprietary()).otherIssuer(other.getIssuer());
                } else if ("CmbndId".equals(n)) {
                    skipSubtree();
                } else {
                    // pain.001.001.02 named identifiers (BEI, DUNS, TaxIdNb, ...): kept as a
                    // proprietary-scheme other identification.
                    b.otherId(readText()).otherSchemeProprietary(n);
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
    }

    private void parseClearingMember(MigrationAgent.Builder b) throws XMLStreamException {
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("ClrSysId".equals(n)) {
                    String[] code = parseCodeChoice();
                    b.clearingSystemCode(code[0]).clearingSystemProprietary(code[1]);
                } else if ("MmbId".equals(n) || "Id".equals(n)) {
                    b.clearingSystemMemberId(readText());
                } else {
                    b.clearingSystemProprietary(n).clearingSystemMemberId(readText());
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
    }

    /** The text of the first child named {@code child}; other children are skipped. */
    private String parseChildText(String child) throws XMLStreamException {
        String value = null;
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                if (child.equals(reader.getLocalName()) && value == null) {
                    value = readText();
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return value;
    }

    protected MigrationAccount parseAccount() throws XMLStreamException {
        MigrationAccount.Builder b = MigrationAccount.builder();
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("Id".equals(n)) {
                    parseAccountId(b);
                } else if ("Tp".equals(n)) {
                    String[] code = parseCodeChoice();
                    b.typeCode(code[0]).typeProprietary(code[1]);
                } else if ("Ccy".equals(n)) {
                    b.currency(readText());
                } else if ("Nm".equals(n)) {
                    b.name(readText());
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return b.build();
    }

    private void parseAccountId(MigrationAccount.Builder b) throws XMLStreamException {
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("IBAN".equals(n)) {
                    b.iban(readText());
                } else if ("BBAN".equals(n) || "UPIC".equals(n)) {
                    b.otherId(readText()).otherSchemeCode(n);
                } else {
                    // Othr (.03) or PrtryAcct (.02)
                    MigrationIdEntry other = parseIdEntry(n);
                    b.otherId(other.getValue()).otherSchemeCode(other.getSchemeCode())
                            .otherSchemeProprietary(other.getSchemeProprietary()).otherIssuer(other.getIssuer());
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
    }

    /** RmtInf: unstructured lines and the creditor reference; other structured content is flagged. */
    protected MigrationRemittanceInfo parseRemittance() throws XMLStreamException {
        MigrationRemittanceInfo.Builder b = MigrationRemittanceInfo.builder();
        List<String> unstructured = new ArrayList<>();
        List<String> additional = new ArrayList<>();
        boolean other = false;
        int references = 0;
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("Ustrd".equals(n)) {
                    unstructured.add(readText());
                } else if ("Strd".equals(n)) {
                    while (reader.hasNext()) {
                        int sev = reader.next();
                        if (sev == XMLStreamConstants.START_ELEMENT) {
                            String s = reader.getLocalName();
                            if ("CdtrRefInf".equals(s)) {
                                references++;
                                parseCreditorReference(b);
                            } else if ("AddtlRmtInf".equals(s)) {
                                additional.add(readText());
                            } else {
                                other = true;
                                skipSubtree();
                            }
                        } else if (sev == XMLStreamConstants.END_ELEMENT) {
                            break;
                        }
                    }
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return b.unstructured(unstructured).additionalInformation(additional)
                .otherStructuredData(other || references > 1).build();
    }

    private void parseCreditorReference(MigrationRemittanceInfo.Builder b) throws XMLStreamException {
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("Ref".equals(n) || "CdtrRef".equals(n)) {
                    b.creditorReference(readText());
                } else if ("Tp".equals(n) || "CdtrRefTp".equals(n)) {
                    // .03: Tp/CdOrPrtry/(Cd|Prtry) + Issr; .02: CdtrRefTp/(Cd|Prtry) + Issr
                    while (reader.hasNext()) {
                        int tev = reader.next();
                        if (tev == XMLStreamConstants.START_ELEMENT) {
                            String t = reader.getLocalName();
                            if ("CdOrPrtry".equals(t)) {
                                String[] code = parseCodeChoice();
                                b.creditorReferenceTypeCode(code[0]).creditorReferenceTypeProprietary(code[1]);
                            } else if ("Cd".equals(t)) {
                                b.creditorReferenceTypeCode(readText());
                            } else if ("Prtry".equals(t)) {
                                b.creditorReferenceTypeProprietary(readText());
                            } else if ("Issr".equals(t)) {
                                b.creditorReferenceIssuer(readText());
                            } else {
                                skipSubtree();
                            }
                        } else if (tev == XMLStreamConstants.END_ELEMENT) {
                            break;
                        }
                    }
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
    }

    /** RgltryRptg: indicator, authority and the first details block (.02 RgltryDtls, .03 Dtls). */
    protected MigrationRegulatoryReporting parseRegulatoryReporting() throws XMLStreamException {
        MigrationRegulatoryReporting.Builder b = MigrationRegulatoryReporting.builder();
        int details = 0;
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("DbtCdtRptgInd".equals(n)) {
                    b.debitCreditIndicator(readText());
                } else if ("Authrty".equals(n)) {
                    for (MigrationNamedValue v : parseNamedValues()) {
                        if ("Nm".equals(v.getName()) || "AuthrtyNm".equals(v.getName())) {
                            b.authorityName(v.getValue());
                        } else if ("Ctry".equals(v.getName()) || "AuthrtyCtry".equals(v.getName())) {
                            b.authorityCountry(v.getValue());
                        }
                    }
                } else if (("Dtls".equals(n) || "RgltryDtls".equals(n)) && details++ == 0) {
                    parseRegulatoryDetails(b);
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        return b.detailCount(details).build();
    }

    private void parseRegulatoryDetails(MigrationRegulatoryReporting.Builder b) throws XMLStreamException {
        List<String> information = new ArrayList<>();
        while (reader.hasNext()) {
            int ev = reader.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                String n = reader.getLocalName();
                if ("Tp".equals(n)) {
                    b.detailType(readText());
                } else if ("Dt".equals(n)) {
                    b.detailDate(readText());
                } else if ("Ctry".equals(n)) {
                    b.detailCountry(readText());
                } else if ("Cd".equals(n)) {
                    b.detailCode(readText());
                } else if ("Amt".equals(n)) {
                    String ccy = reader.getAttributeValue(null, "Ccy");
                    b.detailAmount(new MigrationMonetaryAmount(parseDecimal(readText()), ccy));
                } else if ("Inf".equals(n)) {
                    information.add(readText());
                } else {
                    skipSubtree();
                }
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                break;
            }
        }
        b.detailInformation(information);
    }

    // ---------------------------------------------------------------- findings

    protected void emitNormalized(MigrationFindingCode code, String element, String message) {
        findings.add(MigrationExtractionFinding.normalized(code, element, message, loc(element)));
    }

    protected void emitUnmodeled(MigrationFindingCode code, String element, String message) {
        findings.add(MigrationExtractionFinding.unmodeled(code, element, message, loc(element)));
    }

    protected void emitUnsupported(MigrationFindingCode code, String element, String message) {
        findings.add(MigrationExtractionFinding.unsupported(code, element, message, loc(element)));
    }
}
