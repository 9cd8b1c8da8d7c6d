package com.brirelio.pro.collections.export;

import com.brirelio.pro.collections.model.ExportRecord;

/**
 * What an export produced: the record, the archived copy, and whether the document also reached
 * its destination. {@code destinationProblem} carries the refusal when it did not.
 */
public final class ExportOutcome {

    /**
     * The record and archived copy exist even when the destination refused the document.
     */
    private final ExportRecord record;
    private final java.nio.file.Path archivedFile;
    private final String destinationProblem;

    public ExportOutcome(ExportRecord record, java.nio.file.Path archivedFile, String destinationProblem) {
        this.record = record;
        this.archivedFile = archivedFile;
        this.destinationProblem = destinationProblem;
    }

    public ExportRecord getRecord() { return record; }
    /** The copy kept in the archive. */
    public java.nio.file.Path getArchivedFile() { return archivedFile; }
    /** Whether the document has actually <b>reached</b> its destination. */
    public boolean isSavedToDestination() { return destinationProblem == null; }
    /** The destination problem, or {@code null} when nothing went wrong. */
    public String getDestinationProblem() { return destinationProblem; }
}
