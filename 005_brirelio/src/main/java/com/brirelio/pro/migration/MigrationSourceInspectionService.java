/*
 * Classifies one XML file for migration in a fixed order. It checks that the file is readable,
 * detects the root namespace, maps it to a known SEPA schema, validates it against that schema's
 * XSD and finally looks up a migration path. The first failing step returns its
 * MigrationSourceInspection at once, so later steps run only on a readable, well-formed, known and
 * valid source. The detector and validator are held in fields and can be injected through the
 * package-private constructor.
 */
package com.brirelio.pro.migration;

import com.brirelio.pro.schema.RootNamespaceDetector;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;
import com.brirelio.pro.schema.XsdValidator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.stream.XMLStreamException;

/**
 * Inspects one selected XML source for the migration flow.
 *
 * <p>It detects the namespace, identifies the supported migration path, and validates
 * the source using the existing schema infrastructure. It does not parse payment data,
 * transform XML, or write target XML.</p>
 */
public final class MigrationSourceInspectionService {

    /**
     * Common prefix of pain namespaces, used to tell an unknown pain version apart from a document
     * that is not pain at all.
     */
    private static final String PAIN_NAMESPACE_PREFIX = "urn:iso:std:iso:20022:tech:xsd:pain.";

    private final RootNamespaceDetector namespaceDetector;
    private final XsdValidator validator;

    public MigrationSourceInspectionService() {
        this(new RootNamespaceDetector(), new XsdValidator());
    }

    /** Package-private constructor with injectable detector and validator. */
    MigrationSourceInspectionService(RootNamespaceDetector namespaceDetector, XsdValidator validator) {
        this.namespaceDetector = namespaceDetector;
        this.validator = validator;
    }

    public MigrationSourceInspection inspect(Path xmlFile) {
        if (xmlFile == null) {
            throw new IllegalArgumentException("xmlFile is required");
        }
        String fileName = displayName(xmlFile);
        // Missing paths, directories and unreadable files are reported as unreadable before any
        // parsing is attempted.
        if (!Files.isRegularFile(xmlFile) || !Files.isReadable(xmlFile)) {
            return MigrationSourceInspection.unreadable(fileName);
        }

        String namespace;
        try {
            namespace = namespaceDetector.detect(xmlFile);
        } catch (XMLStreamException e) {
            // A stream parse error means the XML is malformed, and the detector's location detail
            // goes into the message; a plain I/O error is reported as unreadable instead.
            return MigrationSourceInspection.malformed(fileName, RootNamespaceDetector.locationDetail(e));
        } catch (IOException e) {
            return MigrationSourceInspection.unreadable(fileName);
        }

        SepaSchema schema = SepaSchema.forNamespace(namespace);
        // For example, a namespace with the pain prefix that SepaSchema does not know gives an
        // unsupported version, while a null namespace or any other namespace gives not SEPA pain.
        if (schema == null) {
            if (isPainNamespace(namespace)) {
                return MigrationSourceInspection.unsupportedPainVersion(fileName, namespace);
            }
            return MigrationSourceInspection.notSepaPain(fileName, namespace);
        }

        SchemaValidationResult validation;
        try {
            validation = validator.validate(xmlFile, schema);
        } catch (IOException e) {
            return MigrationSourceInspection.unreadable(fileName);
        }
        // Validation comes before the path lookup, so a schema-invalid source is reported as
        // invalid even when a migration path exists for it.
        if (!validation.isValid()) {
            return MigrationSourceInspection.sourceInvalid(fileName, namespace, schema, validation);
        }

        MigrationPath path = MigrationPath.forSource(schema);
        if (path != null) {
            return MigrationSourceInspection.migrationAvailable(fileName, namespace, schema, path, validation);
        }
        // A valid source with no path, for example one already in pain.001.001.09, is reported as
        // already current.
        return MigrationSourceInspection.alreadyCurrent(fileName, namespace, schema, validation);
    }

    private static boolean isPainNamespace(String namespace) {
        // Trims before matching, so surrounding whitespace in the detected namespace does not hide
        // a pain namespace.
        return namespace != null && namespace.trim().startsWith(PAIN_NAMESPACE_PREFIX);
    }

    private static String displayName(Path path) {
        // getFileName returns null for a root path, so the whole path string is shown in that
        // case.
        return path.getFileName() == null ? path.toString() : path.getFileName().toString();
    }
}
