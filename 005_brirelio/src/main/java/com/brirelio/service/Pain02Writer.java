package com.brirelio.service;

import com.brirelio.model.Document;

/** Writes the model as is: it is bound to the pain.001.001.02 shape. */
public class Pain02Writer implements PainWriter {

    @Override
    public void write(Document document, String outputFile) throws Exception {
        SepaXmlMarshaller.marshal(document, outputFile);
    }
}
