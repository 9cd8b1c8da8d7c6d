/*
 * Builds a modal form that either creates a new debtor or creditor profile or replaces an existing
 * one, depending on the controller's kind and on whether an existing profile is passed in. The
 * constructor must build the content before prefill, because buildFields creates the kind-specific
 * panels that prefill writes into. On Save, onSave checks the name and the kind's panels through
 * PaymentDetailsValidator. Only if all checks pass does it build a draft with buildDraft and hand
 * it to controller.save. A successful save stores the returned profile and disposes the dialog,
 * while a rejection or an I/O failure shows a message and keeps the form open.
 */
package com.brirelio.pro.ui;

import com.brirelio.model.InitiatingPartyIdentifier;
import com.brirelio.model.PostalAddress;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.profile.PaymentProfile;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.DebtorPanel;
import com.brirelio.view.InitiatingPartyPanel;
import com.brirelio.view.i18n.Ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * The add/edit form for one debtor or creditor profile: a name field plus the reused
 * {@link DebtorPanel}, {@link InitiatingPartyPanel} and {@link DirectDebitCreditorPanel}
 * field panels. An invalid draft is shown inline and nothing is saved.
 */
public final class ProfileEditorDialog extends JDialog {

    private final ProfileManagementController controller;
    private final PaymentKind kind;
    /**
     * Null when adding a profile. When editing, its values prefill the form, and its id and
     * creation time are carried into the rebuilt draft.
     */
    private final PaymentProfile existing;

    private final JTextField nameField = new JTextField();
    private final JLabel nameError = new JLabel();

    /**
     * buildFields creates only the pair of panels that matches kind and leaves the other pair
     * null, so every use must branch on kind first.
     */
    private DebtorPanel debtorPanel;
    private InitiatingPartyPanel initiatingPartyPanel;
    private DirectDebitCreditorPanel creditorPanel;
    private InitiatingPartyPanel creditorInitiatingPartyPanel;

    /**
     * Assigned only when controller.save returns, so a failed or cancelled save leaves it null.
     */
    private PaymentProfile savedProfile;

    public ProfileEditorDialog(Window owner, ProfileManagementController controller,
                               PaymentProfile existing) {
        // kind is read from the controller here because the field cannot be assigned before super
        // runs.
        super(owner,
                existing == null ? newTitle(controller.kind()) : editTitle(controller.kind()),
                Dialog.ModalityType.APPLICATION_MODAL);
        this.controller = controller;
        this.kind = controller.kind();
        this.existing = existing;
        setContentPane(buildContent());
        getRootPane().registerKeyboardAction(
                e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Must follow setContentPane(buildContent()), which creates the panels this fills.
        prefill();
        pack();
        // The minimum width is 460 or the packed width if that is larger; for example, a packed
        // width of 430 becomes 460.
        setMinimumSize(new Dimension(Math.max(460, getWidth()), getHeight()));
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    /** The saved profile, or {@code null} if the dialog was closed without saving. */
    public PaymentProfile getSavedProfile() {
        return savedProfile;
    }

    private JComponent buildContent() {
        JPanel root = new JPanel(new MigLayout(
                "insets 20, fillx, wrap 1", "[grow,fill]", "[]4[]2[]12[]16[]"));

        // getTitle() already holds the new or edit title that was passed to super.
        JLabel title = new JLabel(getTitle());
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        root.add(title);

        JLabel nameLabel = new JLabel(Ui.t("profiles.editor.name"));
        nameLabel.setForeground(UIManager.getColor("Label.disabledForeground"));
        root.add(nameLabel);
        nameField.setToolTipText(Ui.t("profiles.editor.name.tooltip"));
        root.add(nameField, "growx");
        nameError.setFont(nameError.getFont().deriveFont(Font.PLAIN, 11f));
        nameError.setForeground(UIManager.getColor("App.errorColor"));
        // Stays hidden until onSave finds the name blank.
        nameError.setVisible(false);
        root.add(nameError, "growx");

        root.add(buildFields(), "growx");
        root.add(buildButtons(), "growx");
        return root;
    }

    private JComponent buildFields() {
        // Direct debit gets the creditor panel plus an identifier-only initiating-party panel;
        // every other kind gets the debtor panel and the full initiating-party panel.
        if (kind == PaymentKind.DIRECT_DEBIT) {
            creditorPanel = new DirectDebitCreditorPanel();
            creditorInitiatingPartyPanel = InitiatingPartyPanel.identifierOnly();
            JPanel stack = new JPanel(new MigLayout("insets 0, fillx, wrap 1, gapy 14", "[grow,fill]", "[]"));
            stack.setOpaque(false);
            stack.add(card(Ui.t("profiles.editor.creditorIdentity.title"),
                    Ui.t("profiles.editor.creditorIdentity.subtitle"), creditorPanel), "growx");
            stack.add(card(Ui.t("profiles.editor.initiatingPartyId.title"),
                    Ui.t("profiles.editor.initiatingPartyId.subtitle"), creditorInitiatingPartyPanel), "growx");
            return stack;
        } else {
            debtorPanel = new DebtorPanel();
            initiatingPartyPanel = new InitiatingPartyPanel();
            JPanel stack = new JPanel(new MigLayout("insets 0, fillx, wrap 1, gapy 14", "[grow,fill]", "[]"));
            stack.setOpaque(false);
            stack.add(card(Ui.t("profiles.editor.debtor.title"),
                    Ui.t("profiles.editor.debtor.subtitle"), debtorPanel), "growx");
            stack.add(card(Ui.t("profiles.editor.initiatingParty.title"),
                    Ui.t("profiles.editor.initiatingParty.subtitle"), initiatingPartyPanel), "growx");
            return stack;
        }
    }

    /**
     * Wraps one field panel in a line-bordered box, with a bold title and a greyed subtitle above
     * the fields.
     */
    private JComponent card(String title, String subtitle, JComponent fields) {
        JPanel card = new JPanel(new MigLayout("insets 14, fillx, wrap 1", "[grow,fill]", "[]2[]10[]"));
        card.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Component.borderColor")));
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JLabel subtitleLabel = new JLabel(subtitle);
        subtitleLabel.setForeground(UIManager.getColor("Label.disabledForeground"));
        card.add(titleLabel);
        card.add(subtitleLabel);
        card.add(fields, "growx");
        return card;
    }

    private JComponent buildButtons() {
        JPanel row = new JPanel(new MigLayout("insets 0", "[grow][]8[]", "[]"));
        row.setOpaque(false);
        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(e -> dispose());
        JButton save = new JButton(Ui.t("profiles.editor.save"));
        save.addActionListener(e -> onSave());
        // Enter saves; Escape cancels.
        getRootPane().setDefaultButton(save);
        row.add(new JLabel(), "growx"); // spacer pushing the buttons right
        row.add(cancel);
        row.add(save);
        return row;
    }

    private void prefill() {
        // Adding a profile leaves every field at its panel default.
        if (existing == null) {
            return;
        }
        nameField.setText(existing.getName());
        if (kind == PaymentKind.DIRECT_DEBIT) {
            // The cast assumes the profile's class matches the controller's kind; a mismatch
            // throws ClassCastException.
            CreditorProfile c = (CreditorProfile) existing;
            // Null values become empty strings before they reach the text fields, while the
            // identifier is passed through unchanged.
            creditorPanel.setCreditorName(nullToEmpty(c.getCreditorName()));
            creditorPanel.setIban(nullToEmpty(c.getIban()));
            creditorPanel.setBic(nullToEmpty(c.getBic()));
            creditorPanel.setCreditorId(nullToEmpty(c.getCreditorId()));
            creditorInitiatingPartyPanel.setIdentifier(c.getInitiatingPartyIdentifier());
        } else {
            DebtorProfile d = (DebtorProfile) existing;
            debtorPanel.setName(nullToEmpty(d.getDebtorName()));
            debtorPanel.setIban(nullToEmpty(d.getIban()));
            debtorPanel.setBic(nullToEmpty(d.getBic()));
            // A profile without an address leaves all five address fields untouched.
            PostalAddress address = d.getAddress();
            if (address != null) {
                debtorPanel.setStreet(nullToEmpty(address.getStreet()));
                debtorPanel.setBuildingNumber(nullToEmpty(address.getBuildingNumber()));
                debtorPanel.setPostcode(nullToEmpty(address.getPostcode()));
                debtorPanel.setTown(nullToEmpty(address.getTown()));
                debtorPanel.setCountry(nullToEmpty(address.getCountry()));
            }
            initiatingPartyPanel.setName(nullToEmpty(d.getInitiatingPartyName()));
            initiatingPartyPanel.setIdentifier(d.getInitiatingPartyIdentifier());
        }
    }

    // ---- save -------------------------------------------------------------------------------

    private void onSave() {
        // Field-level feedback first; the service may still reject the draft at save.
        boolean valid = true;
        // Whitespace-only input such as "   " counts as missing.
        if (isBlank(nameField.getText())) {
            nameError.setText(Ui.t("profiles.editor.name.required"));
            nameError.setVisible(true);
            valid = false;
        } else {
            nameError.setVisible(false);
        }
        // The non-short-circuit & runs both creditor validators, so both panels can show their
        // errors at once. The kind check is placed before && valid, so it still runs and reports
        // its errors even when the name has already failed.
        valid = (kind == PaymentKind.DIRECT_DEBIT
                ? PaymentDetailsValidator.validateCreditor(creditorPanel)
                        & PaymentDetailsValidator.validateIdentifier(creditorInitiatingPartyPanel)
                : PaymentDetailsValidator.validateDebtor(debtorPanel, initiatingPartyPanel)) && valid;
        if (!valid) {
            // Re-packing grows the dialog to fit error labels that have just become visible.
            pack();
            return;
        }
        PaymentProfile draft = buildDraft();
        try {
            // If save throws, the assignment and dispose are both skipped, so the form stays open
            // with its input intact.
            savedProfile = controller.save(draft);
            dispose();
        } catch (IllegalArgumentException ex) {
            // The service rejected the draft.
            AppDialogs.show(this, getTitle(), ex.getMessage(), AppDialogs.Kind.WARNING);
        } catch (IOException ex) {
            // The exception message is inserted into the localized save-failed text.
            AppDialogs.show(this, getTitle(),
                    Ui.t("profiles.editor.saveFailed", ex.getMessage()), AppDialogs.Kind.ERROR);
        }
    }

    private PaymentProfile buildDraft() {
        // The name was checked non-blank above, so after trimming it is never empty.
        String name = nameField.getText().trim();
        if (kind == PaymentKind.DIRECT_DEBIT) {
            String creditorName = creditorPanel.getCreditorName().trim();
            String iban = creditorPanel.getIban().trim();
            // A blank creditor BIC becomes null, while the name, IBAN and creditor id are trimmed
            // but kept as strings, possibly empty.
            String bic = trimToNull(creditorPanel.getBic());
            String creditorId = creditorPanel.getCreditorId().trim();
            InitiatingPartyIdentifier identifier = creditorInitiatingPartyPanel.getIdentifier();
            // New profiles go through the create factory. Edits keep the existing id and creation
            // time and pass the current time in milliseconds as the last argument.
            if (existing == null) {
                return CreditorProfile.create(name, creditorName, iban, bic, creditorId, identifier);
            }
            return new CreditorProfile(existing.getId(), name, creditorName, iban, bic, creditorId,
                    identifier, existing.getCreatedAt(), System.currentTimeMillis());
        }
        String debtorName = debtorPanel.getName().trim();
        String iban = debtorPanel.getIban().trim();
        // In the debtor branch the BIC is only trimmed, so a blank entry stays an empty string
        // rather than null.
        String bic = debtorPanel.getBic().trim();
        String ipName = initiatingPartyPanel.getName().trim();
        InitiatingPartyIdentifier ipIdentifier = initiatingPartyPanel.getIdentifier();
        // Each address part becomes null when blank, so an untouched address form yields a
        // PostalAddress whose five parts are all null.
        PostalAddress address = new PostalAddress(
                trimToNull(debtorPanel.getStreet()), trimToNull(debtorPanel.getBuildingNumber()),
                trimToNull(debtorPanel.getPostcode()), trimToNull(debtorPanel.getTown()),
                trimToNull(debtorPanel.getCountry()));
        if (existing == null) {
            return DebtorProfile.create(name, debtorName, iban, bic, ipName, ipIdentifier, address);
        }
        return new DebtorProfile(existing.getId(), name, debtorName, iban, bic, ipName,
                ipIdentifier, address, existing.getCreatedAt(), System.currentTimeMillis());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static String newTitle(PaymentKind kind) {
        return kind == PaymentKind.DIRECT_DEBIT
                ? Ui.t("profiles.editor.newCreditor") : Ui.t("profiles.editor.newDebtor");
    }

    private static String editTitle(PaymentKind kind) {
        return kind == PaymentKind.DIRECT_DEBIT
                ? Ui.t("profiles.editor.editCreditor") : Ui.t("profiles.editor.editDebtor");
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * For example, "  DE " becomes "DE", "   " becomes null, and null stays null.
     */
    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Null and whitespace-only strings both count as blank.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
