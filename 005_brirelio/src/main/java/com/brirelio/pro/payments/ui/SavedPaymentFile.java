package com.brirelio.pro.payments.ui;

import com.brirelio.pro.collections.export.ExportArchive;
import com.brirelio.pro.payments.model.PaymentDestinationState;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.view.i18n.Ui;

import java.io.File;
import java.io.IOException;

/**
 * How the saved-file reference of one payment batch relates to the file on disk: not saved,
 * missing, unreadable, changed, or as recorded.
 */
final class SavedPaymentFile {

    enum State {
        /** No saved file is recorded, or the recorded path is blank. */
        NOT_SAVED,
        /** A path is recorded but no regular file exists there. */
        MISSING,
        /** The file exists but cannot be read for hashing. */
        UNREADABLE,
        /** The file exists but its SHA-256 (or its absence) does not match the record. */
        CHANGED,
        /** The file exists and, when verified, matches the recorded SHA-256. */
        ORIGINAL
    }

    private final State state;
    private final File file;

    private SavedPaymentFile(State state, File file) {
        this.state = state;
        this.file = file;
    }

    /** Existence only; the hash is not checked. */
    static SavedPaymentFile locate(PaymentExportRecord record) {
        File file = recordedFile(record);
        if (file == null) {
            return new SavedPaymentFile(State.NOT_SAVED, null);
        }
        // Existence alone counts as ORIGINAL here. Callers that need the hash checked use verify.
        return new SavedPaymentFile(file.isFile() ? State.ORIGINAL : State.MISSING, file);
    }

    /** Existence plus SHA-256 comparison against the recorded fingerprint. */
    static SavedPaymentFile verify(PaymentExportRecord record) {
        SavedPaymentFile located = locate(record);
        // Only a file that exists is hashed.
        if (located.state != State.ORIGINAL) {
            return located;
        }
        try {
            // A missing recorded hash counts as CHANGED. Case is ignored so upper- and lower-case
            // hex digests compare equal.
            boolean matches = record.getSha256() != null
                    && record.getSha256().equalsIgnoreCase(
                            ExportArchive.sha256(located.file.toPath()));
            return new SavedPaymentFile(matches ? State.ORIGINAL : State.CHANGED, located.file);
        } catch (IOException | RuntimeException e) {
            // the file could not be hashed: report it as unreadable
            return new SavedPaymentFile(State.UNREADABLE, located.file);
        }
    }

    private static File recordedFile(PaymentExportRecord record) {
        // Only a destination state of SAVED has a file; every other state reads as NOT_SAVED.
        if (record == null || record.getDestinationState() != PaymentDestinationState.SAVED) {
            return null;
        }
        String path = record.getDestinationPath();
        // A blank path counts as not saved. A non-blank path is used as recorded, without
        // trimming.
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    State state() {
        return state;
    }

    File file() {
        return file;
    }

    /**
     * The localised description of a recorded/current mismatch, or {@code null} when everything
     * is as recorded.
     */
    String problem() {
        // MISSING, UNREADABLE and CHANGED are only ever built with a file, so file is non-null in
        // those cases.
        switch (state) {
            case NOT_SAVED:
                return Ui.t("payments.savedFile.notSaved");
            case MISSING:
                return Ui.t("payments.savedFile.missing", file.getPath());
            case UNREADABLE:
                return Ui.t("payments.savedFile.unreadable", file.getPath());
            case CHANGED:
                return Ui.t("payments.savedFile.changed", file.getPath());
            default:
                return null;
        }
    }
}
