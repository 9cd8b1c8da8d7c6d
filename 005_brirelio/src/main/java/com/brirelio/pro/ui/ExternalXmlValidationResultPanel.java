/*
 * Builds the dialog message for an external XML validation: a tile panel for structured VALID or
 * INVALID results, otherwise the outcome's plain message. The panel holds a header with the file
 * name and format label and one schema tile, and uses the outcome message as its accessible
 * description.
 */
package com.brirelio.pro.ui;

import com.brirelio.view.i18n.Ui;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/** Builds the XSD-validation result tiles for an External XML Validation. */
final class ExternalXmlValidationResultPanel {
    private ExternalXmlValidationResultPanel() {
    }

    static Object messageFor(ExternalXmlValidationOutcome outcome) {
        if (outcome == null || !hasStructuredResult(outcome)) {
            // A null outcome yields a null message rather than throwing.
            return outcome == null ? null : outcome.getMessage();
        }
        return build(outcome);
    }

    private static boolean hasStructuredResult(ExternalXmlValidationOutcome o) {
        return (o.getResult() == ExternalXmlValidationOutcome.Result.VALID
                || o.getResult() == ExternalXmlValidationOutcome.Result.INVALID)
                        && o.getFileName() != null
                        && o.getFormatLabel() != null;
    }

    private static JPanel build(ExternalXmlValidationOutcome o) {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 1, gapy 4", "[grow,fill]"));
        panel.setOpaque(false);
        panel.getAccessibleContext().setAccessibleDescription(o.getMessage());
        panel.add(ResultTiles.header(o.getFileName(), o.getFormatLabel()), "gapbottom 6");
        panel.add(xsdTile(o));
        return panel;
    }

    private static JPanel xsdTile(ExternalXmlValidationOutcome o) {
        if (o.getResult() == ExternalXmlValidationOutcome.Result.VALID) {
            return ResultTiles.tile(Ui.t("result.xsd.dimension"), "circle-check.svg", "App.successColor",
                    Ui.t("result.status.passed"), Ui.t("validation.external.validDetail", o.getFormatLabel()));
        }
        // Only INVALID reaches this point, because structured results are VALID or INVALID. The
        // detail is a counted message, for example one built for 3 errors.
        return ResultTiles.tile(Ui.t("result.xsd.dimension"), "circle-x.svg", "App.errorColor",
                Ui.t("result.status.failed"), Ui.count("validation.external.invalidDetail", o.getErrorCount()));
    }
}
