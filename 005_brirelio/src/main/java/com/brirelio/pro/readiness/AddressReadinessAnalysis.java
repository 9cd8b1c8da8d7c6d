package com.brirelio.pro.readiness;

import com.brirelio.pro.schema.SchemaValidationResult;
import com.brirelio.pro.schema.SepaSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The result of analyzing an incoming payment file for address-structure
 * readiness: each party address found in the file
 * ({@link AddressOccurrence}), classified ({@link AddressReadinessFinding}),
 * together with the XSD validation result. Built by
 * {@link AddressReadinessService}.
 */
public final class AddressReadinessAnalysis {

    private final String sourceName;
    private final SepaSchema schema;
    private final List<AddressReadinessFinding> findings;
    private final SchemaValidationResult schemaValidation;
    private final MigrationSignificance migrationSignificance;
    private final Map<AddressReadinessCategory, Integer> categoryCounts;
    private final Map<AddressReadinessReason, Integer> reasonCounts;

    /**
     * @param sourceName the source file's name, or {@code null}
     * @param schema the detected message schema
     * @param findings the addresses found and their classifications; may be
     *     {@code null} or empty
     * @param schemaValidation the external XSD validation result
     * @param migrationSignificance the version migration significance
     */
    public AddressReadinessAnalysis(String sourceName, SepaSchema schema,
            List<AddressReadinessFinding> findings,
            SchemaValidationResult schemaValidation,
            MigrationSignificance migrationSignificance) {
        if (schema == null) {
            throw new IllegalArgumentException("schema is required");
        }
        if (schemaValidation == null) {
            throw new IllegalArgumentException("schemaValidation is required");
        }
        if (migrationSignificance == null) {
            throw new IllegalArgumentException("migrationSignificance is required");
        }
        this.sourceName = sourceName;
        this.schema = schema;
        this.schemaValidation = schemaValidation;
        this.migrationSignificance = migrationSignificance;

        // A null list becomes empty, giving zero totals and all-zero counts. Elements must not be
        // null, because the counting below calls getCategory() and getReasons() on each one.
        List<AddressReadinessFinding> copy = new ArrayList<>(
                findings == null ? Collections.<AddressReadinessFinding>emptyList() : findings);
        this.findings = Collections.unmodifiableList(copy);

        // Counts are taken once from the unmodifiable copy, so they always agree with
        // getFindings().
        this.categoryCounts = countCategories(this.findings);
        this.reasonCounts = countReasons(this.findings);
    }

    /** Returns the source file's name, or {@code null}. */
    public String getSourceName() {
        return sourceName;
    }

    /** Returns the detected message schema. */
    public SepaSchema getSchema() {
        return schema;
    }

    /**
     * Returns the addresses found and their classifications, in occurrence
     * order. Never {@code null}.
     */
    public List<AddressReadinessFinding> getFindings() {
        return findings;
    }

    /** Returns the external XSD validation result. */
    public SchemaValidationResult getSchemaValidation() {
        return schemaValidation;
    }

    /**
     * Returns whether the file passed XSD validation. When {@code false},
     * {@link #getFindings()} may still be populated.
     */
    public boolean isXsdValid() {
        return schemaValidation.isValid();
    }

    /** Returns the migration significance. */
    public MigrationSignificance getMigrationSignificance() {
        return migrationSignificance;
    }

    /** Returns the total number of extracted address occurrences. */
    public int getTotalAddressOccurrences() {
        return findings.size();
    }

    /**
     * Returns the number of findings whose category requires action, i.e.
     * neither {@link AddressReadinessCategory#STRUCTURED} nor
     * {@link AddressReadinessCategory#HYBRID}.
     */
    public int getIssuesRequiringActionCount() {
        // Summing per category relies on categoryCounts holding every finding exactly once. For
        // example, 3 STRUCTURED, 1 HYBRID and 2 NO_ADDRESS give 2.
        int n = 0;
        for (AddressReadinessCategory category : AddressReadinessCategory.values()) {
            if (category.isRequiringAction()) {
                n += getCategoryCount(category);
            }
        }
        return n;
    }

    /**
     * Returns a count for every {@link AddressReadinessCategory}, including
     * zero-count categories.
     */
    public Map<AddressReadinessCategory, Integer> getCategoryCounts() {
        return categoryCounts;
    }

    /** Returns the count for one category. */
    public int getCategoryCount(AddressReadinessCategory category) {
        Integer n = categoryCounts.get(category);
        // Every category is seeded, so null only comes back for a null argument, which yields 0.
        return n == null ? 0 : n;
    }

    /**
     * Returns a count for every {@link AddressReadinessReason}, including
     * zero-count reasons.
     */
    public Map<AddressReadinessReason, Integer> getReasonCounts() {
        return reasonCounts;
    }

    /** Returns the count for one reason. */
    public int getReasonCount(AddressReadinessReason reason) {
        Integer n = reasonCounts.get(reason);
        return n == null ? 0 : n;
    }

    private static Map<AddressReadinessCategory, Integer> countCategories(
            List<AddressReadinessFinding> findings) {
        // Seeding each constant with 0 lets get(...) + 1 unbox without a NullPointerException, and
        // it keeps zero-count entries visible to callers.
        Map<AddressReadinessCategory, Integer> counts = new EnumMap<>(AddressReadinessCategory.class);
        for (AddressReadinessCategory category : AddressReadinessCategory.values()) {
            counts.put(category, 0);
        }
        for (AddressReadinessFinding finding : findings) {
            AddressReadinessCategory category = finding.getCategory();
            counts.put(category, counts.get(category) + 1);
        }
        return Collections.unmodifiableMap(counts);
    }

    private static Map<AddressReadinessReason, Integer> countReasons(
            List<AddressReadinessFinding> findings) {
        Map<AddressReadinessReason, Integer> counts = new EnumMap<>(AddressReadinessReason.class);
        for (AddressReadinessReason reason : AddressReadinessReason.values()) {
            counts.put(reason, 0);
        }
        // Each reason on each finding is counted, so a finding with MISSING_TOWN and
        // MISSING_COUNTRY adds one to both. Reason totals can exceed the finding count, while
        // STRUCTURED, HYBRID and NO_ADDRESS findings add none.
        for (AddressReadinessFinding finding : findings) {
            for (AddressReadinessReason reason : finding.getReasons()) {
                counts.put(reason, counts.get(reason) + 1);
            }
        }
        return Collections.unmodifiableMap(counts);
    }
}
