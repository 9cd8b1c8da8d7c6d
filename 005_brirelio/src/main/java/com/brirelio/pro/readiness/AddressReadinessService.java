package com.brirelio.pro.readiness;

import com.brirelio.pro.external.ExternalXmlValidation;
import com.brirelio.pro.external.ExternalXmlValidationService;
import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Orchestrates the address-structure readiness analysis of a single incoming
 * payment file: external XSD validation first, then
 * {@link PainAddressExtractor}, then {@link AddressReadinessClassifier} on
 * each extracted address.
 *
 * <p>Unreadable, malformed, or unsupported-namespace input never reaches
 * extraction; an {@link AddressExtractionException} is thrown instead. A file
 * that otherwise fails XSD validation is still analyzed, and the result
 * reports this through {@link AddressReadinessAnalysis#isXsdValid()}.
 */
public final class AddressReadinessService {

    private final ExternalXmlValidationService xmlValidationService;
    private final PainAddressExtractor extractor;
    private final AddressReadinessClassifier classifier;

    /** Creates a service with its own default collaborators. */
    public AddressReadinessService() {
        this(new ExternalXmlValidationService(), new PainAddressExtractor(),
                new AddressReadinessClassifier());
    }

    /**
     * Package-private constructor that lets a caller substitute the
     * collaborators.
     *
     * @param xmlValidationService the external XSD-validation collaborator
     * @param extractor the extractor to use
     * @param classifier the classifier to use
     */
    AddressReadinessService(ExternalXmlValidationService xmlValidationService,
            PainAddressExtractor extractor, AddressReadinessClassifier classifier) {
        // Collaborators are not null-checked; a null one only surfaces when analyze runs.
        this.xmlValidationService = xmlValidationService;
        this.extractor = extractor;
        this.classifier = classifier;
    }

    /**
     * Analyzes a single incoming payment file.
     *
     * @param xmlFile the file to analyze (must not be {@code null})
     * @return the analysis; {@link AddressReadinessAnalysis#isXsdValid()}
     *     reports separately whether the file also passed XSD validation
     * @throws AddressExtractionException when the file could not be read,
     *     is not well-formed XML, or uses an unsupported namespace
     */
    public AddressReadinessAnalysis analyze(Path xmlFile) throws AddressExtractionException {
        if (xmlFile == null) {
            throw new IllegalArgumentException("xmlFile is required");
        }

        // Validation runs first because its status decides whether the file is parseable at all;
        // extraction is reached only when that status is not unreadable, malformed or unsupported
        // namespace.
        ExternalXmlValidation xsd = xmlValidationService.validate(xmlFile);
        failFastOn(xsd);
        // The schema comes from validation, not from the extractor, and the analysis constructor
        // rejects a null one.
        SchemaValidationResult schemaValidation = xsd.getSchemaValidation();
        SepaSchema schema = schemaValidation.getSchema();

        List<AddressOccurrence> occurrences = extractor.extract(xmlFile);

        List<AddressReadinessFinding> findings = new ArrayList<>(occurrences.size());
        // Findings keep the order in which the extractor returned the occurrences.
        for (AddressOccurrence occurrence : occurrences) {
            AddressReadinessClassification classification = classifier.classify(occurrence);
            findings.add(new AddressReadinessFinding(occurrence, classification));
        }

        // The reported name comes from the validation result, not from the path argument.
        return new AddressReadinessAnalysis(
                xsd.getFileName(), schema, findings, schemaValidation, migrationSignificance(schema));
    }

    /**
     * Translates an XSD result status that prevents address extraction into
     * an {@link AddressExtractionException}; other statuses pass through.
     */
    private static void failFastOn(ExternalXmlValidation xsd) throws AddressExtractionException {
        switch (xsd.getStatus()) {
            case UNREADABLE:
                throw new AddressExtractionException(
                        AddressExtractionException.Reason.UNREADABLE,
                        "The file could not be read.", null, null);
            case MALFORMED:
                throw new AddressExtractionException(
                        AddressExtractionException.Reason.MALFORMED,
                        "The file is not well-formed XML.", null, null);
            case UNSUPPORTED_NAMESPACE:
                throw new AddressExtractionException(
                        AddressExtractionException.Reason.UNSUPPORTED_NAMESPACE,
                        "The XML namespace does not match a supported SEPA message version.",
                        xsd.getDetectedNamespace(), null);
            // Every other status, including a plain XSD failure, passes through so that a
            // parseable but invalid file is still analyzed.
            default:
                return;
        }
    }

    /** A review is recommended only for pain.001.001.02. */
    private static MigrationSignificance migrationSignificance(SepaSchema schema) {
        // Every other schema maps to NONE, including null, which the analysis constructor then
        // rejects.
        return schema == SepaSchema.PAIN_001_001_02
                ? MigrationSignificance.REVIEW_RECOMMENDED
                : MigrationSignificance.NONE;
    }
}
