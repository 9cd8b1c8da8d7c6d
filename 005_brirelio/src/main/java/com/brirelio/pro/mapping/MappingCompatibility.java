package com.brirelio.pro.mapping;

import com.brirelio.service.i18n.ServiceText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Two distinct judgements about a mapping:
 *
 * <ul>
 *   <li>{@link #definitionProblems(ImportMapping)} - is the mapping itself
 *       coherent (known targets, no column reused, every required target
 *       mapped)?</li>
 *   <li>{@link #check(ImportMapping, List)} - does this file contain the
 *       columns the mapping points at?</li>
 * </ul>
 */
public final class MappingCompatibility {

    private MappingCompatibility() {
    }

    /**
     * The mapping is coherent when:
     * <ul>
     *   <li>it has a name;</li>
     *   <li>every routed target exists for its kind;</li>
     *   <li>each target has a non-blank source column;</li>
     *   <li>each source column is routed by at most one target;</li>
     *   <li>every required target is mapped.</li>
     * </ul>
     */
    public static List<String> definitionProblems(ImportMapping mapping) {
        // Collects every problem rather than stopping at the first; an empty list means the
        // mapping is coherent.
        List<String> problems = new ArrayList<>();
        if (mapping.getName() == null || mapping.getName().trim().isEmpty()) {
            problems.add(ServiceText.t("mapping.problem.nameMissing"));
        }
        Map<String, String> sourceOwners = new HashMap<>();
        for (Map.Entry<String, String> entry : mapping.getColumns().entrySet()) {
            String targetId = entry.getKey();
            String sourceHeader = entry.getValue();
            TargetField target = MappingTargets.byId(mapping.getKind(), targetId);
            if (target == null) {
                problems.add(mapping.getKind() == PaymentKind.CREDIT_TRANSFER
                        ? ServiceText.t("mapping.problem.unknownTarget.creditTransfer", targetId)
                        : ServiceText.t("mapping.problem.unknownTarget.directDebit", targetId));
                // The remaining checks need a known target, so this entry stops here.
                continue;
            }
            if (sourceHeader == null || sourceHeader.trim().isEmpty()) {
                problems.add(ServiceText.t("mapping.problem.noSourceColumn", target.getDisplayLabel()));
                continue;
            }
            // Reuse is judged after normalization, so headers that normalize alike count as the
            // same column. The message names both targets.
            String normalized = SourceHeaders.normalize(sourceHeader);
            String otherTarget = sourceOwners.put(normalized, target.getDisplayLabel());
            if (otherTarget != null) {
                problems.add(ServiceText.t("mapping.problem.sourceColumnReused",
                        sourceHeader.trim(), otherTarget, target.getDisplayLabel()));
            }
        }
        // A required target with a blank source was already reported as having no column above, so
        // it appears twice.
        for (TargetField required : MappingTargets.requiredFor(mapping.getKind())) {
            String sourceHeader = mapping.sourceHeaderFor(required.getId());
            if (sourceHeader == null || sourceHeader.trim().isEmpty()) {
                problems.add(ServiceText.t("mapping.problem.requiredFieldUnmapped", required.getDisplayLabel()));
            }
        }
        return problems;
    }

    /**
     * Does this file already carry the canonical headers for the payment kind?
     * Checks the file against a mapping that routes every target to its own
     * canonical header.
     */
    public static Result checkStandardColumns(PaymentKind kind, List<String> actualHeaders) {
        // Each target maps to its own canonical header. The mapping is built only for this check
        // and is never stored.
        Map<String, String> identity = new LinkedHashMap<>();
        for (TargetField target : MappingTargets.forKind(kind)) {
            identity.put(target.getId(), target.getCanonicalHeader());
        }
        ImportMapping standard = new ImportMapping(
                "__standard_columns__", "Standard columns", kind, identity, 0, 0);
        return check(standard, actualHeaders);
    }

    /**
     * @param mapping       an already coherent mapping (see
     *                      {@link #definitionProblems(ImportMapping)})
     * @param actualHeaders the columns of the file about to be imported
     */
    public static Result check(ImportMapping mapping, List<String> actualHeaders) {
        List<String> duplicateColumns = SourceHeaders.duplicateHeaders(actualHeaders);
        Set<String> present = new HashSet<>();
        for (String header : actualHeaders) {
            present.add(SourceHeaders.normalize(header));
        }
        List<String> missingRequired = new ArrayList<>();
        List<String> missingOptional = new ArrayList<>();
        Set<String> mappedNormalized = new HashSet<>();
        for (TargetField target : MappingTargets.forKind(mapping.getKind())) {
            String sourceHeader = mapping.sourceHeaderFor(target.getId());
            if (sourceHeader == null || sourceHeader.trim().isEmpty()) {
                continue;
            }
            // Recorded even when absent from the file, so a mapped column never also shows up as
            // unmapped.
            mappedNormalized.add(SourceHeaders.normalize(sourceHeader));
            if (!present.contains(SourceHeaders.normalize(sourceHeader))) {
                if (target.isRequired()) {
                    missingRequired.add(sourceHeader.trim());
                } else {
                    missingOptional.add(sourceHeader.trim());
                }
            }
        }
        List<String> unmapped = new ArrayList<>();
        for (String header : actualHeaders) {
            String normalized = SourceHeaders.normalize(header);
            // Blank headers are never reported as unmapped; reported names are trimmed.
            if (!normalized.isEmpty() && !mappedNormalized.contains(normalized)) {
                unmapped.add(header.trim());
            }
        }
        return new Result(missingRequired, missingOptional, unmapped, duplicateColumns);
    }

    /** Outcome of checking a mapping against a file's columns. */
    public static final class Result {

        private final List<String> missingRequiredColumns;
        private final List<String> missingOptionalColumns;
        private final List<String> unmappedColumns;
        private final List<String> duplicateColumns;

        Result(List<String> missingRequiredColumns,
               List<String> missingOptionalColumns,
               List<String> unmappedColumns,
               List<String> duplicateColumns) {
            this.missingRequiredColumns = missingRequiredColumns;
            this.missingOptionalColumns = missingOptionalColumns;
            this.unmappedColumns = unmappedColumns;
            this.duplicateColumns = duplicateColumns;
        }

        /** Mapped required fields whose source column is absent from the file. */
        public List<String> getMissingRequiredColumns() {
            return missingRequiredColumns;
        }

        /**
         * Mapped optional fields whose source column is absent from the file.
         * These do not make the result unusable.
         */
        public List<String> getMissingOptionalColumns() {
            return missingOptionalColumns;
        }

        /** File columns the mapping does not route (informational, not blocking). */
        public List<String> getUnmappedColumns() {
            return unmappedColumns;
        }

        public List<String> getDuplicateColumns() {
            return duplicateColumns;
        }

        /** True when nothing blocks the import: no missing required column, no duplicate. */
        public boolean isUsable() {
            // Missing optional and unmapped columns never block the import.
            return missingRequiredColumns.isEmpty() && duplicateColumns.isEmpty();
        }

        /** A user-facing explanation of every blocking problem found. */
        public String describeProblems(String mappingName) {
            // Empty when usable. Duplicate headers come first, then missing required columns, on
            // separate lines.
            StringBuilder sb = new StringBuilder();
            if (!duplicateColumns.isEmpty()) {
                sb.append(ServiceText.t("mapping.problem.duplicateHeaders",
                        join(duplicateColumns)));
            }
            if (!missingRequiredColumns.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(ServiceText.t("mapping.problem.requiredColumnsMissing",
                        mappingName, join(missingRequiredColumns)));
            }
            return sb.toString();
        }

        /**
         * Quotes each value: [A, B] becomes "A", "B".
         */
        private static String join(List<String> values) {
            StringBuilder sb = new StringBuilder();
            for (String v : values) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append('"').append(v).append('"');
            }
            return sb.toString();
        }
    }
}
