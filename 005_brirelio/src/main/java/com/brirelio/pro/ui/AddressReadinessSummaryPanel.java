/*
 * Builds the message passed to the result dialog: a Swing panel of tiles for completed outcomes,
 * otherwise the summary's plain text. The panel stacks a header, a readiness tile and a schema
 * tile in one filling MigLayout column, plus a migration tile when recommended. Tile texts come
 * from AddressReadinessSummary's helpers, and the summary body becomes the panel's accessible
 * description, so assistive tools read the same text as the plain dialog.
 */
package com.brirelio.pro.ui;

import com.brirelio.view.i18n.Ui;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/** Builds the Address Readiness Analysis result tiles. */
final class AddressReadinessSummaryPanel {
    private AddressReadinessSummaryPanel() {
    }

    static Object messageFor(AddressReadinessOutcome outcome, AddressReadinessSummary summary) {
        // The return type is Object because the dialog accepts either text or a component. Null
        // and non-completed outcomes get the body text, which requires a non-null summary.
        if (outcome == null || outcome.getResult() != AddressReadinessOutcome.Result.COMPLETED) {
            return summary.getBody();
        }
        return build(outcome, summary);
    }

    private static JPanel build(AddressReadinessOutcome o, AddressReadinessSummary summary) {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 1, gapy 4", "[grow,fill]"));
        panel.setOpaque(false);
        panel.getAccessibleContext().setAccessibleDescription(summary.getBody());
        panel.add(header(o), "gapbottom 6");
        panel.add(readinessTile(o));
        panel.add(xsdTile(o));
        if (o.isMigrationReviewRecommended()) {
            panel.add(migrationTile(o));
        }
        return panel;
    }

    private static JPanel header(AddressReadinessOutcome o) {
        return ResultTiles.header(o.getSourceFileName(), metaLine(o));
    }

    /**
     * With no addresses the meta line is just the format label; otherwise it is a counted message,
     * for example 12 analyzed addresses followed by the format label.
     */
    private static String metaLine(AddressReadinessOutcome o) {
        if (o.getAddressOccurrences() == 0) {
            return o.getFormatLabel();
        }
        return Ui.count("addressReadiness.meta.analyzed", o.getAddressOccurrences(), o.getFormatLabel());
    }

    private static JPanel readinessTile(AddressReadinessOutcome o) {
        // The branches follow readinessStatus in AddressReadinessSummary: zero addresses first,
        // then zero issues, otherwise a warning showing the issue and address counts.
        if (o.getAddressOccurrences() == 0) {
            return tile(Ui.t("addressReadiness.dimension"), "info.svg", "App.infoColor",
                    Ui.t("addressReadiness.tile.noAddresses"), AddressReadinessSummary.zeroOccurrences());
        }
        if (o.getIssueOccurrences() == 0) {
            return tile(Ui.t("addressReadiness.dimension"), "circle-check.svg", "App.successColor",
                    Ui.t("addressReadiness.tile.noIssues"), AddressReadinessSummary.noIssues());
        }
        return tile(Ui.t("addressReadiness.dimension"), "triangle-alert.svg", "App.warningColor",
                AddressReadinessSummary.actionRecommended(),
                AddressReadinessSummary.reviewDetail(o.getIssueOccurrences(), o.getAddressOccurrences()));
    }

    private static JPanel xsdTile(AddressReadinessOutcome o) {
        if (o.isXsdValid()) {
            // A passing schema tile has no detail line, so null is passed as the detail.
            return tile(Ui.t("result.xsd.dimension"), "circle-check.svg", "App.successColor", Ui.t("result.status.passed"), null);
        }
        return tile(Ui.t("result.xsd.dimension"), "circle-x.svg", "App.errorColor", Ui.t("result.status.failed"), AddressReadinessSummary.xsdFailedDetail());
    }

    private static JPanel migrationTile(AddressReadinessOutcome o) {
        return tile(Ui.t("addressReadiness.tile.migration"), "triangle-alert.svg", "App.warningColor",
                Ui.t("result.status.recommended"), AddressReadinessSummary.migrationDetail(o.getFormatLabel()));
    }

    private static JPanel tile(String dimension, String iconName, String colorKey, String status, String detail) {
        return ResultTiles.tile(dimension, iconName, colorKey, status, detail);
    }
}
