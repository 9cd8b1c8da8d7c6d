package com.brirelio.pro.ui;

import com.brirelio.pro.mapping.MappingTargets;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.mapping.TargetField;
import com.brirelio.view.i18n.Ui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Headless helpers behind {@link MappingEditorDialog}: collecting a saved mapping from the matrix
 * and deriving default selections.
 */
public final class MappingEditorSupport {

    private MappingEditorSupport() {
    }

    /**
     * Builds the {@code targetId -> source column} map from the editor's current selections. Targets
     * left unmapped (absent or blank selection) are simply omitted.
     *
     * @param kind                the mapping's payment kind
     * @param selectionByTargetId each kind-scoped target id mapped to the chosen source header, or
     *                            absent when not mapped
     */
    public static Map<String, String> collectColumns(PaymentKind kind,
                                                     Map<String, String> selectionByTargetId) {
        Map<String, String> columns = new LinkedHashMap<>();
        // Walking the kind's targets rather than the selection map keeps the result in target
        // order and drops selections whose id does not belong to this kind.
        for (TargetField target : MappingTargets.forKind(kind)) {
            String source = selectionByTargetId.get(target.getId());
            if (source == null) {
                continue;
            }
            // A whitespace-only selection counts as unmapped, and stored values are trimmed: "
            // Amount " is saved as "Amount".
            String trimmed = source.trim();
            if (!trimmed.isEmpty()) {
                columns.put(target.getId(), trimmed);
            }
        }
        return columns;
    }

    /**
     * Returns the source header that best matches a canonical target field — the first source header
     * equal to the target's canonical name, ignoring case and surrounding whitespace — or
     * {@code null} when none matches.
     */
    public static String suggestSourceFor(TargetField target, List<String> sourceHeaders) {
        String canonical = normalize(target.getCanonicalHeader());
        for (String header : sourceHeaders) {
            if (normalize(header).equals(canonical)) {
                return header;
            }
        }
        return null;
    }

    /**
     * Null becomes "", and Locale.ROOT keeps case folding the same whatever the user's locale.
     */
    private static String normalize(String header) {
        return header == null ? "" : header.trim().toLowerCase(java.util.Locale.ROOT);
    }

    public static String notMapped() {
        return Ui.t("mapping.editor.notMapped");
    }
}
