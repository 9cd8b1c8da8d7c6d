package com.brirelio.service;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Writes a JAXB-bound SEPA document ({@code Document}, {@code Document008},
 * {@code Document00802}) to a UTF-8, indented XML file. One context is built per root class.
 */
public final class SepaXmlMarshaller {

    private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    private SepaXmlMarshaller() {
    }

    public static void marshal(Object document, String outputFile) throws JAXBException {
        marshaller(document.getClass()).marshal(document, new File(outputFile));
    }

    /** A marshaller for {@code type}: UTF-8, formatted output. */
    static Marshaller marshaller(Class<?> type) throws JAXBException {
        JAXBContext context = CONTEXTS.get(type);
        if (context == null) {
            context = JAXBContext.newInstance(type);
            CONTEXTS.put(type, context);
        }
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        return marshaller;
    }
}
