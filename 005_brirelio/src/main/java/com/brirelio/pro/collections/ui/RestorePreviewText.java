/*
 * Produces the localized sentences and bullet lists that the restore preview shows, with no Swing
 * components involved. Each method reads a VerifiedBackup, a CurrentBusinessData or both and picks
 * a translation key and count phrases from them. The backup's inclusion flags for payments,
 * profiles, mappings and business settings decide which lines appear in which list. An area the
 * backup omits is described as kept, and an area it includes is described as replaced. contents
 * lists what the backup holds, replaced lists the current data it overwrites, and unchanged lists
 * what survives. replaced and unchanged mirror each other on payments and settings.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.i18n.I18n;
import com.brirelio.pro.collections.backup.CurrentBusinessData;
import com.brirelio.pro.collections.backup.VerifiedBackup;
import com.brirelio.view.i18n.Ui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** UI-free wording and count decisions for the restore preview. */
final class RestorePreviewText {
    private RestorePreviewText() {
    }

    static String bankWarning() {
        return Ui.t("restore.bankWarning");
    }

    static String restart() {
        return Ui.t("restore.restart");
    }

    /**
     * Chooses among four keys depending on whether the creation time is known and whether a
     * version is present. The date uses the application locale with a full month name; the time is
     * a 24-hour HH:mm in Locale.ROOT. For example, an instant falling at 14:05 in the given zone
     * yields "14:05".
     */
    static String created(VerifiedBackup backup, ZoneId zone) {
        Instant created = backup.getCreatedAt();
        String version = backup.getApplicationVersion();
        // An empty version string is treated the same as a missing one.
        boolean hasVersion = version != null && !version.isEmpty();
        if (created == null) {
            return hasVersion
                    ? Ui.t("restore.created.unknownVersion", version)
                    : Ui.t("restore.created.unknown");
        }
        ZonedDateTime time = created.atZone(zone);
        String date = time.format(DateTimeFormatter.ofPattern(
                "d MMMM yyyy", I18n.locale()));
        String clock = time.format(DateTimeFormatter.ofPattern(
                "HH:mm", Locale.ROOT));
        return hasVersion
                ? Ui.t("restore.created.atVersion", date, clock, version)
                : Ui.t("restore.created.at", date, clock);
    }

    static String replaceNotMerge(VerifiedBackup backup) {
        return replaceNotMerge(backup.isPaymentsIncluded());
    }

    /**
     * This overload lets the wording be chosen from the payments flag alone, without a backup
     * object.
     */
    static String replaceNotMerge(boolean paymentsIncluded) {
        return paymentsIncluded
                ? Ui.t("restore.replaceNotMerge")
                : Ui.t("restore.replaceNotMerge.withoutPayments");
    }

    /**
     * Always returns six lines in a fixed order: customers and mandates, collections, payments,
     * profiles, mappings, settings. An excluded area yields its "not included" line instead of
     * being dropped.
     */
    static List<String> contents(VerifiedBackup backup) {
        List<String> lines = new ArrayList<String>();
        lines.add(Ui.t("restore.contents.customersMandates",
                Ui.count("restore.count.customers", backup.getCustomers()),
                Ui.count("restore.count.mandates", backup.getMandates())));
        lines.add(Ui.t("restore.contents.collections",
                Ui.count("restore.count.collections", backup.getBatches()),
                Ui.count("restore.count.exportRecords", backup.getExports()),
                Ui.count("restore.count.archivedXml", backup.getArchivedXmlFiles())));
        lines.add(backup.isPaymentsIncluded()
                ? Ui.t("restore.contents.payments",
                        Ui.count("restore.count.beneficiaries", backup.getBeneficiaries()),
                        Ui.count("restore.count.paymentBatches", backup.getPaymentBatches()),
                        Ui.count("restore.count.exportRecords", backup.getPaymentExports()),
                        Ui.count("restore.count.archivedXml", backup.getPaymentArchivedXmlFiles()))
                : Ui.t("restore.contents.paymentsNotIncluded"));
        lines.add(backup.isProfilesIncluded()
                ? profiles(backup.getCreditorProfiles(), backup.getDebtorProfiles())
                : Ui.t("restore.contents.profilesNotIncluded"));
        lines.add(backup.isMappingsIncluded()
                ? mappings(backup.getMappings())
                : Ui.t("restore.contents.mappingsNotIncluded"));
        lines.add(backup.isBusinessConfigIncluded()
                ? Ui.t("restore.settings", sections(backup.getBusinessConfigSections()))
                : Ui.t("restore.contents.settingsNotIncluded"));
        return lines;
    }

    /**
     * The collections line is always present, and an unreadable workspace swaps its counts for a
     * fixed phrase. Payments and settings are listed only when the backup includes them, since
     * otherwise they are kept. Profiles and mappings are always listed as replaced.
     */
    static List<String> replaced(CurrentBusinessData current, VerifiedBackup backup) {
        List<String> lines = new ArrayList<String>();
        lines.add(current.isWorkspaceUnreadable()
                ? Ui.t("restore.replaced.collectionsUnreadable")
                : Ui.t("restore.replaced.collections",
                        Ui.count("restore.count.customers", current.getCustomers()),
                        Ui.count("restore.count.mandates", current.getMandates()),
                        Ui.count("restore.count.collections", current.getBatches()),
                        Ui.count("restore.count.exportRecords", current.getExports())));
        if (backup.isPaymentsIncluded()) {
            lines.add(current.isPaymentsUnreadable()
                    ? Ui.t("restore.replaced.paymentsUnreadable")
                    : Ui.t("restore.replaced.payments",
                            Ui.count("restore.count.beneficiaries", current.getBeneficiaries()),
                            Ui.count("restore.count.paymentBatches", current.getPaymentBatches()),
                            Ui.count("restore.count.exportRecords", current.getPaymentExports())));
        }
        lines.add(profiles(current.getCreditorProfiles(), current.getDebtorProfiles()));
        lines.add(mappings(current.getMappings()));
        if (backup.isBusinessConfigIncluded()) {
            // An empty section list shows the "none" wording, because sections would otherwise
            // return an empty string.
            lines.add(Ui.t("restore.settings", current.getBusinessConfigSections().isEmpty()
                    ? Ui.t("restore.settings.none")
                    : sections(current.getBusinessConfigSections())));
        }
        return lines;
    }

    /**
     * Mirrors replaced: the payments and settings lines appear here exactly when replaced leaves
     * them out.
     */
    static List<String> unchanged(VerifiedBackup backup) {
        List<String> lines = new ArrayList<String>();
        lines.add(Ui.t("restore.unchanged.licence"));
        lines.add(Ui.t("restore.unchanged.backupSettings"));
        lines.add(Ui.t("restore.unchanged.preferences"));
        if (!backup.isPaymentsIncluded()) lines.add(Ui.t("restore.unchanged.payments"));
        if (!backup.isBusinessConfigIncluded()) lines.add(Ui.t("restore.unchanged.settings"));
        lines.add(Ui.t("restore.unchanged.files"));
        return lines;
    }

    /**
     * Returns null when the backup carries payments. Otherwise it counts the debtor profile ids
     * used by current payments that the backup lacks; every id counts as missing when the backup
     * has no profiles. Example: used {A, B} with backup profiles {A} gives missing = 1 and appends
     * the missing-profiles count. If every id is found, the "may differ" note is appended instead;
     * if none are used, only the base text remains.
     */
    static String paymentsNotice(VerifiedBackup backup, CurrentBusinessData current) {
        if (backup.isPaymentsIncluded()) return null;
        String text = Ui.t("restore.paymentsNotice");
        Set<String> used = current.getPaymentDebtorProfileIds();
        int missing = 0;
        for (String id : used) {
            if (!backup.isProfilesIncluded()
                    || !backup.getDebtorProfileIds().contains(id)) {
                missing++;
            }
        }
        if (missing > 0) {
            text += " " + Ui.count("restore.paymentsNotice.missingProfiles", missing);
        } else if (!used.isEmpty()) {
            text += " " + Ui.t("restore.paymentsNotice.profilesMayDiffer");
        }
        return text;
    }

    /**
     * A protection problem takes precedence over the data check, and String.valueOf inserts its
     * string form into the message.
     */
    static String safety(CurrentBusinessData current) {
        if (current.getProtectionProblem() != null) {
            return Ui.t("restore.safety.problem", String.valueOf(current.getProtectionProblem()));
        }
        if (!current.hasData()) return Ui.t("restore.safety.nothing");
        return Ui.t("restore.safety.copy");
    }

    /**
     * Known section ids are translated, unknown ids pass through unchanged, and the names are
     * joined with ", " in input order. An empty list gives an empty string.
     */
    static String sections(List<String> sections) {
        List<String> names = new ArrayList<String>();
        for (String section : sections) {
            if ("debtor".equals(section)) {
                names.add(Ui.t("restore.section.debtor"));
            } else if ("initiatingParty".equals(section)) {
                names.add(Ui.t("restore.section.initiatingParty"));
            } else if ("directDebitCreditor".equals(section)) {
                names.add(Ui.t("restore.section.directDebitCreditor"));
            } else {
                names.add(section);
            }
        }
        return String.join(", ", names);
    }

    private static String profiles(int creditorProfiles, int debtorProfiles) {
        return Ui.t("restore.profiles",
                Ui.count("restore.count.creditorProfiles", creditorProfiles),
                Ui.count("restore.count.debtorProfiles", debtorProfiles));
    }

    private static String mappings(int mappings) {
        // The mapping count goes in as a plain argument rather than through a Ui.count plural
        // phrase.
        return Ui.t("restore.mappings", mappings);
    }
}
