/*
 * Writes a Document to an XML file by delegating to SepaXmlMarshaller.marshal.
 */
package com.brirelio.service;

import com.brirelio.model.Document;

public class BeansToXml {

    public void write(Document document, String outputFile) throws Exception {
        SepaXmlMarshaller.marshal(document, outputFile);
    }
}
