package com.brirelio.view;

import com.brirelio.view.i18n.Ui;

import java.util.prefs.Preferences;

/**
 * Identity and upgrade behaviour of this build.
 */

public final class AppEdition {
    public static String label() {
        return Ui.t("header.edition");
    }

    public static String upgradeText() {
        return Ui.t("header.upgrade");
    }

    public static String upgradeTooltip() {
        return Ui.t("header.upgrade.tooltip");
    }

    /** The product's name. */
    public static final String PRODUCT_NAME = "SEPA Generator Pro";

    /** Where this edition's releases and update manifest live. */
    private static final String RELEASES_BASE = "https://sepa-tool.example/releases/pro/";

    /** Root of this edition's preference store. */
    private static final String PREFERENCES_ROOT = "com/brirelio/pro";

    private AppEdition() {
    }

    /** False for builds already in the top tier; hides the upgrade control. */
    public static boolean showUpgradeToPro() {
        // Always false, so this edition never shows the upgrade control.
        return false;
    }

    /** Whether this edition produces a validation report. */
    public static boolean hasValidationReport() {
        return true;
    }

    /** Latest-release manifest for this edition's stream. */
    public static String updateManifestUrl() {
        return RELEASES_BASE + "latest.json";
    }

    /** Release page for one version of this edition's stream. */
    public static String releasePageUrl(final String release) {
        // The release string is appended as given, with no encoding, followed by a trailing slash.
        return RELEASES_BASE + release + "/";
    }

    /** User agent sent with update checks. */
    public static String updateUserAgent() {
        // Spaces become hyphens to keep the agent a single token, e.g. "A B C" becomes "A-B-C".
        return PRODUCT_NAME.replace(' ', '-');
    }

    /** The target behind the header upgrade control. */
    public static String upgradeUrl() {
        // Returned even though showUpgradeToPro keeps the control hidden.
        return AppLinks.PRO;
    }

    /** A preference node under this edition's root. */
    public static Preferences preferences(final String childPath) {
        // childPath may contain nested nodes. If it is empty or starts or ends with '/', the path
        // gets a double or trailing slash, which Preferences rejects with
        // IllegalArgumentException.
        return Preferences.userRoot().node(PREFERENCES_ROOT + '/' + childPath);
    }
}
