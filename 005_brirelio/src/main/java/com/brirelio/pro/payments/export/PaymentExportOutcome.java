/*
 * Carries the outcome of one payment export: the stored record, the archived file, and a
 * destination problem message whose absence marks a successful save to the destination.
 */
package com.brirelio.pro.payments.export;

import com.brirelio.pro.payments.model.PaymentExportRecord;

import java.nio.file.Path;

public final class PaymentExportOutcome {

    private final PaymentExportRecord record;
    private final Path archivedFile;
    private final String destinationProblem;

    public PaymentExportOutcome(PaymentExportRecord record, Path archivedFile, String destinationProblem) {
        this.record = record;
        this.archivedFile = archivedFile;
        this.destinationProblem = destinationProblem;
    }

    public PaymentExportRecord getRecord() {
        return record;
    }

    public Path getArchivedFile() {
        return archivedFile;
    }

    /**
     * A null problem message is the only sign of success here; any non-null text means the
     * destination save failed.
     */
    public boolean isSavedToDestination() {
        return destinationProblem == null;
    }

    public String getDestinationProblem() {
        return destinationProblem;
    }
}
