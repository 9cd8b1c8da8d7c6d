/*
 * Carries one report's input, the finished readiness analysis plus product name, title and
 * generation time, from the caller to AddressReadinessHtmlReportWriter, which reads it only
 * through the getters.
 */
package com.brirelio.pro.validationreport;

import com.brirelio.pro.readiness.AddressReadinessAnalysis;

/**
 * Immutable input for one address-readiness HTML report: the precomputed
 * analysis plus report metadata.
 */
public final class AddressReadinessReport {

    private final String productName;
    private final String title;
    private final String generatedAt;
    private final AddressReadinessAnalysis analysis;

    public AddressReadinessReport(String productName,
                                  String title,
                                  String generatedAt,
                                  AddressReadinessAnalysis analysis) {
        // Only the analysis is checked; the product name, title and timestamp are stored as given,
        // null included.
        if (analysis == null) {
            throw new IllegalArgumentException("analysis is required");
        }
        this.productName = productName;
        this.title = title;
        this.generatedAt = generatedAt;
        this.analysis = analysis;
    }

    public String getProductName() {
        return productName;
    }

    public String getTitle() {
        return title;
    }

    public String getGeneratedAt() {
        return generatedAt;
    }

    public AddressReadinessAnalysis getAnalysis() {
        return analysis;
    }
}
