package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.backup.BackupStatus;
import com.brirelio.pro.collections.backup.DestinationCheck;
import com.brirelio.view.i18n.Ui;
import com.brirelio.view.i18n.UiDates;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Pure user-facing copy for the backup affordances (status-bar indicator + Home line + details). */
final class BackupStatusText {

    private BackupStatusText() {}

    /** A short note about cloud backups for the backup panel. */
    static String cloudNote() {
        return Ui.t("backup.cloudNote");
    }

    static String passwordGuidance() {
        return Ui.t("backup.passwordGuidance");
    }

    /** Guidance for a startup workspace that could not be opened as a protected business file. */
    static String workspaceUnavailable(boolean collectionsFailed, boolean paymentsFailed) {
        if (collectionsFailed && paymentsFailed) {
            return Ui.t("backup.workspaceUnavailable.both");
        }
        // Both flags false falls through to the payments wording, so callers should pass at least
        // one true flag.
        return collectionsFailed
                ? Ui.t("backup.workspaceUnavailable.collections")
                : Ui.t("backup.workspaceUnavailable.payments");
    }

    /** Short status-bar label. */
    static String label(BackupStatus s, ZoneId zone, LocalDate today) {
        return switch (s.getState()) {
            case NOT_CONFIGURED -> Ui.t("backup.status.notConfigured");
            // A locked store reads as paused, the same wording pausedLabel gives the indicator.
            case LOCKED -> pausedLabel();
            case IN_PROGRESS -> Ui.t("backup.status.inProgress");
            case FAILED -> Ui.t("backup.status.failed");
            case PENDING -> Ui.t("backup.status.pending");
            // Covers UP_TO_DATE and any state not listed above; without a recorded time the label
            // carries no timestamp.
            default -> s.getLastBackupAt() == null
                    ? Ui.t("backup.status.backedUp")
                    : Ui.t("backup.status.backedUpAt", when(s.getLastBackupAt(), zone, today));
        };
    }

    static String pausedLabel() {
        return Ui.t("backup.status.paused");
    }

    /** Theme color key the indicator uses for the state's colored dot, or {@code null} for neutral. */
    static String colorKey(BackupStatus.State state) {
        return switch (state) {
            case NOT_CONFIGURED, LOCKED -> "App.warningColor";
            case FAILED -> "App.errorColor";
            case UP_TO_DATE -> "App.successColor";
            // IN_PROGRESS and PENDING get no colored dot.
            default -> null;
        };
    }

    /** One plain sentence on what is happening, for the details/status area. */
    static String explanation(BackupStatus s, ZoneId zone, LocalDate today) {
        return switch (s.getState()) {
            case NOT_CONFIGURED -> Ui.t("backup.explanation.notConfigured");
            case LOCKED -> s.hasPendingChanges()
                    ? Ui.t("backup.explanation.lockedPending")
                    : Ui.t("backup.explanation.locked");
            case IN_PROGRESS -> Ui.t("backup.explanation.inProgress");
            case FAILED -> s.getNextAttempt() == null
                    ? Ui.t("backup.explanation.failed", String.valueOf(s.getLastError()))
                    : Ui.t("backup.explanation.failedRetry", String.valueOf(s.getLastError()), when(s.getNextAttempt(), zone, today));
            case PENDING -> s.getNextAttempt() == null
                    ? Ui.t("backup.explanation.pending")
                    : Ui.t("backup.explanation.pendingAt", when(s.getNextAttempt(), zone, today));
            default -> Ui.t("backup.explanation.upToDate");
        };
    }

    /** An optional "needs your review" sentence for a blocking state, else {@code null}. */
    static String reviewNote(BackupStatus s) {
        return switch (s.getState()) {
            case NOT_CONFIGURED -> Ui.t("backup.reviewNote.notConfigured");
            case LOCKED -> Ui.t("backup.reviewNote.locked");
            case FAILED -> Ui.t("backup.reviewNote.failed");
            default -> null;
        };
    }

    /** One plain line on what the chosen destination protects against, for the destination area. */
    static String protection(DestinationCheck.Protection protection) {
        // A null protection means the destination could not be classified, which gets its own
        // wording.
        if (protection == null) {
            return Ui.t("backup.protection.unavailable");
        }
        return switch (protection) {
            case CLOUD_SYNC_FOLDER -> Ui.t("backup.protection.cloudSync");
            case SEPARATE_LOCATION -> Ui.t("backup.protection.separate");
            // Every value other than the two above is described as same-device protection.
            default -> Ui.t("backup.protection.sameDevice");
        };
    }

    static String when(Instant instant, ZoneId zone, LocalDate today) {
        ZonedDateTime zdt = instant.atZone(zone);
        // The time is always 24-hour digits in Locale.ROOT, e.g. "14:05", whatever the UI
        // language.
        String time = zdt.format(DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT));
        // The date comparison is made in the given zone, so an instant late in the UTC day can
        // land on "today" or "tomorrow" depending on the zone.
        return zdt.toLocalDate().equals(today)
                ? Ui.t("backup.when.today", time)
                : Ui.t("backup.when.date", zdt.format(UiDates.mediumDate()), time);
    }
}
