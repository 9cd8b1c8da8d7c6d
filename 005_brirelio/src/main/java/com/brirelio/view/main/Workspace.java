package com.brirelio.view.main;

import com.brirelio.view.i18n.Ui;

/**
 * The functional areas the work area can show. The enum order defines the
 * tab order (Home, Payments, Collections, File Generator, XML Tools).
 */
public enum Workspace {

    /** Launch page. */
    HOME,
    /** Credit transfers workspace. */
    PAYMENTS,
    /** Direct debits workspace. */
    COLLECTIONS,
    /** The file generators. */
    FILE_GENERATOR,
    /** XML validator, address-readiness analysis, XML migration. */
    XML_TOOLS;

    /** User-visible tab label. */
    public String label() {
        // Constant names are persisted by WorkspacePreferences, so renaming one loses the stored
        // tab. Any constant without its own case falls through to the XML Tools label.
        switch (this) {
            case HOME:           return Ui.t("workspace.home");
            case PAYMENTS:       return Ui.t("workspace.payments");
            case COLLECTIONS:    return Ui.t("workspace.collections");
            case FILE_GENERATOR: return Ui.t("workspace.fileGenerator");
            case XML_TOOLS:
            default:             return Ui.t("workspace.xmlTools");
        }
    }

    /** Tab hover text. */
    public String tooltip() {
        // Same fall-through as label(): an unlisted constant gets the XML Tools tooltip.
        switch (this) {
            case HOME:           return Ui.t("workspace.home.tooltip");
            case PAYMENTS:       return Ui.t("workspace.payments.tooltip");
            case COLLECTIONS:    return Ui.t("workspace.collections.tooltip");
            case FILE_GENERATOR: return Ui.t("workspace.fileGenerator.tooltip");
            case XML_TOOLS:
            default:             return Ui.t("workspace.xmlTools.tooltip");
        }
    }
}
