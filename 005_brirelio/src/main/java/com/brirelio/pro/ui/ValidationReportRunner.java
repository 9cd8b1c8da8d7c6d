/*
 * Declares two pairs of report exports: one pair takes a PAIN version, the other takes a direct
 * debit scheme. Each pair has a short form and a form that also takes an import mapping and the
 * active profile name. ValidationReportAction checks with instanceof that the generator implements
 * this interface and calls only the six-argument forms, from a SwingWorker background thread. It
 * passes a temporary .html path as htmlOutputPath and later reads the HTML path back from the
 * returned outcome.
 */
package com.brirelio.pro.ui;

import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.mapping.ImportMapping;

import java.time.LocalDate;

/**
 * Contract used by the Pro UI to run the validation report.
 */
public interface ValidationReportRunner {

    /**
     * This short form is not called by ValidationReportAction.
     */
    ValidationReportOutcome exportValidationReport(String inputFile,
                                                   String htmlOutputPath,
                                                   LocalDate executionDate,
                                                   PainVersion version);

    /**
     * Variant taking the import mapping and the active profile name.
     */
    ValidationReportOutcome exportValidationReport(String inputFile,
                                                   String htmlOutputPath,
                                                   LocalDate executionDate,
                                                   PainVersion version,
                                                   ImportMapping mapping,
                                                   String activeProfileName);

    /**
     * When called from ValidationReportAction, collectionDate is the form's execution date.
     */
    ValidationReportOutcome exportDirectDebitValidationReport(String inputFile,
                                                             String htmlOutputPath,
                                                             LocalDate collectionDate,
                                                             DirectDebitScheme scheme);

    ValidationReportOutcome exportDirectDebitValidationReport(String inputFile,
                                                             String htmlOutputPath,
                                                             LocalDate collectionDate,
                                                             DirectDebitScheme scheme,
                                                             ImportMapping mapping,
                                                             String activeProfileName);
}
