package com.brirelio.service.dd;

import com.brirelio.model.pain008.Document008;
import com.brirelio.service.SepaXmlMarshaller;

/** Writes the shared pain.008 model as is through the shared {@link SepaXmlMarshaller}. */
public class Pain008Writer implements DirectDebitWriter {

    @Override
    public void write(final Document008 document, final String outputFile) throws Exception {
        // No projection step runs here, unlike the pain.008.002 writer.
        SepaXmlMarshaller.marshal(document, outputFile);
    }
}
