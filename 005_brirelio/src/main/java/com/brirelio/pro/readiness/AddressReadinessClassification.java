package com.brirelio.pro.readiness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A single party-address occurrence's classification: exactly one
 * {@link AddressReadinessCategory}, plus zero or more
 * {@link AddressReadinessReason}s explaining why.
 */
public final class AddressReadinessClassification {

    private final AddressReadinessCategory category;
    private final List<AddressReadinessReason> reasons;

    /**
     * @param category the category (never {@code null})
     * @param reasons the specific failures, if any; may be {@code null} or
     *     empty
     */
    public AddressReadinessClassification(
            AddressReadinessCategory category,
            List<AddressReadinessReason> reasons) {
        // Only the category is mandatory; the classifier returns no reasons for STRUCTURED, HYBRID
        // and NO_ADDRESS.
        if (category == null) {
            throw new IllegalArgumentException("category is required");
        }
        this.category = category;
        // The copy keeps the given order and any duplicates, and a null list becomes empty.
        this.reasons = reasons == null
                ? Collections.<AddressReadinessReason>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(reasons));
    }

    public AddressReadinessCategory getCategory() {
        return category;
    }

    public List<AddressReadinessReason> getReasons() {
        return reasons;
    }

    @Override
    public String toString() {
        return "AddressReadinessClassification{category=" + category
                + ", reasons=" + reasons + "}";
    }
}
