package com.brirelio.pro.mapping;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A named, reusable mapping from the target fields to the column headers of
 * one source application's export, for one {@link PaymentKind}.
 */
public final class ImportMapping {

    private final String id;
    private final String name;
    private final PaymentKind kind;
    private final Map<String, String> columns;
    private final long createdAt;
    private final long updatedAt;

    /**
     * The name may be null or blank here; definitionProblems reports that. Id, kind and columns
     * are mandatory.
     */
    public ImportMapping(String id,
                         String name,
                         PaymentKind kind,
                         Map<String, String> columns,
                         long createdAt,
                         long updatedAt) {
        if (id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("The mapping id is mandatory");
        }
        if (kind == null) {
            throw new IllegalArgumentException("The payment kind is mandatory");
        }
        if (columns == null) {
            throw new IllegalArgumentException("The mapping columns are mandatory");
        }
        this.id = id;
        this.name = name;
        this.kind = kind;
        // Target field id to source column header, copied so callers cannot
        // mutate the mapping through a shared reference.
        this.columns = Collections.unmodifiableMap(new LinkedHashMap<>(columns));
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * A random id, and one timestamp for both creation and update.
     */
    public static ImportMapping create(String name, PaymentKind kind, Map<String, String> columns) {
        long now = System.currentTimeMillis();
        return new ImportMapping(UUID.randomUUID().toString(), name, kind, columns, now, now);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PaymentKind getKind() {
        return kind;
    }

    /** Target field id to source column header. */
    public Map<String, String> getColumns() {
        return columns;
    }

    /** The source column header according to this mapping, or null when absent. */
    public String sourceHeaderFor(String targetFieldId) {
        return columns.get(targetFieldId);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        // Lists the column count only, not the header names.
        return "ImportMapping[" + name + ", " + kind + ", " + columns.size() + " columns]";
    }
}
