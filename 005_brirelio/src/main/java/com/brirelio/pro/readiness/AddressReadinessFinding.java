/*
 * Pairs one extracted address with the classification computed for it, rejecting null for either
 * at construction. The remaining getters forward to the classification (category, reasons) or to
 * the occurrence (role, schema, transaction, end-to-end id, party name), so callers such as the
 * analysis counters read them without reaching into either object.
 */
package com.brirelio.pro.readiness;

import com.brirelio.pro.schema.SepaSchema;

import java.util.List;

/**
 * One extracted {@link AddressOccurrence} paired with its
 * {@link AddressReadinessClassification}.
 */
public final class AddressReadinessFinding {

    private final AddressOccurrence occurrence;
    private final AddressReadinessClassification classification;

    /**
     * @param occurrence the extracted address and its traceability metadata
     *     (must not be {@code null})
     * @param classification its classification (must not be {@code null})
     */
    public AddressReadinessFinding(
            AddressOccurrence occurrence,
            AddressReadinessClassification classification) {
        // Checked eagerly so every forwarding getter below can dereference both fields without its
        // own null check.
        if (occurrence == null) {
            throw new IllegalArgumentException("occurrence is required");
        }
        if (classification == null) {
            throw new IllegalArgumentException("classification is required");
        }
        this.occurrence = occurrence;
        this.classification = classification;
    }

    public AddressOccurrence getOccurrence() {
        return occurrence;
    }

    public AddressReadinessClassification getClassification() {
        return classification;
    }

    /**
     * Never null, because the classification rejects a null category; the analysis's category
     * count relies on this when it adds one to the map entry.
     */
    public AddressReadinessCategory getCategory() {
        return classification.getCategory();
    }

    /**
     * Never null; it is an empty list when the classification carried no reasons.
     */
    public List<AddressReadinessReason> getReasons() {
        return classification.getReasons();
    }

    public AddressPartyRole getRole() {
        return occurrence.getRole();
    }

    public SepaSchema getSourceSchema() {
        return occurrence.getSourceSchema();
    }

    /**
     * Null when the party is not tied to a single transaction.
     */
    public Integer getTransactionIndex() {
        return occurrence.getTransactionIndex();
    }

    public String getEndToEndId() {
        return occurrence.getEndToEndId();
    }

    public String getPartyName() {
        return occurrence.getPartyName();
    }
}
