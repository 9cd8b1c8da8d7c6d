/*
 * Validates the XML file at xmlPath, using reportPath for any report.
 */
package com.brirelio.pro.ui;

public interface ExternalXmlValidationRunner {
    ExternalXmlValidationOutcome validateExternalXml(String xmlPath, String reportPath);
}
