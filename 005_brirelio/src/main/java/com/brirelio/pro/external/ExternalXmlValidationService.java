/*
 * Turns a path to a user-supplied XML file into an ExternalXmlValidation by checking the file,
 * reading its root namespace, picking the SepaSchema for that namespace and running XsdValidator
 * against it. Each stage that fails returns early with its own status, so the caller gets one
 * result object per file.
 */
package com.brirelio.pro.external;

import com.brirelio.pro.schema.RootNamespaceDetector;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.pro.schema.XsdValidator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.stream.XMLStreamException;

/**
 * Validates an arbitrary XML file the user supplies: detect the root
 * namespace, match a supported schema, validate against it. It only reports.
 */
public class ExternalXmlValidationService {

    private final XsdValidator validator = new XsdValidator();
    private final RootNamespaceDetector namespaceDetector = new RootNamespaceDetector();

    public ExternalXmlValidation validate(Path xmlFile) {
        if (xmlFile == null) {
            throw new IllegalArgumentException("xmlFile is required");
        }
        String fileName = displayName(xmlFile);
        // Checking for a regular, readable file first means a missing path or a directory reports
        // UNREADABLE before any parsing is tried.
        if (!Files.isRegularFile(xmlFile) || !Files.isReadable(xmlFile)) {
            return ExternalXmlValidation.unreadable(fileName);
        }
        String namespace;
        try {
            namespace = namespaceDetector.detect(xmlFile);
        } catch (XMLStreamException e) {
            // A stream error while reading the root means the file is not well-formed XML, so it
            // gets MALFORMED plus the parser's location text.
            return ExternalXmlValidation.malformed(fileName, RootNamespaceDetector.locationDetail(e));
        } catch (IOException e) {
            return ExternalXmlValidation.unreadable(fileName);
        }
        SepaSchema schema = SepaSchema.forNamespace(namespace);
        // unsupported() builds its own message for a null or blank namespace, so a root without
        // one needs no separate branch here.
        if (schema == null) {
            return ExternalXmlValidation.unsupported(fileName, namespace);
        }
        SchemaValidationResult result;
        try {
            result = validator.validate(xmlFile, schema);
        } catch (IOException e) {
            return ExternalXmlValidation.unreadable(fileName);
        }
        return result.isValid()
                ? ExternalXmlValidation.valid(fileName, namespace, result)
                : ExternalXmlValidation.invalid(fileName, namespace, result);
    }

    /**
     * getFileName() is null for a root path such as "/", so the whole path string is shown then.
     */
    private static String displayName(Path xmlFile) {
        return xmlFile.getFileName() == null ? xmlFile.toString() : xmlFile.getFileName().toString();
    }
}
