package com.brirelio.pro.collections.ui;

import com.brirelio.i18n.I18n;
import com.brirelio.pro.collections.model.BatchStatus;
import com.brirelio.pro.collections.model.MandateStatus;
import com.brirelio.pro.format.HumanReadableMoneyFormatter;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.view.i18n.Ui;
import com.brirelio.view.i18n.UiDates;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

/** Presentation helpers shared by the collection table models and dialogs. */
final class CollectionsFormat {

    private CollectionsFormat() {
    }

    /** Masks the middle of an IBAN, keeping its first and last four characters. */
    static String maskIban(String iban) {
        if (iban == null) {
            return "";
        }
        String compact = iban.replace(" ", "");
        if (compact.length() <= 8) {
            return compact;
        }
        return compact.substring(0, 4) + " \u2022\u2022\u2022\u2022 " + compact.substring(compact.length() - 4);
    }

    /** A canonical amount string formatted as euros in the active language, or the raw value if unparseable. */
    static String euros(String canonicalAmount) {
        // A blank amount gives an empty string. Only a NumberFormatException falls back to the raw
        // text.
        if (canonicalAmount == null || canonicalAmount.trim().isEmpty()) {
            return "";
        }
        try {
            return HumanReadableMoneyFormatter.format(canonicalAmount, "EUR", I18n.language());
        }
        catch (NumberFormatException e) {
            return canonicalAmount;
        }
    }

    /** The same formatting for a {@link BigDecimal} amount. */
    static String euros(BigDecimal amount) {
        return amount == null ? "" : HumanReadableMoneyFormatter.format(amount, "EUR", I18n.language());
    }

    /** An ISO {@code yyyy-MM-dd} date in the operator's locale, or the raw value if unparseable. */
    static String date(String isoDate) {
        if (isoDate == null) {
            return "";
        }
        try {
            // LocalDate.parse accepts only the ISO form. Anything else is shown unchanged.
            return UiDates.mediumDate().format(LocalDate.parse(isoDate));
        }
        catch (DateTimeParseException e) {
            return isoDate;
        }
    }

    /** An epoch-millisecond timestamp in the operator's locale and time zone. */
    static String timestamp(long epochMillis) {
        // Uses the system default time zone, so the same instant reads differently on machines set
        // to different zones.
        return UiDates.mediumDateTime().format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
    }

    /** A profile's display label: name, then identifier and masked IBAN. */
    static String creditorLabel(CreditorProfile profile) {
        if (profile == null) {
            return "";
        }
        // A missing creditor identifier leaves an empty segment between the separators.
        return profile.getName() + "  \u00b7  " + nullToEmpty(profile.getCreditorId())
                + "  \u00b7  " + maskIban(profile.getIban());
    }

    /** The translated presentation of a mandate state. */
    static String status(MandateStatus status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case ACTIVE: return Ui.t("collections.format.mandateStatus.active");
            case PAUSED: return Ui.t("collections.format.mandateStatus.paused");
            case INACTIVE: return Ui.t("collections.format.mandateStatus.inactive");
            // States without a translation key fall back to the enum's own label.
            default: return status.getLabel();
        }
    }

    /** The translated presentation of a batch state. */
    static String status(BatchStatus status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case DRAFT: return Ui.t("collections.format.batchStatus.draft");
            case EXPORTED: return Ui.t("collections.format.batchStatus.exported");
            // States without a translation key fall back to the enum's own label.
            default: return status.getLabel();
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
