/*
 * Analyzes addresses in the XML file at xmlPath, using reportPath for the report.
 */
package com.brirelio.pro.ui;

public interface AddressReadinessRunner {
    AddressReadinessOutcome analyzeAddressReadiness(String xmlPath, String reportPath);
}
