/*
 * Streams a SEPA pain XML file with StAX and turns each recognised party element that has a direct
 * PstlAdr child into an AddressOccurrence, in document order. extract checks the path, opens the
 * file through a factory with DTD and external-entity support turned off, and hands the reader to
 * read. read keeps the path of open element names, the text of the current element, the current
 * transaction, and at most one open party capture at a time. The namespace of the first element
 * chooses the SepaSchema. Parse and I/O failures become an AddressExtractionException carrying a
 * reason.
 */
package com.brirelio.pro.readiness;

import com.brirelio.pro.schema.SepaSchema;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Extracts SEPA party postal addresses from a pain.001 / pain.008 XML file.
 *
 * <p>Only the initiating party and the debtor, creditor and ultimate
 * debtor/creditor elements are recognised; any other element is ignored.
 *
 * <p>The XML source is treated as untrusted: DTDs and external entities are
 * disabled.
 */
public final class PainAddressExtractor {

    /**
     * Keys are local names only, so a party element is recognised by its name whatever namespace
     * prefix it carries.
     */
    private static final Map<String, AddressPartyRole> PARTY_ROLES = partyRoles();

    private static Map<String, AddressPartyRole> partyRoles() {
        Map<String, AddressPartyRole> roles = new HashMap<>();
        roles.put("InitgPty", AddressPartyRole.INITIATING_PARTY);
        roles.put("Dbtr", AddressPartyRole.DEBTOR);
        roles.put("UltmtDbtr", AddressPartyRole.ULTIMATE_DEBTOR);
        roles.put("Cdtr", AddressPartyRole.CREDITOR);
        roles.put("UltmtCdtr", AddressPartyRole.ULTIMATE_CREDITOR);
        // The map is built once and shared by every call, so it is wrapped read-only.
        return Collections.unmodifiableMap(roles);
    }

    /**
     * Read the address occurrences of the given file, in document order.
     *
     * @throws AddressExtractionException when the file is unreadable,
     *         malformed, or not a supported SEPA message
     */
    public List<AddressOccurrence> extract(Path xmlFile) throws AddressExtractionException {
        // A null path is a programming error and is not turned into an extraction failure with a
        // reason.
        if (xmlFile == null) {
            throw new IllegalArgumentException("xmlFile is required");
        }
        // A missing path, a directory or a file without read permission is reported as UNREADABLE
        // before any parsing starts.
        if (!Files.isRegularFile(xmlFile) || !Files.isReadable(xmlFile)) {
            throw new AddressExtractionException(AddressExtractionException.Reason.UNREADABLE,
                    "The file could not be read.", null, null);
        }
        XMLInputFactory factory = hardenedFactory();
        try (InputStream in = Files.newInputStream(xmlFile)) {
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            try {
                return read(reader);
            } finally {
                // XMLStreamReader.close does not close the underlying input stream; the
                // try-with-resources around it closes the file.
                closeQuietly(reader);
            }
        } catch (XMLStreamException e) {
            // Covers parse errors from both reader creation and read; the line and column, when
            // the parser knows them, go into the detail text.
            throw new AddressExtractionException(AddressExtractionException.Reason.MALFORMED,
                    "The file is not well-formed XML.", null, locationDetail(e));
        } catch (IOException e) {
            // I/O errors from opening or reading the file report the same UNREADABLE reason as the
            // up-front check.
            throw new AddressExtractionException(AddressExtractionException.Reason.UNREADABLE,
                    "The file could not be read.", null, null);
        }
    }

    private static List<AddressOccurrence> read(XMLStreamReader reader)
            throws XMLStreamException, AddressExtractionException {
        List<AddressOccurrence> out = new ArrayList<>();
        // Element names along the current path, allowing parent-based filtering.
        Deque<String> path = new ArrayDeque<>();
        // Holds the character data of the element now open; it is cleared at every start and end
        // tag. For <Nm>Ann</Nm> the buffer is "Ann" when Nm closes.
        StringBuilder text = new StringBuilder();
        // Set from the root element only; stays null only if no start element was ever read.
        SepaSchema schema = null;
        // Counts every transaction element seen so far, so the first one gets index 1 and the
        // third gets 3.
        int txCounter = 0;
        boolean inTransaction = false;
        Integer currentTxIndex = null;
        // EndToEndId of the open transaction; null outside a transaction or before its
        // PmtId/EndToEndId has closed.
        String currentEndToEndId = null;

        // A non-null role means a party capture is open; the fields below belong to that capture.
        AddressPartyRole role = null;
        String partyElement = null;
        boolean partyInTransaction = false;
        Integer partyTxIndex = null;
        String partyName = null;
        boolean hasPostalAddress = false;
        AddressFields fields = null;

        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                String local = reader.getLocalName();
                // Read before the push below, so this is the enclosing element, or null at the
                // root.
                String parent = path.peek();

                // Only the root element reaches this; a namespace SepaSchema does not know stops
                // the whole read before any address is collected.
                if (schema == null) {
                    schema = SepaSchema.forNamespace(reader.getNamespaceURI());
                    if (schema == null) {
                        throw new AddressExtractionException(
                                AddressExtractionException.Reason.UNSUPPORTED_NAMESPACE,
                                "The XML namespace does not match a supported SEPA message version.",
                                reader.getNamespaceURI(), null);
                    }
                }
                // Entering a transaction clears the previous end-to-end id so it cannot leak into
                // this transaction's parties.
                if (isTransaction(local)) {
                    txCounter++;
                    inTransaction = true;
                    currentTxIndex = txCounter;
                    currentEndToEndId = null;
                }
                // Open a party capture unless one is already in progress.
                if (role == null && PARTY_ROLES.containsKey(local)) {
                    // Because only one capture is open at a time, a party element nested inside an
                    // open one does not start a capture of its own.
                    role = PARTY_ROLES.get(local);
                    partyElement = local;
                    partyInTransaction = inTransaction;
                    partyTxIndex = inTransaction ? currentTxIndex : null;
                    partyName = null;
                    hasPostalAddress = false;
                    fields = new AddressFields();
                }
                // Only a PstlAdr that is a direct child of the party element marks the capture as
                // having an address.
                if (role != null && "PstlAdr".equals(local) && partyElement.equals(parent)) {
                    hasPostalAddress = true;
                }
                // Pushed after the checks so that parent above still means the enclosing element.
                path.push(local);
                text.setLength(0);
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                // The parser may split one text node into several events, so pieces are appended,
                // not replaced.
                text.append(reader.getText());
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                String local = reader.getLocalName();
                // Trimmed; an empty element yields the empty string, not null.
                String value = text.toString().trim();
                // Popped first so that peek now gives the parent of the element that is closing.
                path.pop();
                String parent = path.peek();

                // Any child of a PstlAdr below the open party, at any depth, is offered to the
                // fields; accept ignores names it does not know.
                if (role != null && "PstlAdr".equals(parent)) {
                    fields.accept(local, value);
                }
                // Only an Nm directly under the party element counts; a later one replaces an
                // earlier one.
                if (role != null && "Nm".equals(local) && partyElement.equals(parent)) {
                    partyName = value;
                }
                // The first EndToEndId under PmtId in the transaction wins. A party that closes
                // before it gets null.
                if (inTransaction && currentEndToEndId == null
                        && "EndToEndId".equals(local) && "PmtId".equals(parent)) {
                    currentEndToEndId = value;
                }
                // Closing the element that opened the capture ends it; a party with no direct
                // PstlAdr yields no occurrence.
                if (role != null && local.equals(partyElement)) {
                    if (hasPostalAddress) {
                        // Parties outside any transaction, such as one in a group header, get a
                        // null transaction index and null end-to-end id.
                        out.add(fields.toOccurrence(schema, role,
                                partyInTransaction ? partyTxIndex : null,
                                partyInTransaction ? currentEndToEndId : null,
                                partyName));
                    }
                    // Clearing role lets the next recognised party element open a new capture.
                    role = null;
                    partyElement = null;
                    fields = null;
                }
                // Leaving the transaction clears its index and id, so parties after it are treated
                // as outside any transaction.
                if (isTransaction(local)) {
                    inTransaction = false;
                    currentTxIndex = null;
                    currentEndToEndId = null;
                }
                text.setLength(0);
            }
        }
        // No start element was read, so there is no schema and nothing to return; this is reported
        // as MALFORMED.
        if (schema == null) {
            throw new AddressExtractionException(AddressExtractionException.Reason.MALFORMED,
                    "The file contains no XML root element.", null, null);
        }
        return out;
    }

    /**
     * Credit-transfer and direct-debit transactions share one counter and one index sequence.
     */
    private static boolean isTransaction(String local) {
        return "CdtTrfTxInf".equals(local) || "DrctDbtTxInf".equals(local);
    }

    /**
     * A new factory is made per extract call, with DTD processing and external entities both
     * turned off.
     */
    private static XMLInputFactory hardenedFactory() {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }

    private static String locationDetail(XMLStreamException e) {
        if (e.getLocation() != null && e.getLocation().getLineNumber() > 0) {
            StringBuilder sb = new StringBuilder("Problem found at line ")
                    .append(e.getLocation().getLineNumber());
            if (e.getLocation().getColumnNumber() > 0) {
                sb.append(", column ").append(e.getLocation().getColumnNumber());
            }
            return sb.append('.').toString();
        }
        return null;
    }

    /**
     * Close errors are swallowed so they cannot replace the result or the exception already
     * thrown.
     */
    private static void closeQuietly(XMLStreamReader reader) {
        try {
            reader.close();
        } catch (XMLStreamException ignored) {
            // Nothing to do while tearing down the parser.
        }
    }

    /** Structured postal-address components collected while inside one PstlAdr. */
    private static final class AddressFields {
        private String street;
        private String buildingNumber;
        private String postcode;
        private String town;
        private String country;
        /**
         * Keeps every AdrLine in document order, empty ones included, unlike the single-value
         * fields, which keep only the last value.
         */
        private final List<String> addressLines = new ArrayList<>();

        /**
         * A repeated structured element overwrites the earlier value; only AdrLine accumulates.
         */
        void accept(String local, String value) {
            if ("StrtNm".equals(local)) {
                street = value;
            } else if ("BldgNb".equals(local)) {
                buildingNumber = value;
            } else if ("PstCd".equals(local)) {
                postcode = value;
            } else if ("TwnNm".equals(local)) {
                town = value;
            } else if ("Ctry".equals(local)) {
                country = value;
            } else if ("AdrLine".equals(local)) {
                addressLines.add(value);
            }
        }

        /**
         * Builds the occurrence from whatever was collected; fields never seen stay null.
         */
        AddressOccurrence toOccurrence(SepaSchema schema, AddressPartyRole role,
                                        Integer transactionIndex, String endToEndId, String partyName) {
            return AddressOccurrence.builder(role)
                    .sourceSchema(schema)
                    .transactionIndex(transactionIndex)
                    .endToEndId(endToEndId)
                    .partyName(partyName)
                    .street(street)
                    .buildingNumber(buildingNumber)
                    .postcode(postcode)
                    .town(town)
                    .country(country)
                    .addressLines(addressLines)
                    .build();
        }
    }
}
