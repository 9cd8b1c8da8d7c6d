/*
 * Turns SEPA character-set checks into localized, non-blocking warning diagnostics and decides
 * whether an end-to-end reference counts as a real value. The check methods return nothing and
 * instead append to a list the caller owns, so several checks can add findings to the same row.
 */
package com.brirelio.pro.diagnostics;

import com.brirelio.model.SepaCharacterSet;
import com.brirelio.service.i18n.ServiceText;

import java.util.List;

/**
 * Centralized, user-facing SEPA interoperability warnings. These findings are separate from XML-safety errors: they
 * are reported as non-blocking warnings.
 */
final class InteroperabilityWarnings {

    private InteroperabilityWarnings() {
    }

    /**
     * Returns false for null, blank, or NOTPROVIDED in any letter case; for example " notprovided
     * " trims and matches, so that row gets no duplicate fingerprint.
     */
    static boolean isMeaningfulReference(String reference) {
        if (reference == null) {
            return false;
        }
        String trimmed = reference.trim();
        return !trimmed.isEmpty() && !trimmed.equalsIgnoreCase("NOTPROVIDED");
    }

    /**
     * Adds at most one warning, naming only the first unsupported identifier character, and adds
     * nothing when the helper returns null.
     */
    static void identifier(List<Diagnostic> diagnostics, int rowNumber, String field, String label, String value) {
        String offending = SepaCharacterSet.firstUnsupportedIdentifierChar(value);
        if (offending == null) {
            return;
        }
        diagnostics.add(Diagnostic.warning(rowNumber, field,
                ServiceText.t("interoperability.identifierCharacter", label, offending),
                ServiceText.t("interoperability.identifierCharacter.suggestion")));
    }

    static void text(List<Diagnostic> diagnostics, int rowNumber, String field, String label, String value) {
        String offending = SepaCharacterSet.firstUnsupportedTextChar(value);
        if (offending != null) {
            diagnostics.add(Diagnostic.warning(rowNumber, field,
                    ServiceText.t("interoperability.textCharacter", label, offending),
                    ServiceText.t("interoperability.textCharacter.suggestion")));
        }

        // Runs whatever the text check found, so one value can yield two warnings for the same row
        // and field.
        String problematicControl = SepaCharacterSet.firstProblematicControlChar(value);
        if (problematicControl != null) {
            diagnostics.add(Diagnostic.warning(rowNumber, field,
                    ServiceText.t("interoperability.controlCharacter", label, problematicControl),
                    ServiceText.t("interoperability.controlCharacter.suggestion")));
        }
    }
}
