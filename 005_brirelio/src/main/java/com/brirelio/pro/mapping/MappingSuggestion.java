package com.brirelio.pro.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure preselection decision for an import screen at the moment its input is
 * known.
 *
 * <p>The only automatic preselection: when exactly one mapping of the selected
 * payment kind is usable with the detected column inventory (see
 * {@link MappingCompatibility}), that mapping is preselected. Every other
 * outcome — no compatible mapping or several compatible mappings — yields no
 * mapping to preselect. This class only decides.</p>
 */
public final class MappingSuggestion {

    /** The three outcomes of the preselection rule. */
    public enum Outcome {
        /** No mapping of the right payment kind is compatible. */
        NONE,
        /** Exactly one compatible mapping: preselect it. */
        ONE_COMPATIBLE,
        /** Several compatible mappings: nothing is preselected. */
        MULTIPLE_COMPATIBLE
    }

    private final Outcome outcome;
    private final ImportMapping mapping;
    private final int compatibleCount;

    private MappingSuggestion(Outcome outcome, ImportMapping mapping, int compatibleCount) {
        this.outcome = outcome;
        this.mapping = mapping;
        this.compatibleCount = compatibleCount;
    }

    /**
     * Applies the preselection rule over the mappings of the <em>selected
     * payment kind only</em> (already filtered by the caller) and the detected
     * column inventory.
     */
    public static MappingSuggestion evaluate(List<ImportMapping> sameKindMappings, List<String> headers) {
        List<ImportMapping> compatible = new ArrayList<>();
        // Null mappings or null headers give NONE rather than an exception.
        if (sameKindMappings != null && headers != null) {
            for (ImportMapping candidate : sameKindMappings) {
                // The payment kind is not checked here. A mapping of another kind passed in would
                // still be counted.
                if (MappingCompatibility.check(candidate, headers).isUsable()) {
                    compatible.add(candidate);
                }
            }
        }
        if (compatible.isEmpty()) {
            return new MappingSuggestion(Outcome.NONE, null, 0);
        }
        if (compatible.size() == 1) {
            return new MappingSuggestion(Outcome.ONE_COMPATIBLE, compatible.get(0), 1);
        }
        // No mapping is returned when several fit, so nothing is preselected. The count is at
        // least 2.
        return new MappingSuggestion(Outcome.MULTIPLE_COMPATIBLE, null, compatible.size());
    }

    public Outcome getOutcome() {
        return outcome;
    }

    /** The mapping to preselect, only for {@link Outcome#ONE_COMPATIBLE}, otherwise {@code null}. */
    public ImportMapping getMapping() {
        return mapping;
    }

    /** How many compatible mappings were found. */
    public int getCompatibleCount() {
        return compatibleCount;
    }
}
