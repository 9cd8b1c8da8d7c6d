package com.brirelio.service;

import com.brirelio.model.Document;
import com.brirelio.model.InitiatingPartyIdentifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * pain.001.001.03: the model (bound to pain.001.001.02) is marshalled to a DOM, then projected:
 * the message element becomes {@code CstmrCdtTrfInitn}, the grouping code goes, the initiating
 * party identification becomes {@code OrgId/Othr} with its scheme, a debtor agent without BIC
 * gets {@code Othr/Id NOTPROVIDED}, and every element moves to the target namespace.
 */
public class Pain03Writer implements PainWriter {

    private final String namespace;
    private final boolean version09;

    public Pain03Writer() {
        this("urn:iso:std:iso:20022:tech:xsd:pain.001.001.03", false);
    }

    Pain03Writer(String namespace, boolean version09) {
        this.namespace = namespace;
        this.version09 = version09;
    }

    @Override
    public void write(Document document, String outputFile) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        org.w3c.dom.Document dom = factory.newDocumentBuilder().newDocument();
        SepaXmlMarshaller.marshaller(Document.class).marshal(document, dom);

        Element root = dom.getDocumentElement();
        Element message = child(root, "pain.001.001.02");
        dom.renameNode(message, message.getNamespaceURI(), "CstmrCdtTrfInitn");
        Element header = child(message, "GrpHdr");
        header.removeChild(child(header, "Grpg"));
        Element initiatingParty = child(header, "InitgPty");
        Element oldId = child(initiatingParty, "Id");
        if (oldId != null) {
            initiatingParty.replaceChild(identification(dom, root.getNamespaceURI(),
                    document.getPain().getGroupHeader().getInitiatingParty().getIdentifier()), oldId);
        }
        for (Element agent : descendants(root, "FinInstnId")) {
            if (child(agent, "BIC") == null) {
                add(dom, root.getNamespaceURI(), add(dom, root.getNamespaceURI(), agent, "Othr"), "Id")
                        .setTextContent("NOTPROVIDED");
            }
        }
        if (version09) {
            for (Element bic : descendants(root, "BIC")) {
                dom.renameNode(bic, bic.getNamespaceURI(), "BICFI");
            }
            for (Element date : descendants(root, "ReqdExctnDt")) {
                String value = date.getTextContent();
                date.setTextContent(null);
                add(dom, date.getNamespaceURI(), date, "Dt").setTextContent(value);
            }
        }
        for (Element element : descendants(root, null)) {
            dom.renameNode(element, namespace, element.getLocalName());
        }
        root = (Element) dom.renameNode(root, namespace, root.getLocalName());
        // The declarations of the marshalled namespace go; the target one is declared as default.
        while (root.getAttributes().getLength() > 0) {
            root.removeAttributeNode((org.w3c.dom.Attr) root.getAttributes().item(0));
        }
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", namespace);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(new DOMSource(dom), new StreamResult(new File(outputFile)));
    }

    /** {@code Id/OrgId/Othr}: Id, SchmeNm (Cd or Prtry) when set, Issr when set. */
    private static Element identification(org.w3c.dom.Document dom, String ns, InitiatingPartyIdentifier identifier) {
        Element id = dom.createElementNS(ns, "Id");
        Element other = add(dom, ns, add(dom, ns, id, "OrgId"), "Othr");
        add(dom, ns, other, "Id").setTextContent(identifier.getId());
        if (identifier.hasScheme()) {
            Element scheme = add(dom, ns, other, "SchmeNm");
            boolean code = identifier.getSchemeCode() != null;
            add(dom, ns, scheme, code ? "Cd" : "Prtry")
                    .setTextContent(code ? identifier.getSchemeCode() : identifier.getSchemeProprietary());
        }
        if (identifier.getIssuer() != null) {
            add(dom, ns, other, "Issr").setTextContent(identifier.getIssuer());
        }
        return id;
    }

    private static Element add(org.w3c.dom.Document dom, String ns, Element parent, String name) {
        Element element = dom.createElementNS(ns, name);
        parent.appendChild(element);
        return element;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Descendant elements named {@code name} (all of them when null), in document order. */
    private static List<Element> descendants(Element root, String name) {
        List<Element> found = new ArrayList<>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (name == null || name.equals(n.getLocalName())) {
                    found.add((Element) n);
                }
                found.addAll(descendants((Element) n, name));
            }
        }
        return found;
    }
}
