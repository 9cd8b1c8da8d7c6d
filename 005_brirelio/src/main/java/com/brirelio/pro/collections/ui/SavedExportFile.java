/*
 * Classifies the file an export record says was saved into one of five states and builds the
 * matching explanation. locate only checks that the recorded path is an existing file. verify
 * builds on locate by hashing an existing file and comparing the hash with the record's SHA-256.
 * Instances are immutable and hold the state plus the file, which is null only for NOT_SAVED.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.export.ExportArchive;
import com.brirelio.pro.collections.model.DestinationState;
import com.brirelio.pro.collections.model.ExportRecord;
import com.brirelio.view.i18n.Ui;

import java.io.File;
import java.io.IOException;

/** Owns the nullable recorded-destination decision for an export record. */
final class SavedExportFile {
    /**
     * ORIGINAL means the file was found by locate, or found and matching its digest by verify.
     */
    enum State { NOT_SAVED, MISSING, UNREADABLE, CHANGED, ORIGINAL }

    private final State state;
    private final File file;

    private SavedExportFile(State state, File file) {
        this.state = state;
        this.file = file;
    }

    /**
     * Looks for the file recorded by the application without checking
     * whether its contents have changed since export.
     */
    static SavedExportFile locate(ExportRecord record) {
        File file = recordedFile(record);
        // A null record, a record not marked SAVED, or a blank path all give NOT_SAVED with no
        // file.
        if (file == null) return new SavedExportFile(State.NOT_SAVED, null);
        // isFile is false for a directory as well as a missing path, so either case counts as
        // MISSING.
        return new SavedExportFile(file.isFile() ? State.ORIGINAL : State.MISSING, file);
    }

    /** Also requires the file to match the recorded SHA-256 digest. */
    static SavedExportFile verify(ExportRecord record) {
        SavedExportFile located = locate(record);
        // Only a file that exists is hashed; every other state is returned as located.
        if (located.state != State.ORIGINAL) return located;
        try {
            // The comparison ignores case, so upper- and lower-case hex digests match. A record
            // with no stored digest is reported as CHANGED.
            boolean same = record.getSha256() != null
                    && record.getSha256().equalsIgnoreCase(ExportArchive.sha256(located.file.toPath()));
            return new SavedExportFile(same ? State.ORIGINAL : State.CHANGED, located.file);
        } catch (IOException | RuntimeException e) {
            return new SavedExportFile(State.UNREADABLE, located.file);
        }
    }

    private static File recordedFile(ExportRecord record) {
        if (record == null || record.getDestinationState() != DestinationState.SAVED) return null;
        String path = record.getDestinationPath();
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    State state() { return state; }
    File file() { return file; }

    /** Complete user-facing explanation, or null for an original readable file. */
    String problem() {
        // Each non-original state ends with the save-copy hint. The file is set for MISSING,
        // UNREADABLE and CHANGED, so getPath has a value in those three cases.
        switch (state) {
            case NOT_SAVED:
                return Ui.t("collections.savedFile.notSaved", saveCopyHint());
            case MISSING:
                return Ui.t("collections.savedFile.missing", file.getPath(), saveCopyHint());
            case UNREADABLE:
                return Ui.t("collections.savedFile.unreadable", file.getPath(), saveCopyHint());
            case CHANGED:
                return Ui.t("collections.savedFile.changed", file.getPath(), saveCopyHint());
            case ORIGINAL:
            default:
                return null;
        }
    }

    private static String saveCopyHint() {
        return Ui.t("collections.savedFile.saveCopyHint");
    }
}
