package com.brirelio.pro.payments.ui;

import com.brirelio.i18n.I18n;
import com.brirelio.model.PainVersion;
import com.brirelio.pro.format.HumanReadableMoneyFormatter;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.view.i18n.Ui;
import com.brirelio.view.i18n.UiDates;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

/** Human-readable renderings for the payments UI. */
final class PaymentsFormat {

    private PaymentsFormat() {}

    /** Masks all but the first four and last four IBAN characters. */
    static String maskIban(String iban) {
        if (iban == null) {
            return "";
        }
        String compact = iban.replace(" ", "");
        // Eight or fewer characters would leave nothing to hide between the first four and the
        // last four, so the compact value is returned unmasked. A 27-character IBAN comes back as
        // its first four, " •••• ", then its last four.
        if (compact.length() <= 8) {
            return compact;
        }
        return compact.substring(0, 4) + " •••• " + compact.substring(compact.length() - 4);
    }

    /** Renders an IBAN grouped by four characters. */
    static String groupedIban(String iban) {
        if (iban == null) {
            return "";
        }
        String compact = iban.replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int start = 0; start < compact.length(); start += 4) {
            if (start > 0) {
                grouped.append(' ');
            }
            // The last group can be shorter than four characters, and the min keeps the substring
            // end in range. A 27-character value gives six groups of four and one of three.
            grouped.append(compact, start, Math.min(compact.length(), start + 4));
        }
        return grouped.toString();
    }

    static String euros(String canonicalAmount) {
        if (canonicalAmount == null || canonicalAmount.trim().isEmpty()) {
            return "";
        }
        try {
            return HumanReadableMoneyFormatter.format(canonicalAmount, "EUR", I18n.language());
        } catch (NumberFormatException e) {
            // Text the formatter cannot parse is shown as typed, so rendering does not fail.
            return canonicalAmount;
        }
    }

    static String euros(BigDecimal amount) {
        return amount == null ? "" : HumanReadableMoneyFormatter.format(amount, "EUR", I18n.language());
    }

    /** An ISO date in the operator's locale; unparseable values pass through. */
    static String date(String isoDate) {
        if (isoDate == null) {
            return "";
        }
        try {
            return UiDates.mediumDate().format(LocalDate.parse(isoDate));
        } catch (DateTimeParseException e) {
            return isoDate;
        }
    }

    /** The schema id of a PAIN version. */
    static String format(PainVersion version) {
        return version == null ? "" : version.getSchemaId();
    }

    /** A wall-clock timestamp in the operator's locale and time zone. */
    static String timestamp(long epochMillis) {
        // The zone is the JVM default at call time, not a zone stored with the value.
        return UiDates.mediumDateTime().format(
                Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
    }

    /** A signed movement; positive amounts get a leading plus sign. */
    static String signed(BigDecimal amount) {
        if (amount == null) {
            return "";
        }
        // Only positive amounts get a prefix. Zero gets none, and a negative amount shows whatever
        // sign the formatted text carries.
        return (amount.signum() > 0 ? "+" : "") + euros(amount);
    }

    /** The BIC to show, or a placeholder when none is given. */
    static String bic(String bic) {
        // Whitespace-only input counts as missing, so a blank BIC shows the placeholder.
        return bic == null || bic.trim().isEmpty() ? Ui.t("payments.format.none") : bic.trim();
    }

    static String companyLabel(DebtorProfile profile) {
        if (profile == null) {
            return "";
        }
        return profile.getName() + "  ·  " + maskIban(profile.getIban());
    }
}
