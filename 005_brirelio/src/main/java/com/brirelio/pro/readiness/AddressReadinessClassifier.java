package com.brirelio.pro.readiness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Classifies a single extracted {@link AddressOccurrence} into exactly one
 * {@link AddressReadinessCategory} plus zero or more
 * {@link AddressReadinessReason}s, using explicit-field-presence checks.
 *
 * <p>Values that are {@code null} or contain only whitespace are treated as
 * absent, both for structured fields and for address lines.
 */
public final class AddressReadinessClassifier {

    /** ISO 3166-1 alpha-2 country codes recognized as valid. */
    private static final Set<String> ISO_COUNTRIES =
            new HashSet<>(Arrays.asList(Locale.getISOCountries()));

    /**
     * Beside complete structured fields, one or two non-blank lines give HYBRID, and three or more
     * give EXCESS_ADDRESS_LINES.
     */
    private static final int MAX_HYBRID_ADDRESS_LINES = 2;

    /**
     * @param occurrence the occurrence to classify (must not be
     *     {@code null})
     * @return the classification
     */
    public AddressReadinessClassification classify(AddressOccurrence occurrence) {
        if (occurrence == null) {
            throw new IllegalArgumentException("occurrence is required");
        }

        // Party name is not considered. A single non-blank field, such as only a postcode, is
        // enough to enter the structured branch, where the missing town and country then make the
        // record INCOMPLETE_STRUCTURED.
        boolean hasStructured = hasAny(
                occurrence.getStreet(),
                occurrence.getBuildingNumber(),
                occurrence.getPostcode(),
                occurrence.getTown(),
                occurrence.getCountry());
        // Blank lines do not count, so ["Main St", " ", "", "Paris"] counts as 2.
        int addressLines = countMeaningful(occurrence.getAddressLines());

        if (!hasStructured) {
            // No structured fields at all: the category depends only on
            // whether any address line has content.
            if (addressLines == 0) {
                return classification(AddressReadinessCategory.NO_ADDRESS);
            }
            return classification(
                    AddressReadinessCategory.UNSTRUCTURED_ONLY,
                    AddressReadinessReason.UNSTRUCTURED_ONLY);
        }

        // Structured fields are present; the town and a valid ISO 3166-1
        // alpha-2 country are required, otherwise the record is incomplete.
        List<AddressReadinessReason> completeness =
                completenessReasons(occurrence.getTown(), occurrence.getCountry());
        // Completeness is checked before line count, so an incomplete record with many lines
        // reports INCOMPLETE_STRUCTURED, not TOO_MANY_ADDRESS_LINES.
        if (!completeness.isEmpty()) {
            return new AddressReadinessClassification(
                    AddressReadinessCategory.INCOMPLETE_STRUCTURED, completeness);
        }

        if (addressLines == 0) {
            return classification(AddressReadinessCategory.STRUCTURED);
        }
        if (addressLines <= MAX_HYBRID_ADDRESS_LINES) {
            return classification(AddressReadinessCategory.HYBRID);
        }
        return classification(
                AddressReadinessCategory.EXCESS_ADDRESS_LINES,
                AddressReadinessReason.TOO_MANY_ADDRESS_LINES);
    }

    private static List<AddressReadinessReason> completenessReasons(String town,
            String country) {
        List<AddressReadinessReason> reasons = new ArrayList<>();
        // Town and country are checked independently, so MISSING_TOWN can accompany either country
        // reason.
        if (isBlank(town)) {
            reasons.add(AddressReadinessReason.MISSING_TOWN);
        }
        if (isBlank(country)) {
            reasons.add(AddressReadinessReason.MISSING_COUNTRY);
        } else if (!isIsoCountry(country)) {
            reasons.add(AddressReadinessReason.INVALID_COUNTRY);
        }
        return reasons;
    }

    private static AddressReadinessClassification classification(
            AddressReadinessCategory category, AddressReadinessReason... reasons) {
        return new AddressReadinessClassification(category, Arrays.asList(reasons));
    }

    /** {@code true} when at least one of {@code values} contains a non-blank string. */
    private static boolean hasAny(String... values) {
        for (String value : values) {
            if (!isBlank(value)) {
                return true;
            }
        }
        return false;
    }

    private static int countMeaningful(List<String> values) {
        int count = 0;
        for (String value : values) {
            if (!isBlank(value)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isIsoCountry(String country) {
        return ISO_COUNTRIES.contains(country.trim().toUpperCase(Locale.ROOT));
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
