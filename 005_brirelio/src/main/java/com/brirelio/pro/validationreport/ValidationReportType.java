package com.brirelio.pro.validationreport;

/**
 * Which validation report flow produced a {@link ValidationReport}.
 */
public enum ValidationReportType {
    /** Input-file validation report. */
    INPUT_VALIDATION,
    /** External XML schema validation report. */
    EXTERNAL_XML_VALIDATION
}
