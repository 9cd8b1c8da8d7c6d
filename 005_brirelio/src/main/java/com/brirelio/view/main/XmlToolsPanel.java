package com.brirelio.view.main;

import com.brirelio.pro.ui.AddressReadinessAction;
import com.brirelio.pro.ui.ExternalXmlValidatorAction;
import com.brirelio.pro.ui.MigrateSepaXmlAction;
import com.brirelio.view.i18n.Ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * XML Tools work area: launch cards for the external XML validator
 * ({@link ExternalXmlValidatorAction}), the address-readiness analysis
 * ({@link AddressReadinessAction}) and the SEPA XML migration
 * ({@link MigrateSepaXmlAction}).
 */
final class XmlToolsPanel extends JPanel {

    /**
     * Field initialisers run after super() and before the constructor body, so the buttons exist
     * when the cards are built. Label order fixes the indexes: 0 validate, 1 address readiness, 2
     * migrate.
     */
    private final JButton[] actions = LaunchCards.equalWidthButtons(
            Ui.t("xmlTools.validate.button"),
            Ui.t("xmlTools.addressReadiness.button"),
            Ui.t("xmlTools.migrate.button"));
    private final JButton validate = actions[0];
    private final JButton addressReadiness = actions[1];
    private final JButton migrate = actions[2];

    /** The actions bound to the panel's owner frame, one instance per
     * action. */
    XmlToolsPanel(MainFrame owner) {
        // Each bound method reference evaluates its receiver immediately, so the three actions are
        // created once here, even if they are never clicked.
        this(new ExternalXmlValidatorAction(owner)::trigger,
                new AddressReadinessAction(owner)::trigger,
                new MigrateSepaXmlAction(owner)::trigger);
    }

    /** Injectable handlers, to exercise the wiring without external tools
     * or dialogs. */
    XmlToolsPanel(Runnable validateXml,
                  Runnable analyzeAddresses,
                  Runnable migrateXml) {
        super(new BorderLayout());
        setOpaque(false);

        // Despite the local name, this is the whole page frame that holds the three cards.
        JPanel card = LaunchCards.page(Ui.t("xmlTools.page.title"),
                Ui.t("xmlTools.page.subtitle"));

        // One card per tool: title bold above the wrapped description, icon
        // spanning both rows, action on the right.
        validate.setToolTipText(ExternalXmlValidatorAction.label());
        // The event is dropped; each handler runs with no arguments.
        LaunchCards.addCard(card, LaunchCards.card("file-check.svg",
                Ui.t("xmlTools.validate.title"),
                Ui.t("xmlTools.validate.description"),
                validate, e -> validateXml.run()));

        // Tooltips reuse each action's own label, while the button text comes from the page
        // translations.
        addressReadiness.setToolTipText(AddressReadinessAction.label());
        LaunchCards.addCard(card, LaunchCards.card("file-code.svg",
                Ui.t("xmlTools.addressReadiness.title"),
                Ui.t("xmlTools.addressReadiness.description"),
                addressReadiness, e -> analyzeAddresses.run()));

        migrate.setToolTipText(MigrateSepaXmlAction.label());
        LaunchCards.addCard(card, LaunchCards.card("arrow-right-left.svg",
                Ui.t("xmlTools.migrate.title"),
                Ui.t("xmlTools.migrate.description"),
                migrate, e -> migrateXml.run()));

        // NORTH gives the page its preferred height instead of stretching it over the whole work
        // area.
        add(card, BorderLayout.NORTH);
    }

    /** Test seam: the validate button. */
    JButton validateButton() {
        return validate;
    }

    /** Test seam: the address-readiness button. */
    JButton addressReadinessButton() {
        return addressReadiness;
    }

    /** Test seam: the migrate button. */
    JButton migrateButton() {
        return migrate;
    }
}
